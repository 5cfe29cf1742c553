/*
 * Lists the offers of one store for a product and sends the user to the chosen offer. onStart
 * loads the offers with getStoresOptions unless they were already fetched, and
 * storesOptionsCallback fills the list. onProductSelected then records the view and click data in
 * preferences and starts goToStore, whose callback stores the returned URLs and calls gotoStore.
 * The store id, rank, count and redirect URL come from the launching extras. The product id and
 * charge value come from the selected item.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StoresAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.StoreResponse;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.utils.PreferencesManager;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_more_options)
public class MoreOptionsActivity extends BaseActivity implements ProductSelectedCallback {
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;

    @Extra
    String sid;
    @Extra
    String pids;
    @Extra
    int srank;
    @Extra
    int snum;
    @Extra
    String storeUrl;
    @Extra
    String pid;
    @Extra
    String slug;
    @Extra
    String productType;

    /**
     * Filled by storesOptionsCallback and kept for later onStart calls. It is not saved with the
     * instance state, so a recreated activity fetches it again.
     */
    ArrayList<OnlineStore> productDetails;
    public final static String BUTTON_TEXT = "buttonText";

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(getString(R.string.store_options));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        list.setLayoutManager(new LinearLayoutManager(this));
        toolbar.setNavigationOnClickListener(view -> finish());
        // A null list means nothing has been loaded yet. Once loaded, returning to this screen
        // reuses the list without another request.
        if (productDetails == null) {
            apiCall = getApi().getStoresOptions(sid, pid, pids, getToken(), getEncryptedTimestamp(), productType, null, 4);
            startApiCall(storesOptionsCallback);
        } else {
            list.setAdapter(new StoresAdapter(productDetails, productType));
        }

        // This replaces the navigation listener set earlier in onStart, so toolbar navigation goes
        // through goBack.
        toolbar.setNavigationOnClickListener(view -> goBack());
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        onBackPressed();
    }

    @Override
    public void onProductSelected(String buttonText, long pid, String productSlug, String cpcChargeFeatured) {
        // unique is true for the first view of store sid for this product, or when more than
        // 1,800,000 ms have passed since the saved timestamp. For example, a view 10 minutes
        // (600,000 ms) after the last unique one is not unique and keeps the old timestamp.
        boolean unique;
        String timestamp = PreferencesManager.storeViewed(pid + "", sid);
        if (TextUtils.isEmpty(timestamp)) {
            PreferencesManager.addStoreViewed(pid + "", sid);
            unique = true;
        } else {
            // a visit to the same store counts as unique again after 30 minutes
            if (System.currentTimeMillis() - Long.parseLong(timestamp) > 1800000L) {
                unique = true;
                PreferencesManager.updateTimestampForViewedStore(pid + "", sid);
            } else {
                unique = false;
            }
        }
        getPreferences().storeId().put(sid);
        getPreferences().pid().put(pid + "");
        getPreferences().srank().put(srank);
        getPreferences().snum().put(snum);
        // The slug is suffixed with the product id, so slug "abc" and pid 42 give "abc-42". pslug
        // keeps the plain slug.
        getPreferences().slug().put(slug + "-" + pid);
        getPreferences().pslug().put(slug);
        getPreferences().unique().put(unique ? 1 : 0);
        getPreferences().CPCChargeFeatured().put(cpcChargeFeatured);
        getPreferences().ref().put("");
        showLoader();
        // The redirect uses the storeUrl extra from launch time, together with the sid extra and
        // the selected pid.
        apiCall = getApi().goToStore(sid, pid + "", getDeviceId_2(), storeUrl, getEncryptedTimestamp(), getToken(), null);
        startApiCall(goToStoreCallback);
    }

    private final Callback<String> goToStoreCallback = new Callback<String>() {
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

    private final Callback<String> storesOptionsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                hideLoader();
                // A fresh list replaces any earlier one before the adapter is rebuilt, so results
                // are never appended to a previous load.
                productDetails = new ArrayList<>();
                productDetails.addAll(ResponseParser.parseOnlineStores(response.body()));
                list.setAdapter(new StoresAdapter(productDetails, productType));
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
