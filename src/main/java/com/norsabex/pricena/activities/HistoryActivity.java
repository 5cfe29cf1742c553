/*
 * Shows the user's recently viewed products as a paged list whose items can be swiped away.
 * onStart either sends the first history request or rebuilds the list from products already
 * loaded. Each page's response body is saved to preferences, then read back and parsed on the UI
 * thread by afterHistoryLoaded, which appends it to the shared products list. Scrolling near the
 * end requests the next page, with isLoading keeping the scroll listener from sending a second
 * request while one is pending. A swipe marks an item pending removal; when its undo window ends
 * onUndoExpired sends the delete request, and clearAll confirms before wiping the whole history.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.SwipeDismissAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.utils.SwipeUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_history)
public class HistoryActivity extends BaseActivity implements ProductSelectedCallback, UndoExpiredCallback {

    @ViewById
    View noContent;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    RecyclerView list;

    @ViewById
    Toolbar toolbar;

    /**
     * Stays null until the first onStart, which is how a first start is told apart from a return
     * to the activity; the adapter is built from this list and refreshed after pages are appended.
     */
    ArrayList<Product> products;
    /**
     * Set before each page request and cleared in both outcomes of historyCallback, so the scroll
     * listener sends no new request while one is pending.
     */
    boolean isLoading;
    /**
     * Built once by setupList; clear-all sets it back to null so that setupList builds a new
     * adapter around the new empty list.
     */
    private SwipeDismissAdapter swipeDismissAdapter;

    @AfterViews
    void init() {
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds a path from the country code, the locale and "/history", adding "?ref=push" only
        // when the opening-push preference is true.
        logStringToGA(getPreferences().countryCode().get() + '/' + getPreferences().appLocale().get() + "/history" + (getPreferences().openingPush().get() ? "?ref=push" : ""));
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(R.string.recently_viewed);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        // A first start loads page one; a later start keeps the loaded items and only rebuilds or
        // refreshes the list.
        if (products == null) {
            products = new ArrayList<>();
            isLoading = true;
            showLoader();
            getHistory();
        } else
            setupList();
    }


    /**
     * The response body is saved to preferences and afterHistoryLoaded reads it back from there;
     * a failed request shows the error and appends nothing.
     */
    void getHistory() {
        // The offset is the number of products already loaded, e.g. 64 after two full pages, so
        // each request asks for the items after those already shown.
        apiCall = getApi().getHistory(getDeviceId_2(), getToken(), getEncryptedTimestamp(), products.size());
        startApiCall(historyCallback);
    }

    private final Callback<String> historyCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            PreferencesManager.saveRecentlyViewedProducts(response.body());
            isLoading = false;
            // afterHistoryLoaded runs on the UI thread, so its view changes are safe even if this
            // callback is not.
            afterHistoryLoaded();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            handleApiError(t, this);
        }
    };

    @UiThread
    void afterHistoryLoaded() {
        String historyProducts = PricenaApplication.getPreferences().historyProducts().get();
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, which the null check below handles by
        // appending nothing.
        Product[] response = gson.fromJson(historyProducts, Product[].class);
        hideLoader();
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            products.addAll(Arrays.asList(response));
            // a short page means there is nothing more to load
            if (response.length < 32) {
                // With the scroll listeners removed, no further page requests are sent; e.g. a
                // page of 20 items ends paging.
                list.clearOnScrollListeners();
            }
        }
        // An empty result shows the placeholder and skips setupList, so no adapter or swipe
        // handling is attached.
        if (products.size() == 0) {
            noContent.setVisibility(View.VISIBLE);
        } else {
            setupList();
        }
    }

    private void setupList() {
        // Only the first call attaches the adapter, the scroll listener and the swipe helper;
        // later calls just refresh, so listeners are not added twice.
        if (swipeDismissAdapter == null) {
            swipeDismissAdapter = new SwipeDismissAdapter(products);
            list.setAdapter(swipeDismissAdapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger loading.
                    if (dy > 0) {
                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // Loads when the last visible item is within four of the end: with 32
                        // items, 8 visible and the first visible at index 20, 8 + 20 = 28 >= 32 -
                        // 4, so the next page is requested.
                        if (list.getLayoutManager().getChildCount() + firstVisibleItem >= list.getLayoutManager().getItemCount() - 4) {
                            if (!isLoading) {
                                progressBar.setVisibility(View.VISIBLE);
                                isLoading = true;
                                getHistory();
                            }
                        }
                    }
                }
            });
            setSwipeForRecyclerView();
        } else
            swipeDismissAdapter.notifyDataSetChanged();
    }


    private void setSwipeForRecyclerView() {
        // Drag directions are 0, so items can only be swiped left or right, not moved.
        SwipeUtil swipeController = new SwipeUtil(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, HistoryActivity.this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                int swipedPosition = viewHolder.getAdapterPosition();
                SwipeDismissAdapter adapter = (SwipeDismissAdapter) list.getAdapter();
                // The activity is passed as the UndoExpiredCallback, so onUndoExpired receives the
                // position once the undo window closes.
                adapter.pendingRemoval(HistoryActivity.this, swipedPosition);

            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                SwipeDismissAdapter testAdapter = (SwipeDismissAdapter) list.getAdapter();
                // Returning 0 swipe directions stops an item already pending removal from being
                // swiped again.
                if (testAdapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(list);
    }

    @Override
    public void onUndoExpired(int position) {
        // If the position is no longer in products, e.g. after clear-all replaced the list, the
        // exception is caught and no delete request is sent.
        try {
            String deleteId = products.get(position).id;
            apiCall = getApi().removeHistory(deleteId, getDeviceId_2(), getEncryptedTimestamp(), getToken());
            startApiCall(removeHistoryCallback);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    private final Callback<String> removeHistoryCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The body of a successful response is not inspected; only HTTP error codes are
            // reported.
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    @Click(R.id.clearAll)
    void clearAll() {
        materialDialog = new MaterialDialog.Builder(this)
                .content(R.string.clear_history_q)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.green_6ebd44)
                .negativeColorRes(R.color.green_6ebd44)
                .onPositive((dialog, which) -> {
                    apiCall = getApi().clearHistory(getDeviceId_2(), getToken(), getEncryptedTimestamp());
                    startApiCall(clearHistoryCallback);
                })
                .build();
        // Showing a dialog on an activity that is finishing can fail, so it is only shown while
        // the activity is still active.
        if (!isFinishing())
            materialDialog.show();
    }

    private final Callback<String> clearHistoryCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // The list is cleared only when the HTTP call succeeds and the parsed status is
                // 200; any other status leaves it unchanged.
                if (ResponseParser.parseStatus(response.body()).success == 200) {
                    // Nulling the adapter first makes setupList build a new adapter over the new
                    // list instead of refreshing the old one.
                    swipeDismissAdapter = null;
                    products = new ArrayList<>();
                    setupList();
                    noContent.setVisibility(View.VISIBLE);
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

    @Override
    public void onProductSelected(String url, long adId, String adTitle, String storeName) {
        // Only the URL and ad id are passed to the details screen; the title and store name are
        // unused.
        ProductDetailsActivity_.intent(this).slug(url).pid(adId).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
