/*
 * Shows a list of international store offers passed in by the caller. When the user picks one, it
 * records the visit in preferences and asks the API for the store's redirect details. onStart
 * binds the offers from the extras to an adapter. onInternationalOfferSelected fills the shared
 * preferences with click data and then starts goToStore, whose callback saves the returned URLs
 * and hands off to gotoStore. Some of the preferences written here are read back to build that
 * request, so the writes must come before the call.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.InternationalStoresAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.StoreResponse;
import com.norsabex.pricena.callbacks.InternationalOfferSelectedCallback;
import com.norsabex.pricena.utils.PreferencesManager;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_more_options)
public class InternationalMoreOptionsActivity extends BaseActivity implements InternationalOfferSelectedCallback {
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;

    @Extra
    long pid;
    @Extra
    String slug;
    @Extra
    ArrayList<InternationalStore> internationalStores;

    /**
     * Holds the URL of the last chosen store and is saved with the instance state, so it survives
     * recreation of the activity.
     */
    @InstanceState
    String url;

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
        // The adapter is rebuilt on every onStart from the offers list received in the extras.
        list.setAdapter(new InternationalStoresAdapter(internationalStores));
    }

    @OptionsItem(android.R.id.home)
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void onInternationalOfferSelected(InternationalStore store, int sRank) {
        // unique is true for a first view of this store for this product, or for a repeat more
        // than 1,800,000 ms after the saved timestamp. For example, a repeat after 20 minutes
        // (1,200,000 ms) is not unique and leaves the timestamp unchanged, so the window counts
        // from the last unique view.
        boolean unique;
        String timestamp = PreferencesManager.storeViewed(pid + "", store.StoreID);
        if (TextUtils.isEmpty(timestamp)) {
            PreferencesManager.addStoreViewed(pid + "", store.StoreID);
            unique = true;
        } else {
            // a visit to the same store counts as unique again after 30 minutes
            if (System.currentTimeMillis() - Long.parseLong(timestamp) > 1800000L) {
                unique = true;
                PreferencesManager.updateTimestampForViewedStore(pid + "", store.StoreID);
            } else {
                unique = false;
            }
        }
        url = store.url;
        getPreferences().storeId().put(store.StoreID);
        getPreferences().pid().put(pid + "");
        // The rank is stored one higher than received, so a sRank of 0 is saved as 1.
        getPreferences().srank().put(sRank + 1);
        getPreferences().slug().put(slug);
        getPreferences().pslug().put(slug);
        getPreferences().unique().put(unique ? 1 : 0);
        getPreferences().CPCChargeFeatured().put("0.2");
        getPreferences().ref().put("");
        showLoader();
        // The store id and pid are read back from the preferences written just above, so this
        // request depends on those puts having run first.
        apiCall = getApi().goToStore(getPreferences().storeId().get(), getPreferences().pid().get(), getDeviceId_2(), url, getEncryptedTimestamp(), getToken(), null);
        startApiCall(goToStoreCallback);
    }

    private final Callback<String> goToStoreCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                hideLoader();
                StoreResponse storeResponse = ResponseParser.parseStoreResponse(response.body());
                // Only a parsed status of 200 saves the three URLs and calls gotoStore, and they
                // are written before that call. Any other status leaves the screen as it is, with
                // the loader already hidden.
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
}
