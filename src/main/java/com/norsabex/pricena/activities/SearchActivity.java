/*
 * Shows product search results in one screen, either for a product group passed in as an extra or
 * for a paged server search built from SearchParams. onStart calls setupData, which builds the
 * shared params map once per query and calls startSearch; searchCallback then appends each page to
 * products, applies the saved view mode and asks for favourite flags and filter data. When a
 * keyword search comes back empty, the callback chain asks for a spelling suggestion, then a
 * fallback query or international offers, and each of these re-enters startSearch with the same
 * params map. The filter and sort screens report back through onActivityResult, which edits params
 * in place and restarts from page 0. Autocomplete runs in an AsyncTask that first waits for a
 * request body built by a JavaScript callback, then posts it to the search host and groups the
 * hits by type for the search overlay.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.adapters.AutocompleteAdapter;
import com.norsabex.pricena.adapters.FoundProductsAdapter;
import com.norsabex.pricena.adapters.SearchGroupsAdapter;
import com.norsabex.pricena.adapters.SearchHistoryAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.AutocompleteResponse;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.api.entities.HitEntity;
import com.norsabex.pricena.api.entities.HitSource;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.PropertyValue;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.SearchResultResponse;
import com.norsabex.pricena.api.entities.SearchSuggestion;
import com.norsabex.pricena.api.entities.StoreResponse;
import com.norsabex.pricena.callbacks.AutocompleteSelectedCallback;
import com.norsabex.pricena.callbacks.OnFavoriteChangeCallback;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.callbacks.SearchHistorySelectedCallback;
import com.norsabex.pricena.callbacks.SingleInternationalOfferSelectedCallback;
import com.norsabex.pricena.callbacks.SingleOfferSelectedCallback;
import com.norsabex.pricena.helpers.EncryptionHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.FontTextView;
import com.norsabex.pricena.views.search.MaterialSearchView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

/**
 * AndroidAnnotations binds the layout, menu, extras and views and generates the SearchActivity_
 * subclass that other screens start. The six callback interfaces let the list adapters report
 * product, offer, favourite, history and autocomplete taps back to this activity.
 */
@EActivity(R.layout.activity_search)
@OptionsMenu(R.menu.menu_search_share)
@SuppressLint("Registered")
public class SearchActivity extends BaseActivity implements ProductSelectedCallback, OnFavoriteChangeCallback,
        SearchHistorySelectedCallback, AutocompleteSelectedCallback, SingleInternationalOfferSelectedCallback, SingleOfferSelectedCallback {

    /**
     * When non-null, the screen lists this group's products directly and never runs a server
     * search. setupData and setScreenTitle then hide the sort and filter controls, and
     * clearSearchParams sets it to null before any new query.
     */
    @Extra
    ProductGroup productGroup;

    /**
     * Takes precedence over every title derived from searchParams in setScreenTitle;
     * clearSearchParams resets it so a new query gets its own title.
     */
    @Extra
    String title;

    /**
     * setScreenTitle creates an empty instance when this is null, so the search path in setupData
     * can dereference it afterwards. Autocomplete, history and submitted queries replace it with a
     * new instance rather than editing it.
     */
    @Extra
    SearchParams searchParams;

    @ViewById(R.id.filter)
    FontTextView filter;

    @ViewById(R.id.filterLayout)
    LinearLayout filterLayout;

    @ViewById(R.id.panel)
    LinearLayout panel;

    @ViewById(R.id.searchPlaceholder)
    FontTextView searchPlaceholder;

    @ViewById(R.id.list)
    RecyclerView list;

    @ViewById(R.id.sort)
    LinearLayout sort;

    @ViewById(R.id.modeList)
    ImageButton modeList;

    @ViewById(R.id.grid)
    ImageButton grid;

    @ViewById(R.id.gallery)
    ImageButton gallery;

    @ViewById(R.id.searchView)
    MaterialSearchView searchView;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Values stored in the preferred-view-mode preference. A mode of 0 means none has been applied
     * to the current query yet, which makes searchCallback call setViewMode.
     */
    public static final int VIEW_MODE_GRID = 1;
    public static final int VIEW_MODE_LIST = 2;
    private static final int VIEW_MODE_GALLERY = 3;

    /**
     * Page index sent with the next request. startSearch sends it and then increments it, so the
     * first request carries 0, the scroll-triggered one carries 1, and so on.
     */
    int pageNumber = 0;
    int mode;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    /**
     * searchResultResponse holds the last parsed page, or a wrapper around the group products.
     * products collects every page of the current query plus any international suggestions. params
     * is the request map that every page reuses.
     */
    SearchResultResponse searchResultResponse;
    ArrayList<Product> products;
    HashMap<String, String> params;

    String shareUrl;
    /**
     * Header text for position 0 of the list, set when the keyword had no results. A non-empty
     * value makes both span lookups give position 0 the full grid width.
     */
    String noResultsString;

    /**
     * Position of a favourite toggle whose request is in flight, or one waiting for the user to
     * log in. onResume replays it, and the favourite callbacks clear it after flipping the flag.
     */
    Integer favPosition;
    /**
     * Blocks scroll paging while a page request is in flight. Only searchCallback's subtitle
     * branch clears it, so paging stays blocked after a failed page and while international
     * suggestions are fetched instead.
     */
    boolean isLoading;
    /**
     * Set by the suggestions callback. A non-null value stops a second suggestions request for the
     * same query and makes the title show old_keyword instead of the rewritten keyword.
     */
    SearchSuggestion suggestion;
    /**
     * Only the newest task is kept; getAutocomplete cancels the previous one on each keystroke.
     */
    private GetAutocompleteTask autocompleteTask;

    private Handler handler = new Handler();

    /**
     * Runs once the views are bound, before onStart's first setupData. The grid manager uses two
     * columns, and its span lookup decides which rows span both.
     */
    @AfterViews
    void init() {
        initSearch();

        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        // Full width (2) goes to the header at position 0 when noResultsString is set, to the last
        // item while the adapter reports paginating (the loading row), and to every row of an
        // adapter that is not FoundProductsAdapter, such as the group list. Example: with no
        // header and paginating on, in a 21-item adapter only position 20 spans two columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (list != null && list.getAdapter() instanceof FoundProductsAdapter) {
                    FoundProductsAdapter adapter = ((FoundProductsAdapter) list.getAdapter());
                    if (position == 0 && !TextUtils.isEmpty(noResultsString)) {
                        return 2;
                    } else if (position == adapter.getItemCount() - 1 && adapter.isPagginating()) {
                        return 2;
                    }
                } else {
                    return 2;
                }
                return 1;
            }
        });
    }

    /**
     * setupData runs on every start, including when the user returns from another screen. Because
     * products is kept, that second pass only rebuilds the list instead of searching again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Nested scrolling is turned off for the suggestion list inside the search overlay.
        ViewCompat.setNestedScrollingEnabled(searchView.getRecyclerView(), false);

        setupData();
    }

    /**
     * Swaps the overlay list to the stored history. Scrolling it downward hides the keyboard so
     * more entries are visible.
     */
    private void showSearchHistory() {

        SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(getSearchHistory());
        searchView.getRecyclerView().setAdapter(historyAdapter);

        searchView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Dispatches on the hit's _type. A model hit opens its product page and leaves the current
     * results alone. Every other type clears the old query state, builds new SearchParams, records
     * a history keyword, and sets mode to 0 so setViewMode re-applies the saved layout before
     * setupData starts a new search.
     */
    @Override
    public void onAutocompleteSelected(HitEntity hitEntity) {
        searchView.closeSearch();
        if (hitEntity._type.equals("models")) {
            putKeywordToHistory(hitEntity._source.brandmodel);
            ProductDetailsActivity_.intent(this).slug(hitEntity._source.slug).start();
        } else {
            clearSearchParams();
            if (hitEntity._type.equals("brands")) {
                searchParams = new SearchParams();
                searchParams.brands = hitEntity._source.brand;
                putKeywordToHistory(hitEntity._source.brand);
            }
            if (hitEntity._type.equals("keywords")) {
                searchParams = new SearchParams(hitEntity._source.keyword);
                putKeywordToHistory(hitEntity._source.keyword);
            }
            if (hitEntity._type.equals("stores")) {
                StoreReviewActivity_.intent(this).storeId(hitEntity._id).start();
            }
            if (hitEntity._type.equals("categories")) {
                searchParams = new SearchParams();
                searchParams.selectedCatid = hitEntity._id;
                searchParams.categoryName = hitEntity._source.cat;
                putKeywordToHistory(searchParams.categoryName);
            }
            if (hitEntity._type.equals("catbrand")) {
                // A catbrand id is split on underscores: part 0 is the brand and part 1 the
                // category id. For example, "acme_12" gives brands "acme" and selectedCatid "12".
                String[] parts = hitEntity._id.split("_");
                putKeywordToHistory(parts[0]);
                searchParams = new SearchParams();
                searchParams.selectedCatid = parts[1];
                searchParams.categoryName = hitEntity._source.cat;
                searchParams.brands = parts[0];
                putKeywordToHistory(searchParams.brands);
            }
            // A "for" entry carries the typed text; GetAutocompleteTask appends it last, and
            // selecting it runs a plain keyword search.
            if (hitEntity._type.equals("for")) {
                searchParams = new SearchParams(hitEntity._source.keyword);
                putKeywordToHistory(hitEntity._source.keyword);
            }
            mode = 0;
            setupData();
        }
    }

    @Override
    public void onHistoryItemSelected(String text) {
        searchView.closeSearch();
        clearSearchParams();
        searchParams = new SearchParams(text);
        mode = 0;
        setupData();
    }

    /**
     * Resets everything tied to the previous result set, including the application-wide filters.
     * With those null, the next searchCallback fetches fresh filter data. searchParams itself is
     * left for the caller to replace. displayedposition is zeroed so the new list starts at the
     * top.
     */
    private void clearSearchParams() {
        title = null;
        params = null;
        products = null;
        pageNumber = 0;
        productGroup = null;
        PricenaApplication.saveCurrentFilters(null);
        list.setAdapter(null);
        displayedposition = 0;
        noResultsString = null;
        suggestion = null;
        // Re-enables filter and sort, which group mode hides.
        filterLayout.setVisibility(View.VISIBLE);
        filterLayout.setEnabled(true);
        sort.setVisibility(View.VISIBLE);
        sort.setEnabled(true);
        clearFilterIcon();
    }

    @OptionsItem(R.id.search)
    void openSearch() {
        searchView.openSearch();
    }

    /**
     * Wires the search overlay: typing drives history or autocomplete, submitting starts a new
     * keyword search, and opening the overlay pre-fills the current title.
     */
    private void initSearch() {
        searchView.getSearchView().setHint(getString(R.string.search_millions_of_products));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes into history before the state is cleared, so it is recorded even
                // if the search later returns nothing.
                putKeywordToHistory(query);
                clearSearchParams();
                products = null;
                pageNumber = 0;
                mode = 0;
                searchParams = new SearchParams(query);
                setupData();
                return false;
            }

            @Override
            public void onQueryTextChange(String newText) {
                // Empty text shows the history list; any other change starts a fresh autocomplete
                // request.
                if (newText.isEmpty()) {
                    showSearchHistory();
                } else {
                    getAutocomplete(newText);
                }
            }
        });
        searchView.setSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewOpened() {
                // The overlay opens on the current toolbar title, so the user edits the shown
                // query. A non-empty title immediately loads autocomplete results for it.
                searchView.setQuery(toolbar.getTitle(), false);
                searchView.getSearchView().requestFocus();
                showKeyboard(searchView.getSearchView());
                if (searchView.getCurrentQuery().isEmpty()) {
                    showSearchHistory();
                } else {
                    getAutocomplete(searchView.getCurrentQuery());
                }
            }

            @Override
            public void onSearchViewClosed() {
                hideKeyboard();
            }
        });

        searchView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * AsyncTask.cancel(true) on the previous task makes its waiting loop return null. A cancelled
     * task gets onCancelled rather than onPostExecute, so stale suggestions are never shown.
     */
    private void getAutocomplete(String newText) {

        if (autocompleteTask != null) {
            autocompleteTask.cancel(true);
        }

        autocompleteTask = new GetAutocompleteTask(newText);
        autocompleteTask.execute();
    }

    /**
     * Runs in two phases. onPreExecute, on the UI thread, asks getAutocompleteJson to build the
     * request body with this task as the JsCallback. doInBackground waits until onResult or
     * onError stores that body, posts it, and turns the hits into a flat list of type headers and
     * entries.
     */
    class GetAutocompleteTask extends AsyncTask<Void, Void, ArrayList<HitEntity>> implements JsCallback {

        /**
         * Null until the JavaScript callback answers; onError and a null result both store an
         * empty string.
         */
        private String json;

        private final String keyword;

        public GetAutocompleteTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new task always starts with json null, so the request body is built once per task.
            if (json == null) {
                getAutocompleteJson(keyword, this);
            }
        }

        @Override
        protected ArrayList<HitEntity> doInBackground(Void... params) {
            // Spins until either the task is cancelled (returns null) or a callback has stored
            // json, which releases the loop.
            while (true) {
                if (isCancelled()) {
                    return null;
                } else if (json != null) {
                    break;
                }
            }
            OkHttpClient client = new OkHttpClient();
            try {
                String indexName = PreferencesManager.getCurrentCountryConfigs().ESServer_Index;
                // The Basic authorization value is the Base64 of the country config's credential
                // string; NO_WRAP keeps it on one header line with no trailing newline.
                String authCode = Base64.encodeToString(PreferencesManager.getCurrentCountryConfigs().ESServer_AUTH.getBytes("UTF-8"), Base64.NO_WRAP);

                // The URL is the search host followed by the country's index name and "/_search".
                String url = PricenaApplication.getSearchHost() + indexName + "/_search";
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                RequestBody body = RequestBody.create(JSON, json);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Basic " + authCode)
                        .post(body)
                        .build();

                okhttp3.Response response = client.newCall(request).execute();
                // Any non-2xx status throws here and lands in the catch below, so the task returns
                // an empty list.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                InputStream inputStream = response.body().byteStream();

                // Lines are joined without their newlines, which does not affect the JSON parse
                // that follows.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String aux = "";
                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                String result = builder.toString();

                final Gson gson = new Gson();
                AutocompleteResponse autocompleteResponse = gson.fromJson(result, AutocompleteResponse.class);

                // Collects each distinct hit type once, in the order the server first returned it.
                ArrayList<String> allTypes = new ArrayList<>();

                for (int i = 0; i < autocompleteResponse.hits.hits.size(); i++) {
                    if (!allTypes.contains(autocompleteResponse.hits.hits.get(i)._type)) {
                        allTypes.add(autocompleteResponse.hits.hits.get(i)._type);
                    }
                }

                // Moves "keywords" to the end of the type list. Example: [keywords, brands,
                // models] becomes [brands, models, keywords]; when i later reaches the moved
                // entry, it is removed and appended again, which leaves the order unchanged.
                for (int i = 0; i < allTypes.size(); i++) {
                    if (allTypes.get(i).equals("keywords")) {
                        String keyw = allTypes.get(i);
                        allTypes.remove(i);
                        allTypes.add(keyw);
                    }
                }

                // Builds the flat list the adapter expects: a header entity holding only _type,
                // followed by every hit of that type. Example: hits m1 (models), k1 (keywords), m2
                // (models) give [models header, m1, m2, keywords header, k1].
                ArrayList<HitEntity> result1 = new ArrayList<>();

                for (int i = 0; i < allTypes.size(); i++) {
                    HitEntity hitEntity1 = new HitEntity();
                    hitEntity1._type = allTypes.get(i);
                    result1.add(hitEntity1);
                    for (int j = 0; j < autocompleteResponse.hits.hits.size(); j++) {
                        if (autocompleteResponse.hits.hits.get(j)._type.equals(hitEntity1._type)) {
                            result1.add(autocompleteResponse.hits.hits.get(j));
                        }
                    }
                }

                // Two "for" rows close the list: a header with no _source and an entry holding the
                // typed keyword.
                HitEntity hitEntity = new HitEntity();
                hitEntity._type = "for";
                result1.add(hitEntity);

                hitEntity = new HitEntity();
                hitEntity._type = "for";
                hitEntity._source = new HitSource();
                hitEntity._source.keyword = keyword;
                result1.add(hitEntity);

                return result1;
            } catch (Exception e) {
            }
            // Any exception, including a failed parse or request, yields an empty list, which
            // replaces the overlay's current rows.
            return new ArrayList<>();

        }

        @Override
        protected void onPostExecute(ArrayList<HitEntity> results) {
            super.onPostExecute(results);
            if (searchView.isOpen() && !searchView.getCurrentQuery().isEmpty()) {

                AutocompleteAdapter autocompleteAdapter = new AutocompleteAdapter(results);
                searchView.getRecyclerView().setAdapter(autocompleteAdapter);

            }
        }

        @Override
        public void onResult(String s) {

            json = s == null ? "" : s;
        }

        @Override
        public void onError(String s) {
            json = "";
        }
    }

    /**
     * Reads the saved mode. 0 and LIST both select list mode; a value outside 0 to 3 leaves the
     * layout and adapter untouched.
     */
    private void setViewMode() {
        mode = getPreferences().prefferedViewMode().get();
        if (mode == VIEW_MODE_GRID) {
            setGridMode();
        }
        if (mode == VIEW_MODE_LIST || mode == 0) {
            setListMode();
        }
        if (mode == VIEW_MODE_GALLERY) {
            setGalleryMode();
        }
    }

    @OptionsItem(R.id.action_share)
    void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this out on Pricena");

        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Uses the server total for searches and the group size for groups, so
     * searchResultResponse.total must hold an integer string when productGroup is null. The
     * special query "3" (the "you might be interested in" fallback) shows 0, and no subtitle is
     * set while browsing a store.
     */
    void setSubTitle() {
        int productsCount = productGroup == null ? Integer.parseInt(searchResultResponse.total) : productGroup.products.size();
        if (searchParams != null && TextUtils.equals("3", searchParams.specialQueryID)) {
            productsCount = 0;
        }
        if (searchParams == null || !searchParams.browsingStore) {
            toolbar.setSubtitle(productsCount + " " + getString(R.string.products));
        }
    }

    /**
     * For searches, the first non-null source wins: the title extra, the search title, the keyword
     * (or the suggestion's old_keyword once a suggestion rewrote it), the category, the brands,
     * the offer store name, then a generic offers label.
     */
    private void setScreenTitle() {
        if (productGroup == null) {
            String title = null;

            if (searchParams == null) {
                searchParams = new SearchParams();
            }

            if (this.title != null) {
                title = this.title;
            } else if (searchParams.searchTitle != null) {
                title = searchParams.searchTitle;
            } else if (searchParams.keyword != null) {
                title = suggestion == null ? searchParams.keyword : suggestion.old_keyword;
            } else if (searchParams.categoryName != null) {
                title = searchParams.categoryName;
            } else if (searchParams.brands != null) {
                title = searchParams.brands;
            } else if (searchParams.offerStoreName != null) {
                title = searchParams.offerStoreName;
            } else if (!TextUtils.isEmpty(searchParams.offer)) {
                title = getString(R.string.offer_products);
            }

            if (title != null) {
                // The regex "\\\\" matches one literal backslash, so a value such as Men\'s is
                // shown as Men's.
                getSupportActionBar().setTitle(title.replaceAll("\\\\", ""));
            }
        } else {
            // Group branch: the group products are wrapped in a SearchResultResponse so
            // getFavProductsCallback can mark them the same way it marks search pages. Filter and
            // sort are hidden because there is no server query to refine.
            String title = this.title;

            getSupportActionBar().setTitle(title);

            setSubTitle();

            searchResultResponse = new SearchResultResponse();
            searchResultResponse.results = productGroup.products;

            apiCall = getApi().getFavoriteStatuses(searchResultResponse.getPidStrForFavRequest(), getDeviceId_2(), getEncryptedTimestamp(), getToken());
            startApiCall(getFavProductsCallback);

            filterLayout.setVisibility(View.INVISIBLE);
            filterLayout.setEnabled(false);
            sort.setVisibility(View.INVISIBLE);
            sort.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Share stays hidden in group mode because shareUrl only ever comes from a search
        // response.
        MenuItem actionShare = menu.findItem(R.id.action_share);
        if (productGroup != null) {
            actionShare.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared entry point for onStart, autocomplete, history and submitted queries. For searches,
     * params is built only when null, and a search starts only when products is null; otherwise
     * the existing results are re-bound. A product group is always shown in grid mode.
     */
    private void setupData() {

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setScreenTitle();

        getIntent().getExtras();

        if (productGroup == null) {
            // Every search defaults to the "rank" order unless the sort screen or the extras chose
            // one.
            if (searchParams.sortOption == null) {
                searchParams.sortOption = "rank";
            }

            if (params == null) {
                // Null values are allowed here; startSearch removes them before each request.
                params = new HashMap<>();

                params.put("RefineKeywords", searchParams.RefineKeywords);
                params.put("brands", searchParams.brands);
                params.put("specialQueryID", searchParams.specialQueryID);
                params.put("minprice", searchParams.minprice);
                params.put("maxprice", searchParams.maxprice);
                params.put("stores", searchParams.stores);

                params.put("Property1Values", searchParams.Property1Values);
                params.put("Property2Values", searchParams.Property2Values);
                params.put("Property3Values", searchParams.Property3Values);
                params.put("Property4Values", searchParams.Property4Values);
                params.put("Property5Values", searchParams.Property5Values);
                params.put("Property6Values", searchParams.Property6Values);
                params.put("Property7Values", searchParams.Property7Values);
                params.put("Property8Values", searchParams.Property8Values);
                params.put("Property9Values", searchParams.Property9Values);
                params.put("Property10Values", searchParams.Property10Values);

                params.put("Property1", searchParams.Property1);
                params.put("Property2", searchParams.Property2);
                params.put("Property3", searchParams.Property3);
                params.put("Property4", searchParams.Property4);
                params.put("Property5", searchParams.Property5);
                params.put("Property6", searchParams.Property6);
                params.put("Property7", searchParams.Property7);
                params.put("Property8", searchParams.Property8);
                params.put("Property9", searchParams.Property9);
                params.put("Property10", searchParams.Property10);

                params.put("selectedCatid", searchParams.selectedCatid);
                params.put("Model", searchParams.Model);
                params.put("offer", searchParams.offer);
                // Inverts instock: "1" sends showOutOfStock "0", and anything else, including
                // null, sends "1". getFiltersCallback maps it back the other way.
                params.put("showOutOfStock", TextUtils.equals(searchParams.instock, "1") ? "0" : "1");

                params.put("keyword", searchParams.keyword);
                params.put("sortOption", searchParams.sortOption);
            }

            // A null list means no page has been fetched for this query. The loader stays up until
            // searchCallback or one of its follow-up calls hides it.
            if (products == null) {

                products = new ArrayList<>();
                showLoader();
                startSearch();

            } else {

                initList();
            }
            invalidateFilterIcon();
        } else {
            // The panel holding the view-mode buttons stays visible, while sort and filter are
            // hidden.
            panel.setVisibility(View.VISIBLE);
            sort.setVisibility(View.INVISIBLE);
            filter.setVisibility(View.INVISIBLE);
            setGridMode();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes the search overlay first and only leaves the screen when it is
        // already closed.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (searchParams != null) {
            String deeplink = String.format(Locale.ENGLISH, "%s/%s", getPreferences().countryCode().get(), getPreferences().appLocale().get());

            if (searchParams.keyword != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/search/s=%s", deeplink, searchParams.keyword);
            }

            if (searchParams.selectedCatid != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/catid/%s", deeplink, searchParams.selectedCatid);
            }

            if (searchParams.brands != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/brands/%s", deeplink, searchParams.brands);
            }

            if (searchParams.stores != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/stores/%s", deeplink, searchParams.stores);
            }

            if (!TextUtils.isEmpty(searchParams.offer) && !TextUtils.equals(searchParams.offer, "*")) {
                deeplink = String.format(Locale.ENGLISH, "%s/offer/%s", deeplink, searchParams.offer);
            }

            if (searchParams.Property1 != null && searchParams.Property1Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt1/%s", deeplink, searchParams.Property1);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property1Values);
            }
            if (searchParams.Property2 != null && searchParams.Property2Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt2/%s", deeplink, searchParams.Property2);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property2Values);
            }
            if (searchParams.Property3 != null && searchParams.Property3Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt3/%s", deeplink, searchParams.Property3);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property3Values);
            }
            if (searchParams.Property4 != null && searchParams.Property4Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt4/%s", deeplink, searchParams.Property4);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property4Values);
            }
            if (searchParams.Property5 != null && searchParams.Property5Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt5/%s", deeplink, searchParams.Property5);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property5Values);
            }
            if (searchParams.Property6 != null && searchParams.Property6Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt6/%s", deeplink, searchParams.Property6);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property6Values);
            }
            if (searchParams.Property7 != null && searchParams.Property7Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt7/%s", deeplink, searchParams.Property7);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property7Values);
            }
            if (searchParams.Property8 != null && searchParams.Property8Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt8/%s", deeplink, searchParams.Property8);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property8Values);
            }
            if (searchParams.Property9 != null && searchParams.Property9Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt9/%s", deeplink, searchParams.Property9);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property9Values);
            }
            if (searchParams.Property10 != null && searchParams.Property10Values != null) {
                deeplink = String.format(Locale.ENGLISH, "%s/prpt10/%s", deeplink, searchParams.Property10);
                deeplink = String.format(Locale.ENGLISH, "%s/%s", deeplink, searchParams.Property10Values);
            }
            // "?ref=push" is appended only for the first resume after a push opening, because the
            // flag is cleared right after logging.
            logStringToGA(String.format(Locale.ENGLISH, "%s%s", deeplink, getPreferences().openingPush().get() ? "?ref=push" : ""));
            getPreferences().openingPush().put(false);
        }

        // Replays a favourite tap that was waiting for login. onFavorite sends the request if the
        // user is now logged in, or drops the pending position if not.
        if (favPosition != null) {
            onFavorite(favPosition);
        }
    }

    /**
     * Adds the per-request fields (encoded timestamp, token, page, source "4" and an optional
     * viewMode), strips null values and issues the call. pageNumber is incremented after the call
     * is issued, and isLoading blocks scroll paging until the answer arrives.
     */
    final void startSearch() {

        params.put("ts", EncryptionHelpers.generateEncodedString(String.valueOf(System.currentTimeMillis() / 1000)));
        params.put("token", getToken());
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("source", "4");
        // The view-mode flag is sent only when the category URL carries "vm=1".
        if (!TextUtils.isEmpty(searchParams.categoryUrl) && searchParams.categoryUrl.contains("vm=1")) {
            params.put("viewMode", "1");
        }
        while (params.values().remove(null)) ;

        apiCall = getApi().searchProducts(params);
        startApiCall(searchCallback);

        isLoading = true;
        pageNumber++;
    }

    /**
     * Filter button
     */
    @Click(R.id.filterLayout)
    void openFilters() {
        if (PricenaApplication.getCurrentFilters() != null) {
            FiltersActivity_.intent(this).noProducts(TextUtils.equals(searchResultResponse.total, "0")).startForResult(2);
        }
    }

    @Click(R.id.sort)
    void sort() {
        // Request code 4; the chosen order comes back in the "sort" extra.
        SortActivity_.intent(this).sortOption(searchParams.sortOption).startForResult(4);
    }

    /**
     * Builds an adapter only when the list has none: grouped responses get SearchGroupsAdapter,
     * and everything else gets FoundProductsAdapter over products or the group products. An
     * existing product adapter only gets the new header and mode. The view-mode setters null the
     * adapter first, so a mode switch always builds a new one.
     */
    private void initList() {

        if (searchResultResponse == null) {
            searchResultResponse = new SearchResultResponse();
        }

        if (list.getAdapter() == null) {
            if (searchResultResponse.groups == 0) {
                list.setAdapter(new FoundProductsAdapter(productGroup == null ? products : productGroup.products, mode, noResultsString, searchResultResponse.internationalProductsCount));
            } else {
                list.setAdapter(new SearchGroupsAdapter(searchResultResponse.productGroups));
            }
        } else {
            if (searchResultResponse.groups == 0 && list != null && list.getAdapter() != null && list.getAdapter() instanceof FoundProductsAdapter) {
                ((FoundProductsAdapter) list.getAdapter()).updateList(noResultsString, mode);
            }
        }
    }

    /**
     * Handles each search page. It may chain suggestions, filters, favourites or international
     * requests, so several responses can arrive for one user action.
     */
    private final retrofit2.Callback<String> searchCallback = new retrofit2.Callback<String>() {

        // Asks for international offers for the same keyword when the local search found nothing.
        void searchInternationalStores() {
            apiCall = getApi().getInternationalSuggestions(searchParams.keyword, getToken(), getEncryptedTimestamp(), null, null);
            startApiCall(internationalSuggestionsCallback);
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                searchResultResponse = ResponseParser.parseSearchResult(response.body());
                shareUrl = searchResultResponse.shareUrl;

                // The title is recomputed because a suggestion may have replaced the keyword since
                // the last page.
                setScreenTitle();

                if (searchResultResponse.groups == 0) {

                    panel.setVisibility(View.VISIBLE);

                    if (products == null) {
                        products = new ArrayList<>();
                    }
                    // Pages accumulate; the favourite callback later indexes the tail of this list
                    // by the size of the page just added.
                    products.addAll(searchResultResponse.results);

                    // An empty page removes the paging listener, so scrolling stops requesting
                    // pages. Otherwise the listener is removed and added again so it is registered
                    // exactly once.
                    if (searchResultResponse.results.size() == 0) {
                        list.removeOnScrollListener(scrollListener);
                    } else {
                        list.removeOnScrollListener(scrollListener);
                        list.addOnScrollListener(scrollListener);
                    }

                    // Mode is 0 only for the first page of a new query; setViewMode then installs
                    // the layout and builds the adapter.
                    if (mode == 0) {
                        setViewMode();
                    }

                    // With nothing found at all, a keyword search asks for suggestions once. A
                    // non-null suggestion means that step already ran, so the rerun it triggers
                    // cannot loop.
                    if (products.size() == 0) {

                        if (suggestion == null && searchParams.keyword != null) {
                            apiCall = getApi().getSearchSuggestions(searchParams.keyword, getToken(), getEncryptedTimestamp());
                            startApiCall(getSearchSuggestionsCallback);
                        } else {
                            hideLoader();
                        }

                    } else {
                        hideLoader();

                        // Turns off the loading row at the end of the list once a non-empty page
                        // arrives.
                        if (list != null && list.getAdapter() instanceof FoundProductsAdapter) {
                            FoundProductsAdapter adapter = (FoundProductsAdapter) list.getAdapter();
                            if (adapter != null) {
                                adapter.setPagginating(false);
                            }
                        }

                        apiCall = getApi().getFavoriteStatuses(searchResultResponse.getPidStrForFavRequest(), getDeviceId_2(), getEncryptedTimestamp(), getToken());
                        startApiCall(getFavProductsCallback);
                    }

                    // Filter data is fetched once per query, since clearSearchParams and new
                    // queries null it. The filter button shows a disabled grey until
                    // getFiltersCallback stores the data.
                    if (PricenaApplication.getCurrentFilters() == null) {
                        HashMap<String, String> params = FiltersResponse.buildFiltersWithSearchParams(searchParams);
                        while (params.values().remove(null)) ;
                        filter.setDrawableLeftCompat(R.drawable.filter_grey_disabled);
                        filter.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.gray_dbdbdb));
                        apiCall = getApi().getFilters(params);
                        startApiCall(getFiltersCallback);
                    }

                    // Any empty page of a keyword search without filters leads to international
                    // offers, not only the first page. In that case the subtitle and isLoading are
                    // left for internationalSuggestionsCallback.
                    if (searchResultResponse.results.size() == 0 && searchParams.keyword != null && !filtersSelected()) {
                        searchInternationalStores();
                    } else {
                        setSubTitle();
                        isLoading = false;
                    }

                } else {
                    // A grouped response is shown as a plain list of groups, with no paging
                    // listener.
                    hideLoader();
                    list.setLayoutManager(linearLayoutManager);
                    list.setAdapter(new SearchGroupsAdapter(searchResultResponse.productGroups));
                }

            } else {

                // On an error status, the loading row is turned off so the list end does not keep
                // spinning.
                if (list != null && list.getAdapter() instanceof FoundProductsAdapter) {
                    FoundProductsAdapter adapter = (FoundProductsAdapter) list.getAdapter();
                    if (adapter != null) {
                        adapter.setPagginating(false);
                    }
                }

                hideLoader();
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Copies the current search state onto the filter data and stores it application-wide for
     * FiltersActivity. If the server marks a category as selected, searchParams adopts it, and it
     * becomes the title when neither a title nor a keyword is shown.
     */
    private final retrofit2.Callback<String> getFiltersCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                FiltersResponse filters = ResponseParser.parseFiltersResponse(response.body());
                if (filters != null) {
                    invalidateFilterIcon();
                    filter.setDrawableLeftCompat(R.drawable.filter_grey);
                    filter.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.gray_95969b));
                    filters.browsingOffers = searchParams.browsingOffers;
                    filters.browsingBrand = searchParams.browsingBrand;
                    filters.browsingCategory = searchParams.browsingCategory;
                    filters.browsingStore = searchParams.browsingStore;
                    // Maps showOutOfStock back to instock: "0" gives "1", and anything else gives
                    // "0".
                    filters.instock = TextUtils.equals(params.get("showOutOfStock"), "0") ? "1" : "0";
                    filters.Keyword = searchParams.keyword;
                    filters.Model = searchParams.Model;
                    filters.offer = searchParams.offer;
                    filters.specialQueryID = searchParams.specialQueryID;
                    filters.offerStoreName = searchParams.offerStoreName;
                    filters.refineKeywords = searchParams.RefineKeywords;
                    filters.initUnselectableFilters();
                    PricenaApplication.saveCurrentFilters(filters);

                    FilterCategory category = filters.getSelectedCategory();
                    if (category != null && category.name != null) {
                        searchParams.selectedCatid = String.valueOf(category.id);
                        searchParams.categoryName = category.name;
                        if (TextUtils.isEmpty(toolbar.getTitle()) && TextUtils.isEmpty(searchParams.keyword)) {
                            toolbar.setTitle(category.name);
                        }
                    }
                    // Restores the theme's selectable background, giving the filter button touch
                    // feedback once it can be used.
                    TypedValue typedValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                    filterLayout.setBackgroundResource(typedValue.resourceId);
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Marks the products of the page just received whose id2 (or id when id2 is null) appears in
     * the server's favourite list. It then copies those flags onto the matching tail of products
     * or group products and refreshes the list.
     */
    private final retrofit2.Callback<String> getFavProductsCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                final ArrayList<String> productsFavorites = ResponseParser.parseFavIds(response.body());

                for (int i = 0; i < searchResultResponse.results.size(); i++) {
                    for (int j = 0; j < productsFavorites.size(); j++) {
                        Product product = searchResultResponse.results.get(i);
                        String uid = product.id2 == null ? product.id : product.id2;
                        if (uid.equals(productsFavorites.get(j))) {
                            searchResultResponse.results.get(i).isFavorite = true;
                        }
                    }
                }
                // A late answer for an earlier search gives a negative index: Android's ArrayList
                // fails on it with ArrayIndexOutOfBoundsException, a JVM's with its superclass,
                // so the superclass is caught.
                try {
                    if (productGroup == null) {
                        if (products != null) {
                            for (int k = 0; k < searchResultResponse.results.size(); k++) {
                                // The page occupies the last positions of products. Example: 40
                                // products and a 20-item page map page index k to product 20 + k.
                                products.get(products.size() - searchResultResponse.results.size() + k).isFavorite = searchResultResponse.results.get(k).isFavorite;
                            }
                        }

                    } else {
                        for (int k = 0; k < searchResultResponse.results.size(); k++) {
                            productGroup.products.get(productGroup.products.size() - searchResultResponse.results.size() + k).isFavorite = searchResultResponse.results.get(k).isFavorite;
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
                if (list.getAdapter() != null) {
                    list.getAdapter().notifyDataSetChanged();
                }

            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * If the server offers a corrected keyword, the search restarts from page 0 with it under a
     * "no results for X, showing results for Y" header. Otherwise it restarts with the fallback
     * special query "3", a "you might be interested in" header and a disabled-looking filter
     * button.
     */
    private final retrofit2.Callback<String> getSearchSuggestionsCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                suggestion = ResponseParser.parseSearchSuggestion(response.body());
                if (suggestion != null) {
                    if (suggestion.suggestions) {

                        if (suggestion.suggestedKeyword != null) {
                            // Backslashes are removed before the keyword goes into the header, the
                            // title and the request.
                            suggestion.suggestedKeyword = suggestion.suggestedKeyword.replaceAll("\\\\", "");
                        }

                        noResultsString = getString(R.string.no_results_for) + " \"" + searchParams.keyword + "\"<br/><br/>" +
                                getString(R.string.showing_results_for) + "<b> \"" + suggestion.suggestedKeyword + "\"</b>";

                        searchParams.keyword = suggestion.suggestedKeyword;
                        params.put("keyword", searchParams.keyword);

                        setScreenTitle();
                        // products null and mode 0 make the rerun's searchCallback start a new
                        // list and rebuild the adapter, so the header appears at position 0.
                        products = null;
                        pageNumber = 0;
                        mode = 0;
                        startSearch();

                    } else {
                        searchParams.specialQueryID = "3";
                        noResultsString = getString(R.string.you_might_be_interested_in);
                        params.put("specialQueryID", searchParams.specialQueryID);

                        filter.setDrawableLeftCompat(R.drawable.filter_grey_disabled);
                        filter.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.gray_dbdbdb));

                        products = null;
                        pageNumber = 0;
                        mode = 0;
                        startSearch();
                    }
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Flips the local flag only after the server accepts the removal, then clears the pending
     * position. setFavoriteCallback does the same after an add.
     */
    private final retrofit2.Callback<String> removeFavoriteCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                if (favPosition != null) {
                    ArrayList<Product> productsList = productGroup == null ? products : productGroup.products;
                    productsList.get(favPosition).isFavorite = !productsList.get(favPosition).isFavorite;
                    list.getAdapter().notifyDataSetChanged();
                    favPosition = null;
                }

            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Appends the international offers after the local products, makes the total count both, and
     * tells the adapter how many trail the list. When there are any, it replaces the grid span
     * lookup, which drops the paginating rule of the original lookup.
     */
    private final retrofit2.Callback<String> internationalSuggestionsCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ArrayList<Product> suggestions = ResponseParser.parseInternationalSuggestions(response.body());
                if (products == null) {
                    products = new ArrayList<>();
                }
                products.addAll(suggestions);
                searchResultResponse.total = String.valueOf(products.size());

                searchResultResponse.internationalProductsCount = suggestions.size();
                setSubTitle();

                if (list != null && list.getAdapter() != null && list.getAdapter() instanceof FoundProductsAdapter) {
                    ((FoundProductsAdapter) list.getAdapter()).setInternationalProductsCount(suggestions.size());
                }

                if (suggestions.size() > 0) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (products == null) {
                                return 1;
                            } else if (position == 0 && !TextUtils.isEmpty(noResultsString)) {
                                return 2;
                            } else if (position == products.size() - searchResultResponse.internationalProductsCount + (TextUtils.isEmpty(noResultsString) ? 0 : 1)) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final retrofit2.Callback<String> setFavoriteCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                if (favPosition != null) {
                    ArrayList<Product> productsList = productGroup == null ? products : productGroup.products;
                    productsList.get(favPosition).isFavorite = !productsList.get(favPosition).isFavorite;
                    list.getAdapter().notifyDataSetChanged();
                    favPosition = null;
                }

            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Saves the store, target and deep-link URLs from a status-200 answer in preferences before
     * calling gotoStore. Any other status only hides the loader.
     */
    private final retrofit2.Callback<String> goToStoreCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                hideLoader();

                StoreResponse storeResponse = ResponseParser.parseStoreResponse(response.body());

                if (storeResponse.status == 200) {
                    getPreferences().storeUrl().put(storeResponse.StoreURL);
                    getPreferences().targetUrl().put(storeResponse.TargetURL);
                    getPreferences().targetDeepLink().put(storeResponse.DeepLink);
                    gotoStore();
                }

            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Joins the slugs of the selected values with commas, walking the list from its end, and
     * returns "" when none is selected. Example: a (selected), b, c (selected) gives "c,a".
     */
    public String separatePropertyValues(ArrayList<PropertyValue> propertyValues) {
        StringBuilder ret = null;
        for (int i = 0; i < propertyValues.size(); i++) {
            PropertyValue propertyValue = propertyValues.get(propertyValues.size() - 1 - i);
            if (propertyValue.isSelected == 1) {
                if (ret == null) {
                    ret = new StringBuilder();
                    ret.append(propertyValue.Slug);
                } else {
                    ret.append(',');
                    ret.append(propertyValue.Slug);
                }
            }
        }
        return ret != null ? ret.toString() : "";
    }

    @Override
    public void onProductSelected(String slug, long pid, String category, String brand) {
        ProductDetailsActivity_.intent(this).slug(slug).pid(pid).start();
    }

    /**
     * Acts only on RESULT_OK. It empties the list and results and resets the page, then rewrites
     * params for the filter (2) or sort (4) result and restarts the search on the same params map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            list.setAdapter(null);
            products = new ArrayList<>();
            pageNumber = 0;
            switch (requestCode) {
                case 2:
                    // Everything the filter screen changed is read back from the application-wide
                    // filter data that it edited.
                    FiltersResponse filters = PricenaApplication.getCurrentFilters();
                    FilterCategory category = filters.getSelectedCategory();
                    if (category == null) {
                        searchParams.selectedCatid = null;
                        searchParams.categoryName = null;
                    } else {
                        searchParams.selectedCatid = String.valueOf(category.id);
                        searchParams.categoryName = category.name;
                    }
                    String keywords = filters.getSelectedBrandsString();

                    searchParams.brands = keywords;
                    searchParams.Model = filters.Model;

                    searchParams.keyword = filters.Keyword;
                    searchParams.RefineKeywords = filters.refineKeywords;

                    params.put("selectedCatid", searchParams.selectedCatid);
                    params.put("brands", keywords);
                    params.put("stores", filters.getSelectedStoresString());
                    if (filters.priceRangeSelected()) {
                        params.put("minprice", filters.MinPrice.selectedValue);
                        params.put("maxprice", filters.MaxPrice.selectedValue);
                    } else {
                        params.put("minprice", null);
                        params.put("maxprice", null);
                    }

                    params.put("specialQueryID", filters.PriceTrend != null && filters.PriceTrend.isSelected != 0 ? filters.PriceTrend.FilterValue : null);
                    // The static buildingFilters flag is true only while the property selections
                    // are read below.
                    FiltersResponse.buildingFilters = true;

                    String filterPropertyIdsStr = filters.getSelectedPropertyValues(1);
                    // A property id is sent only when some of its values are selected; otherwise
                    // both keys become null and startSearch drops them.
                    params.put("Property1", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property1.id));
                    params.put("Property1Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(2);
                    params.put("Property2", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property2.id));
                    params.put("Property2Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(3);
                    params.put("Property3", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property3.id));
                    params.put("Property3Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(4);
                    params.put("Property4", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property4.id));
                    params.put("Property4Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(5);
                    params.put("Property5", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property5.id));
                    params.put("Property5Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(6);
                    params.put("Property6", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property6.id));
                    params.put("Property6Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(7);
                    params.put("Property7", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property7.id));
                    params.put("Property7Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(8);
                    params.put("Property8", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property8.id));
                    params.put("Property8Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(9);
                    params.put("Property9", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property9.id));
                    params.put("Property9Values", filterPropertyIdsStr);

                    filterPropertyIdsStr = filters.getSelectedPropertyValues(10);
                    params.put("Property10", filterPropertyIdsStr == null ? null : String.valueOf(filters.Property10.id));
                    params.put("Property10Values", filterPropertyIdsStr);
                    FiltersResponse.buildingFilters = false;

                    params.put("RefineKeywords", filters.refineKeywords);
                    // A selected has-offer filter overrides the offer; otherwise the offer the
                    // screen was opened with is kept.
                    if (filters.HasOffer != null && filters.HasOffer.isSelected != 0) {
                        filters.offer = filters.HasOffer.FilterValue;
                    } else {
                        filters.offer = searchParams.offer;
                    }
                    params.put("offer", filters.offer);
                    params.put("showOutOfStock", TextUtils.equals(filters.instock, "1") ? "0" : "1");

                    params.put("Model", searchParams.Model);
                    params.put("keyword", searchParams.keyword);

                    invalidateFilterIcon();

                    // With filters selected, the international count is reset so the next adapter
                    // is not split for earlier international entries.
                    if (filtersSelected() && searchResultResponse != null) {
                        searchResultResponse.internationalProductsCount = 0;
                    }

                    break;
                case 4:
                    searchParams.sortOption = data.getExtras().getString("sort");
                    params.put("sortOption", searchParams.sortOption);
                    break;
            }
            showLoader();
            startSearch();
        }
    }

    private void invalidateFilterIcon() {
        // The filter icon turns active when any filter is selected and grey otherwise, including
        // before filter data exists.
        if (filtersSelected()) {
            fillFilterIcon();
        } else {
            clearFilterIcon();
        }
    }

    boolean filtersSelected() {
        // Returns false until getFiltersCallback has stored filter data.
        FiltersResponse filters = PricenaApplication.getCurrentFilters();
        return filters != null && filters.filtersSelected();
    }

    private void clearFilterIcon() {

        if (!SystemHelpers.isRTL()) {
            filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_grey, 0, 0, 0);
        } else {
            filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_grey, 0);
        }
    }

    private void fillFilterIcon() {

        if (!SystemHelpers.isRTL()) {
            filter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_active, 0, 0, 0);
        } else {
            filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_active, 0);
        }
    }

    /**
     * For a logged-in user, the position is remembered and an add or remove request is sent by
     * id2, depending on the current flag. A first tap while logged out opens login and remembers
     * the position. When onResume replays it and the user is still logged out, the pending
     * position is simply dropped.
     */
    @Override
    public void onFavorite(int position) {

        if (!getPreferences().userName().get().isEmpty()) {
            favPosition = position;
            ArrayList<Product> productsList = productGroup == null ? products : productGroup.products;
            Product product = productsList.get(position);
            if (!product.isFavorite) {
                apiCall = getApi().addFavorite(product.id2, getDeviceId_2(), getEncryptedTimestamp(), getToken());
                startApiCall(setFavoriteCallback);
            } else {
                apiCall = getApi().removeFavorite(product.id2, getDeviceId_2(), getEncryptedTimestamp(), getToken());
                startApiCall(removeFavoriteCallback);
            }
        } else {
            if (favPosition != null) {
                favPosition = null;
            } else {
                LoginSignUpActivity_.intent(this).startActivityCode(-1).start();
                favPosition = position;
            }
        }
    }

    /**
     * First visible position, updated while scrolling; the view-mode setters scroll back to it
     * after rebuilding the list.
     */
    int displayedposition;

    /**
     * Loads the next page when the user scrolls down near the end and no request is in flight.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                displayedposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            } else {
                displayedposition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }

            if (dy > 0 && !isLoading) {
                // Triggers within five items of the end. Example: 40 items, 6 on screen and first
                // visible 29 give 35 >= 35, so the next page is requested.
                if (list.getLayoutManager().getChildCount() + displayedposition >= list.getLayoutManager().getItemCount() - 5) {
                    // The loading-row change is posted so the adapter is updated after the current
                    // scroll callback returns.
                    list.post(() -> {
                        if (list.getAdapter() != null && list.getAdapter() instanceof FoundProductsAdapter) {
                            ((FoundProductsAdapter) list.getAdapter()).setPagginating(true);
                        }
                    });
                    startSearch();
                }
            }
        }
    };

    /**
     * Each view-mode setter saves the choice, updates the three button icons, sets the layout
     * manager and rebuilds the adapter with the new mode. Grid uses the two-column manager; list
     * and gallery share the linear manager and differ only in the mode passed to the adapter.
     */
    @Click(R.id.grid)
    void setGridMode() {
        mode = VIEW_MODE_GRID;
        getPreferences().prefferedViewMode().put(mode);
        grid.setImageResource(R.drawable.view_grid_selected);
        modeList.setImageResource(R.drawable.view_list);
        gallery.setImageResource(R.drawable.view_gallery);
        list.setLayoutManager(gridLayoutManager);
        list.setAdapter(null);
        initList();
        list.scrollToPosition(displayedposition);
    }

    @Click(R.id.modeList)
    void setListMode() {
        mode = VIEW_MODE_LIST;
        getPreferences().prefferedViewMode().put(mode);
        modeList.setImageResource(R.drawable.view_list_selected);
        grid.setImageResource(R.drawable.view_grid);
        gallery.setImageResource(R.drawable.view_gallery);
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(null);
        initList();
        list.scrollToPosition(displayedposition);
    }

    @Click(R.id.gallery)
    void setGalleryMode() {
        mode = VIEW_MODE_GALLERY;
        getPreferences().prefferedViewMode().put(mode);
        gallery.setImageResource(R.drawable.view_gallery_selected);
        grid.setImageResource(R.drawable.view_grid);
        modeList.setImageResource(R.drawable.view_list);
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(null);
        initList();
        list.scrollToPosition(displayedposition);
    }

    /**
     * Records the clicked offer's context in preferences, logs a store-click path and asks the
     * server for the store URLs, which goToStoreCallback handles. A click counts as unique when
     * the product and store pair has no stored timestamp or an expired one.
     */
    @Override
    public void onOfferSelected(String pid, String storeId, int rank, int num, String cpcCharge, String productSlug) {
        showLoader();
        String timestamp = PreferencesManager.storeViewed(pid, storeId);
        boolean isUnique = true;
        if (TextUtils.isEmpty(timestamp)) {
            PreferencesManager.addStoreViewed(pid, storeId);
        } else {
            // A view counts as unique again after 30 min = 1,800,000 ms. An existing
            // timestamp is refreshed here.
            if (System.currentTimeMillis() - Long.parseLong(timestamp) > 30 * 60 * 1000) {
                PreferencesManager.updateTimestampForViewedStore(pid, storeId);
            } else {
                isUnique = false;
            }
        }
        getPreferences().CPCChargeFeatured().put(cpcCharge);
        getPreferences().storeId().put(storeId);
        getPreferences().pid().put(pid);
        // The rank is stored zero-based, so rank 1 is stored as 0. The slug is stored as product
        // slug plus "-" plus pid, e.g. "phone-x" and "123" give "phone-x-123".
        getPreferences().srank().put(rank - 1);
        getPreferences().snum().put(num);
        getPreferences().slug().put(productSlug + "-" + pid);
        getPreferences().pslug().put(productSlug);
        getPreferences().unique().put(isUnique ? 1 : 0);
        // The referrer is the search keyword, or "search" when there is none.
        if (searchParams != null && !TextUtils.isEmpty(searchParams.keyword)) {
            getPreferences().ref().put(searchParams.keyword);
        } else {
            getPreferences().ref().put("search");
        }

        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/store/" + storeId + "/" + pid + "/" + rank + "/" + num + "/" + productSlug + "?src=" + "search");

        apiCall = getApi().goToStore(storeId, pid, getDeviceId_2(), null, getEncryptedTimestamp(), getToken(), null);
        startApiCall(goToStoreCallback);
    }

    /**
     * Same flow as onOfferSelected with the same 30-minute uniqueness window. Here the slug is
     * stored as given and the product slug is also sent with the store request.
     */
    @Override
    public void onInternationalOfferSelected(String pid, String storeId, int rank, int num, String cpcCharge, String slug, String productSlug) {
        showLoader();
        String timestamp = PreferencesManager.storeViewed(String.valueOf(pid), storeId);
        boolean isUnique = true;
        if (TextUtils.isEmpty(timestamp)) {
            PreferencesManager.addStoreViewed(String.valueOf(pid), storeId);
        } else if (System.currentTimeMillis() - Long.parseLong(timestamp) > 30 * 60 * 1000) {
            PreferencesManager.updateTimestampForViewedStore(String.valueOf(pid), storeId);
        } else {
            isUnique = false;
        }
        getPreferences().storeId().put(storeId);
        getPreferences().pid().put(String.valueOf(pid));
        getPreferences().srank().put(rank - 1);
        getPreferences().snum().put(num);
        getPreferences().slug().put(slug);
        getPreferences().pslug().put(productSlug);
        getPreferences().unique().put(isUnique ? 1 : 0);
        getPreferences().CPCChargeFeatured().put(cpcCharge);

        if (TextUtils.isEmpty(searchParams.keyword)) {
            getPreferences().ref().put("search");
        } else {
            getPreferences().ref().put(searchParams.keyword);
        }

        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/store/" + storeId + "/" + pid + "/" + rank + "/" + num + "/" + productSlug + "?src=" + "search");

        apiCall = getApi().goToStore(storeId, pid, getDeviceId_2(), productSlug, getEncryptedTimestamp(), getToken(), null);
        startApiCall(goToStoreCallback);
    }
}
