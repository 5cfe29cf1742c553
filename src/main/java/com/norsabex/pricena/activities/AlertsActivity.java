/*
 * Lists the user's price alerts in a paged RecyclerView. The first page is loaded with offset 0 in
 * onStart, and loadCallback appends each page to the shared alerts list. The first time the list
 * is non-empty, setupAdapter builds the adapter, a scroll listener that requests further pages,
 * and swipe handling. A swiped row is handed to the adapter's undo logic, and the removal request
 * is sent only later, from onUndoExpired. The loading flag lets only one page request run at a
 * time. A confirmed clear dialog empties the list after the server confirms, and onActivityResult
 * edits or drops the row whose position comes back in the result extras.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.AlertsAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.utils.SwipeUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows alerts set by user
 */
@SuppressLint("Registered")
public class AlertsActivity extends BaseActivity implements ProductSelectedCallback, UndoExpiredCallback {

    Toolbar toolbar;

    RecyclerView recyclerView;

    /**
     * Created once by setupAdapter; clearCallback sets it back to null so the next setupAdapter
     * call builds a fresh adapter over the new empty list.
     */
    private AlertsAdapter alertsAdapter;

    View emptyView;

    /**
     * Null until the first onStart, which treats null as "not loaded yet". It is handed to the
     * adapter in setupAdapter, and later pages are appended to it before notifyDataSetChanged. Its
     * size is also the offset for the next page request.
     */
    ArrayList<Product> alerts;

    ProgressBar progressBar;

    /**
     * True while a page request is outstanding; the scroll listener starts no new request while it
     * is set.
     */
    boolean loading;

    //==============================================
    //
    // Connection Callbacks
    //
    //==============================================

    private final Callback<String> removeCallback = new Callback<String>() {
        // The removal response is not inspected; only a transport failure reaches handleApiError
        // through onFailure.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }

    };

    /**
     * Serves both the first load from onStart and every later page requested by the scroll
     * listener.
     */
    private final Callback<String> loadCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // Pairs with showLoader in onStart; on later pages it runs as well.
            hideLoader();

            // Hides the footer spinner that the scroll listener shows when it requests a page.
            progressBar.setVisibility(View.GONE);

            if (response.isSuccessful()) {
                // This local holds only the page just received and shadows the field of the same
                // name.
                ArrayList<Product> alerts = ResponseParser.parseProducts(response.body());

                AlertsActivity.this.alerts.addAll(alerts);

                // Tests the whole accumulated list, not the page, so the empty view appears only
                // when nothing at all has been loaded.
                if (AlertsActivity.this.alerts.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else {
                    setupAdapter();
                    // A page with fewer than 32 items is taken as the last one, and removing the
                    // scroll listeners stops further requests. For example, 64 items followed by a
                    // page of 20 gives 84 items and no more loading; a full page of 32 keeps the
                    // listener.
                    if (alerts.size() < 32) {
                        recyclerView.clearOnScrollListeners();
                    }
                }
            } else {
                handleApiError(response.code(), this);
            }

            // Cleared on a response and also in onFailure, so a later page can still be requested.
            loading = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            progressBar.setVisibility(View.GONE);

            // Cleared here as well so a later scroll can retry after a failed request.
            loading = false;

            handleApiError(t, this);
        }

    };

    private final Callback<String> clearCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response.isSuccessful()) {
                // Only a parsed success value of 200 empties the list. Any other value leaves the
                // list and the screen unchanged.
                if (ResponseParser.parseStatus(response.body()).success == 200) {
                    // Nulling the adapter makes setupAdapter take its first-time branch and bind a
                    // new adapter to the fresh list.
                    alertsAdapter = null;
                    alerts = new ArrayList<>();
                    setupAdapter();
                    emptyView.setVisibility(View.VISIBLE);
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

    //==============================================
    //
    // Methods
    //
    //==============================================

    /**
     * Attach swipe to remove
     */
    private void attachSwipeToDelete() {
        // Swipe is enabled both left and right; the callback gets this activity.
        SwipeUtil swipeHandler = new SwipeUtil(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The row is not removed here. The adapter's markForUndo receives the position and
                // this activity as the UndoExpiredCallback, and the server removal is sent later
                // from onUndoExpired.
                int position = viewHolder.getAdapterPosition();
                ((AlertsAdapter) recyclerView.getAdapter()).markForUndo(
                        AlertsActivity.this, position);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 disables swiping for a row already waiting on undo, so it cannot be
                // marked twice.
                int pos = viewHolder.getAdapterPosition();
                if (((AlertsAdapter) AlertsActivity.this.recyclerView.getAdapter())
                        .isPendingUndo(pos))
                    return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);
    }

    /**
     * The first call creates the adapter, installs the pagination listener and attaches
     * swipe-to-delete. Every later call only refreshes the existing adapter.
     */
    private void setupAdapter() {

        if (alertsAdapter == null) {
            alertsAdapter = new AlertsAdapter(alerts);

            recyclerView.setAdapter(alertsAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolling can trigger a page load.
                    if (dy > 0) //check for scroll down
                    {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                        // Loads when the last visible row is within 4 of the end. For example, 10
                        // visible rows starting at position 20 out of 32 items gives 30 >= 28, so
                        // a page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 4)) {
                            if (!loading) {

                                progressBar.setVisibility(View.VISIBLE);

                                // Set before the request starts so that further scroll events
                                // during the call do not start duplicates.
                                loading = true;

                                // The current list size is the offset, so each page starts right
                                // after the items already held.
                                apiCall =
                                        getApi().getAlerts(getDeviceId_2(), getToken(),
                                                getEncryptedTimestamp(), AlertsActivity.this.alerts.size());

                                startApiCall(loadCallback);
                            }
                        }
                    }
                }
            });

            attachSwipeToDelete();

        } else {
            alertsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Remove alert
     */
    private void removeAlert2(String productId, String alertId) {

        // Sends the product id and alert id; the result goes to removeCallback.
        apiCall = getApi().removeAlert(productId, alertId, getDeviceId_2(), getEncryptedTimestamp(), getToken());

        startApiCall(removeCallback);

    }

    //==============================================
    //
    // Dialogs
    //
    //==============================================

    void initLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Show clear dialog
     */
    void showClearDialog() {

        MaterialDialog.Builder clearBuilder = new MaterialDialog.Builder(this);
        clearBuilder.content(R.string.clear_alerts_q);
        clearBuilder.positiveText(android.R.string.ok);
        clearBuilder.negativeText(android.R.string.cancel);
        clearBuilder.positiveColorRes(R.color.green_6ebd44);
        clearBuilder.negativeColorRes(R.color.green_6ebd44);

        // On OK the clear request is sent. The list is emptied only in clearCallback after a
        // success status.
        clearBuilder.onPositive((dialog, which) -> {

            apiCall = getApi().clearAlerts(getDeviceId_2(), getToken(), getEncryptedTimestamp());

            startApiCall(clearCallback);

        });

        materialDialog = clearBuilder.build();

        // Avoids showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            materialDialog.show();
        }

    }

    //==============================================
    //
    // OnClick
    //
    //==============================================

    @Override
    public void onUndoExpired(int position) {
        // The position indexes the alerts list; the product id and the alert's guid identify the
        // alert to remove.
        removeAlert2(alerts.get(position).id, alerts.get(position).guid);
    }

    //==============================================
    //
    // Lifecycle
    //
    //==============================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with extras changes the list. An isAlert of 0 means the alert at that
        // position is gone and is dropped; any other value updates its threshold price and guid.
        if (resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                int position = extras.getInt("position");
                int isAlert = extras.getInt("isAlert");
                String price = extras.getString("price");
                String guid = extras.getString("guid");
                // Guards against a result arriving before any alerts were loaded.
                if (alerts != null && alerts.size() > 0) {
                    if (isAlert == 0) {
                        alerts.remove(position);
                    } else {
                        alerts.get(position).threshold_price = price;
                        alerts.get(position).guid = guid;
                    }
                    alertsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged path is locale/country/alerts, with "?ref=push" added when the openingPush
        // preference is set.
        logStringToGA("" +
                getPreferences().appLocale().get() + '/' + getPreferences().countryCode().get() +
                "/alerts" +
                (getPreferences().openingPush().get() ? "?ref=push" : ""));
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(R.string.my_alerts);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A null list means this is the first start, so a fetch begins. On later starts the list
        // already held is shown again without a request.
        if (alerts == null) {
            // Set before the first request so the scroll listener cannot start a second one during
            // the initial load.
            loading = true;
            alerts = new ArrayList<>();
            showLoader();
            apiCall = getApi().getAlerts(getDeviceId_2(), getToken(), getEncryptedTimestamp(), 0);
            startApiCall(loadCallback);
        } else {
            setupAdapter();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onProductSelected(String slug, long productId, String reason, String trackedUrl) {
        ProductDetailsActivity_.intent(this).slug(slug).pid(productId).start();
    }

}
