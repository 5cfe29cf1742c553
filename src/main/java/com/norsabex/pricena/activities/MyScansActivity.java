/*
 * Shows the user's scanned barcodes in a list that can be pulled to refresh, tapped to search a
 * barcode, or swiped to delete an entry after an undo window. init wires the toolbar, layout
 * manager and refresh listener. onResume, a pull to refresh and any RESULT_OK activity result all
 * go through downloadScans. Its callback parses the body into the shared scans list, installs a
 * new ScansAdapter and attaches swipe handling. A swipe only marks the row in the adapter; the
 * delete request is sent later from onUndoExpired, the UndoExpiredCallback handed to the adapter,
 * using the barcode at that position in scans.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.ScansAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Scan;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.utils.SwipeUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_my_scans)
@OptionsMenu(R.menu.menu_scans_settings)
public class MyScansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, UndoExpiredCallback {
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;
    @ViewById
    View noContent;
    @ViewById
    SwipeRefreshLayout swipeRefresh;

    /**
     * Null until the first successful download and replaced by each later one; onUndoExpired
     * indexes into it with adapter positions, so it must stay the same list the current adapter
     * was built from.
     */
    ArrayList<Scan> scans;

    @AfterViews
    void init() {
        toolbar.setTitle(getString(R.string.my_scans));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> finish());

        list.setLayoutManager(new LinearLayoutManager(this));

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Builds a page path such as "ae/en/barcode/getScans?ref=push" from the stored country
        // code and locale. The suffix is added only while the openingPush flag is set, and this
        // screen does not clear that flag.
        logStringToGA(
                getPreferences().countryCode().get()
                        + '/'
                        + getPreferences().appLocale().get()
                        + "/barcode/getScans"
                        + (getPreferences().openingPush().get() ? "?ref=push" : "")
        );

        // Downloads only when nothing is loaded yet, so coming back from another screen keeps the
        // current list. A download that returned no scans is repeated on every resume.
        if (scans == null || scans.size() == 0) {
            downloadScans();
        }
    }

    @OptionsItem(R.id.action_show_scanner)
    void openScanner() {
        BarcodeScanActivity_.intent(this).start();
    }

    void hideRefresh() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * When the pull-to-refresh spinner is already showing, the full-screen loader is skipped so
     * two indicators never appear together; getScanCallback hides both.
     */
    void downloadScans() {
        if (!swipeRefresh.isRefreshing()) {
            showLoader();
        }

        // startApiCall takes only the callback, so the request reaches it through the apiCall
        // field assigned just before.
        apiCall = getApi().getScans(getDeviceId_2(), getToken(), getEncryptedTimestamp());
        startApiCall(getScanCallback);
    }

    void invalidateNoContent() {
        // Null and empty lists both show the placeholder. After a failed download scans keeps its
        // previous value, so earlier results stay visible.
        if (scans == null || scans.size() == 0) {
            noContent.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    public void onScanClick(Scan scan) {
        BarcodeSearchActivity_.intent(this).barcode(scan.barcode).start();
    }

    private void setSwipeForRecyclerView() {
        // No drag directions (0) and swipes to either side, with this activity passed to
        // SwipeUtil.
        SwipeUtil swipeUtil = new SwipeUtil(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                ScansAdapter testAdapter = (ScansAdapter) list.getAdapter();
                if (testAdapter != null) {
                    // A row already waiting for its undo window to run out reports no swipe
                    // directions, so it cannot be swiped a second time.
                    if (testAdapter.isPendingRemoval(position)) {
                        return 0;
                    }
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int swipedPosition = viewHolder.getAdapterPosition();
                ScansAdapter adapter = (ScansAdapter) list.getAdapter();
                // Only marks the row pending removal and gives the adapter this activity as its
                // UndoExpiredCallback; nothing is sent to the server at this point.
                adapter.pendingRemoval(MyScansActivity.this, swipedPosition);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeUtil);
        itemTouchHelper.attachToRecyclerView(list);
    }

    @Override
    public void onUndoExpired(int position) {
        // The position may no longer exist in scans, for example after a reload shortened the
        // list; the IndexOutOfBoundsException is swallowed, so no delete request is sent in that
        // case.
        try {
            apiCall = getApi().deleteScan(scans.get(position).barcode, getDeviceId_2(), getToken(), getEncryptedTimestamp());
            startApiCall(removeBarcodeCallback);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public void onRefresh() {
        // Setting the refreshing state first makes downloadScans skip the full-screen loader.
        swipeRefresh.setRefreshing(true);
        downloadScans();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK triggers a reload, whatever the request code.
        if (resultCode == RESULT_OK) {
            downloadScans();
        }
    }

    private final retrofit2.Callback<String> getScanCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            hideRefresh();

            if (response.isSuccessful()) {
                // The whole list and adapter are replaced, not merged, and swipe handling is
                // attached again to the list.
                scans = ResponseParser.parseScanResponse(response.body());
                invalidateNoContent();
                list.setAdapter(new ScansAdapter(scans));
                setSwipeForRecyclerView();
            } else {
                invalidateNoContent();
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            hideRefresh();
            handleApiError(t, this);
        }
    };

    private final retrofit2.Callback<String> removeBarcodeCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A successful delete changes nothing on screen here; only error responses and
            // failures are reported.
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
