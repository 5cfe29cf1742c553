/*
 * Lists the user's barcode scans with pull-to-refresh and swipe-to-delete. loadScans fetches the
 * list. Its callback stores the result in scans, toggles the empty view, installs a new
 * ScanAdapter and attaches the swipe helper. A swipe asks the adapter to schedule removal of that
 * row with this activity as listener, and deleteScan sends the server delete for a position.
 * Resume reloads while scans is null or empty, and an OK activity result always reloads.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.ScanAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.Scan;
import com.norsabex.pricena.deeplink.SwipeRemoveCallback;
import com.norsabex.pricena.listeners.AlertDeleteListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class ScansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AlertDeleteListener {
    Toolbar toolbar;

    RecyclerView scanList;

    View emptyView;

    SwipeRefreshLayout swipeRefresh;

    ArrayList<Scan> scans;

    private void setupSwipeToDelete() {
        // SwipeRemoveCallback gets 0, ItemTouchHelper.LEFT | RIGHT and this activity.
        SwipeRemoveCallback callback =
                new SwipeRemoveCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this) {
                    @Override
                    public void b(RecyclerView.d0 viewHolder, int swipeDir) {
                        // The row position comes from viewHolder.f(). Removal is not done here; it
                        // is scheduled in the adapter, which also receives this activity.
                        int position = viewHolder.f();
                        ScanAdapter adapter = (ScanAdapter) scanList.getAdapter();
                        adapter.scheduleRemoval(ScansActivity.this, position);
                    }

                    @Override
                    public int f(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
                        final int position = viewHolder.f();
                        ScanAdapter testAdapter = (ScanAdapter) scanList.getAdapter();
                        // A row already pending removal gets 0 instead of the value from super. A
                        // missing adapter falls through to super.
                        if (testAdapter != null && testAdapter.isPendingRemoval(position)) {
                            return 0;
                        }
                        return super.f(recyclerView, viewHolder);
                    }
                };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(scanList);
    }

    void openBarcodeScan() {
        BarcodeScanActivity_.intent(this).a();
    }

    public void openScanSearch(Scan scan) {
        BarcodeSearchActivity_.intent(this).barcode(scan.barcode).a();
    }

    @Override
    public void deleteScan(int position) {
        // A position past the end of scans throws IndexOutOfBoundsException, which is swallowed,
        // so no request is sent and nothing is shown.
        try {
            currentCall = getApi().deleteScan(
                    scans.get(position).barcode,
                    getUserId(),
                    getLanguage(),
                    getCountry());
            enqueue(deleteScanCallback);
        } catch (IndexOutOfBoundsException e) {
            // intentional ignore
        }
    }

    private final Callback<String> deleteScanCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.e()) {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };


    void loadScans() {
        // The progress view is skipped while swipeRefresh.b() holds, so a pull-to-refresh does not
        // also show it.
        if (!swipeRefresh.b()) {
            showProgress();
        }
        currentCall = getApi().getScans(
                getUserId(),
                getLanguage(),
                getCountry());
        enqueue(loadScansCallback);
    }

    private final Callback<String> loadScansCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideProgress();
            stopRefreshing();
            if (response.e()) {
                // Each success replaces scans and the adapter, then calls setupSwipeToDelete
                // again, which attaches a new ItemTouchHelper to scanList.
                scans = ApiResponseParser.parseScans(response.a());
                updateEmptyState();
                scanList.setAdapter(new ScanAdapter(scans));
                setupSwipeToDelete();
            } else {
                // The empty view is updated on errors too, so a failed first load shows it because
                // scans is still null.
                updateEmptyState();
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            stopRefreshing();
            handleFailure(t, this);
        }
    };

    private void stopRefreshing() {
        if (swipeRefresh.b()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    void setupView() {
        toolbar.setTitle(getString(R.string.my_scans));
        setSupportActionBar(toolbar);
        if (s() != null) {
            s().d(true);
        }
        toolbar.setNavigationOnClickListener(v -> ScansActivity.this.finish());

        scanList.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
    }

    void updateEmptyState() {
        // A null list counts as empty, so this can run before any load has finished.
        if (scans == null || scans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            scanList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            scanList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadScans();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // The screen path is language/country/barcode/getScans, with ?ref=push added when
            // prefs report the app was opened from a push.
            trackScreen(getPrefs().getLanguage() + '/' + getPrefs().getCountry() + "/barcode/getScans" +
                    (getPrefs().isFromPush() ? "?ref=push" : ""));
        // An empty list is fetched again on every resume, while a non-empty one is kept without a
        // request.
        if (scans == null || scans.size() == 0) {
            loadScans();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, reloads the scans.
        switch (resultCode) {
            case RESULT_OK:
                loadScans();
                break;
        }
    }
}
