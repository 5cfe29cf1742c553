/*
 * Shows the user's recently viewed products as a paged list fetched from the history API. onStart
 * requests the first page, and each response is stored with LocalDataStore before onHistoryLoaded
 * parses the products JSON from the application settings. onHistoryLoaded appends the products and
 * creates the adapter once. A scroll listener requests the next page near the end of the list, and
 * loadingMore prevents overlapping requests. Swiping a row asks the adapter to mark it for removal
 * with this activity as listener. removeItem deletes one product on the server, and a confirmation
 * dialog can clear the whole history.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FavoritesAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.deeplink.SwipeRemoveCallback;
import com.norsabex.pricena.listeners.AlertDeleteListener;
import com.norsabex.pricena.listeners.AlertListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.Gson;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
public class RecentlyViewedActivity extends BaseActivity implements AlertListener, AlertDeleteListener {

    Toolbar toolbar;

    RecyclerView recyclerView;

    View emptyView;

    ProgressBar progressBar;

    /**
     * Null until the first onStart, which is how onStart tells a first start from a return. Its
     * size is the offset for the next page request.
     */
    ArrayList<Product> products;

    /**
     * True while a page request is in flight. The scroll listener checks it so repeated scroll
     * events do not start more requests.
     */
    boolean loadingMore;

    private FavoritesAdapter historyAdapter;

    private final Callback<String> removeCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(!response.isSuccessful()) {
                // Only failures are handled; a successful removal needs no action here.
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };

    private final Callback<String> clearCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(response.isSuccessful()) {
                // The list is cleared only when the parsed status field equals 200. A successful
                // HTTP reply with any other status leaves the list unchanged.
                if(ApiResponseParser.parseStatus(response.body()).success == 200) {
                    // Setting the adapter to null makes setupAdapter take its first-time branch
                    // and build a new adapter over the new empty list.
                    historyAdapter = null;
                    products = new ArrayList<>();
                    setupAdapter();

                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };

    private void attachSwipeToDelete() {
        // Drag flags are 0, so rows can only be swiped, either left or right.
        SwipeRemoveCallback itemTouchCallBack = new SwipeRemoveCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this) {

            @Override
            public void b(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.f();
                FavoritesAdapter adapter = (FavoritesAdapter) RecentlyViewedActivity.this.recyclerView.getAdapter();
                adapter.markForRemoval(RecentlyViewedActivity.this, position);
            }

            @Override
            public int f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.f();
                FavoritesAdapter adapter = (FavoritesAdapter) RecentlyViewedActivity.this.recyclerView.getAdapter();

                // Returning 0 movement flags turns off swiping for the positions the adapter
                // reports as disabled.
                if(adapter.isSwipeDisabled(position)) {
                    return 0;
                }

                return super.f(recyclerView, viewHolder);
            }
        };

        new ItemTouchHelper(itemTouchCallBack).attachToRecyclerView(recyclerView);
    }

    private void setupAdapter() {
        if(historyAdapter == null) {
            historyAdapter = new FavoritesAdapter(products);
            recyclerView.setAdapter(historyAdapter);

            recyclerView.a(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolling can trigger paging.
                    if(dy > 0) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int pastItemsCount = manager.H();
                        int visibleItemCount = RecentlyViewedActivity.this.recyclerView.getLayoutManager().e();
                        // Example: with 20 items scrolled past, 8 visible and 32 in total, 28 >=
                        // 28 and the next page loads. With 40 in total, 28 >= 36 is false and
                        // nothing happens.
                        int totalItemCount = RecentlyViewedActivity.this.recyclerView.getLayoutManager().j();

                        // load the next page when close to the end of the list
                        if ((visibleItemCount + pastItemsCount) >= (totalItemCount - 4) && !loadingMore) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The flag is set before the request starts, so later scroll events
                            // are ignored until the response resets it.
                            loadingMore = true;
                            fetchHistoryPage();
                        }
                    }
                }
            });

            attachSwipeToDelete();
        }
        else {
            historyAdapter.d();
        }
    }

    void onHistoryLoaded() {
        Product[] productsArray = new Gson().fromJson(PricenaApplication.getSettings().getProductsJson(), Product[].class);
        hideProgress();

        progressBar.setVisibility(View.GONE);
        if(productsArray != null) {
            // Products are appended, not replaced, because each page starts at the current list
            // size.
            products.addAll(Arrays.asList(productsArray));

            if (productsArray.length < 32) {
                recyclerView.b();
            }
        }

        // The empty view is shown only when no products have loaded at all. Otherwise the adapter
        // is created or refreshed.
        if(products.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            setupAdapter();
        }
    }

    void confirmClearHistory() {
        c.a.a.f.d_2 builder = new c.a.a.f.d_2(this);
        builder.a(R.string.clear_history_q);

        builder.j(android.R.string.ok);
        builder.f(android.R.string.cancel);
        builder.i(R.color.green_6ebd44);
        builder.e(R.color.green_6ebd44);

        builder.c((dialog, which) -> {
            // The clear request is sent only when the user confirms with OK.
            call = getApi().clearHistory(getSessionToken(), getLanguageCode(), getCountryCode());
            enqueue(clearCallback);
        });

        activeDialog = builder.a();

        // A dialog is not shown while the activity is finishing, since showing one on a finishing
        // window can fail.
        if(!isFinishing()) {
            activeDialog.show();
        }
    }

    void fetchHistoryPage() {
        // The next page starts at the number of products already held. The call runs
        // asynchronously and its result is delivered on the main thread.
        getApi().getHistory(getSessionToken(), getLanguageCode(), getCountryCode(), products.size()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is stored whatever the HTTP status, then read back through
                // onHistoryLoaded.
                LocalDataStore.saveProductsJson(response.body());
                loadingMore = false;
                onHistoryLoaded();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the flag is reset and the progress hidden, but the list is left as is.
                loadingMore = false;
                hideProgress();
                progressBar.setVisibility(View.GONE);
                handleError(t, this);
            }
        });
    }

    void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void removeItem(int position) {
        try {
            // Maps the row position to the product's id. A position outside the list is ignored
            // and no request is sent.
            call = getApi().removeHistory(products.get(position).id, getSessionToken(), getCountryCode(), getLanguageCode());
            enqueue(removeCallback);
        }
        catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracked path gets ?ref=push appended when the settings say the screen was opened
        // from a push.
        trackScreen(getSettings().getCountry() + "/" + getSettings().getLanguage() + "/history" + (getSettings().isFromPush() ? "?ref=push" : ""));
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(R.string.recently_viewed);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().d(true);
        }

        toolbar.setNavigationOnClickListener(view -> finish());

        // Only the first start fetches page one. Later starts reuse the loaded list and rebind it.
        if(products == null) {
            products = new ArrayList<>();
            loadingMore = true;
            showProgress();
            fetchHistoryPage();
        }
        else {
            setupAdapter();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void openProductDetails(String slug, long productId, String pageName, String pageUrl) {
        // Opens product details using only the slug and product id.
        ProductDetailsActivity_.builder(this).slug(slug).productId(productId).a();
    }

}
