package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.AlertsAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.deeplink.SwipeRemoveCallback;
import com.norsabex.pricena.listeners.AlertDeleteListener;
import com.norsabex.pricena.listeners.AlertListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows alerts set by user
 */
@SuppressLint("Registered")
public class AlertsActivity extends BaseActivity implements AlertListener, AlertDeleteListener {

    Toolbar toolbar;

    RecyclerView recyclerView;

    private AlertsAdapter alertsAdapter;

    View emptyView;

    ArrayList<Product> alerts;

    ProgressBar progressBar;

    boolean loading;

    //==============================================
    //
    // Connection Callbacks
    //
    //==============================================

    private final Callback<String> removeCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            onConnectionFailure(t, this);
        }

    };

    /**
     * Pages alerts: each response is appended to alerts, and the request offset is the current
     * list size.
     */
    private final Callback<String> loadCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            hideProgress();

            progressBar.setVisibility(View.GONE);

            // e(), a() and b() on the response are read here as success, body and error body.
            if (response.e()) {
                ArrayList<Product> alerts = ApiResponseParser.parseProductsFromArray(response.a());

                AlertsActivity.this.alerts.addAll(alerts);

                if (AlertsActivity.this.alerts.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else {
                    setupAdapter();
                    // A page shorter than 32 items is taken as the last one, so the scroll
                    // listener is dropped to stop further loads.
                    if (alerts.size() < 32) {
                        recyclerView.b();
                    }
                }
            } else {
                onErrorResponse(response.b(), this);
            }

            // Cleared only on a response; after onFailure loading stays true and no further page
            // is requested.
            loading = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            onConnectionFailure(t, this);
        }

    };

    private final Callback<String> clearCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response.e()) {
                // The list is cleared only when the parsed status is 200; other statuses leave the
                // alerts shown.
                if (ApiResponseParser.parseStatus(response.a()).success == 200) {
                    // Setting the adapter to null makes setupAdapter build a new one over the new
                    // empty list, since the old adapter holds the old list.
                    alertsAdapter = null;
                    alerts = new ArrayList<>();
                    setupAdapter();
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                onErrorResponse(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            onConnectionFailure(t, this);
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
        SwipeRemoveCallback swipeHandler = new SwipeRemoveCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this) {
            @Override
            public void b(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.f();
                ((AlertsAdapter) recyclerView.getAdapter()).markForUndo(
                        AlertsActivity.this, position);
            }

            @Override
            public int f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int pos = viewHolder.f();
                if (((AlertsAdapter) AlertsActivity.this.recyclerView.getAdapter())
                        .isPendingUndo(pos))
                    return 0;
                return super.f(recyclerView, viewHolder);
            }
        };

        new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);
    }

    private void setupAdapter() {

        // The scroll listener and swipe helper are attached only when the adapter is created;
        // otherwise the existing adapter is refreshed.
        if (alertsAdapter == null) {
            alertsAdapter = new AlertsAdapter(alerts);

            recyclerView.setAdapter(alertsAdapter);

            recyclerView.a(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (dy > 0) //check for scroll down
                    {
                        int visibleItemCount = recyclerView.getLayoutManager().e();
                        int pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).H();
                        int totalItemCount = recyclerView.getLayoutManager().j();

                        // Starts the next page once the last visible row is within four rows of
                        // the end.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 4)) {
                            // The loading flag keeps scroll events from sending the same page
                            // request twice.
                            if (!loading) {

                                progressBar.setVisibility(View.VISIBLE);

                                loading = true;

                                currentCall =
                                        getApi().getAlerts(getCountryCode(), getLanguageCode(),
                                                getUserToken(), AlertsActivity.this.alerts.size());

                                enqueue(loadCallback);
                            }
                        }
                    }
                }
            });

            attachSwipeToDelete();

        } else {
            alertsAdapter.d();
        }

    }

    /**
     * Remove alert
     */
    private void removeAlert2(String productId, String alertId) {

        currentCall = getApi().removeAlert(productId, alertId, getCountryCode(), getUserToken(), getLanguageCode());

        enqueue(removeCallback);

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

        c.a.a.f.d_2 clearBuilder = new c.a.a.f.d_2(this);
        clearBuilder.a(R.string.clear_alerts_q);
        clearBuilder.j(android.R.string.ok);
        clearBuilder.f(android.R.string.cancel);
        clearBuilder.i(R.color.green_6ebd44);
        clearBuilder.e(R.color.green_6ebd44);

        clearBuilder.c((dialog, which) -> {

            currentCall = getApi().clearAlerts(getCountryCode(), getLanguageCode(), getUserToken());

            enqueue(clearCallback);

        });

        currentDialog = clearBuilder.a();

        if (!isFinishing()) {
            currentDialog.show();
        }

    }

    //==============================================
    //
    // OnClick
    //
    //==============================================

    @Override
    public void onAlertDelete(int position) {
        // Only the server request is sent here; removing the row is left to the adapter.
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
        if (resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                // Position refers to the alerts list as it was when the detail screen opened; a
                // changed list can make it point elsewhere or out of range.
                int position = extras.getInt("position");
                int isAlert = extras.getInt("isAlert");
                String price = extras.getString("price");
                String guid = extras.getString("guid");
                if (alerts != null && alerts.size() > 0) {
                    // isAlert of 0 means the alert was removed on the detail screen; otherwise its
                    // threshold price and guid are updated in place.
                    if (isAlert == 0) {
                        alerts.remove(position);
                    } else {
                        alerts.get(position).threshold_price = price;
                        alerts.get(position).guid = guid;
                    }
                    alertsAdapter.d();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenUrl("" +
                getSession().getLanguage() + '/' + getSession().getCountry() +
                "/alerts" +
                (getSession().isFromPush() ? "?ref=push" : ""));
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(R.string.my_alerts);
        setSupportActionBar(toolbar);
        if (s() != null)
            s().d(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Alerts are loaded only once; later onStart calls reuse the list already held.
        if (alerts == null) {
            loading = true;
            alerts = new ArrayList<>();
            showProgress();
            currentCall = getApi().getAlerts(getCountryCode(), getLanguageCode(), getUserToken(), 0);
            enqueue(loadCallback);
        } else {
            setupAdapter();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onProductClick(String slug, long productId, String reason, String trackedUrl) {
        ProductDetailsActivity_.intent(this).slug(slug).productId(productId).a();
    }

}
