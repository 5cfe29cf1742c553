/*
 * Shows store offers for a search context and records clicks that lead to a store. onStart loads
 * the offers once through getStoresOptions, or reuses the cached stores list, and shows them in an
 * OfferAdapter. onStoreClick decides whether the click counts as unique, writes the tracking
 * values into prefs, fires the tracking event and then calls the go-to-store endpoint.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.OfferAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.listeners.AlertListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class StoreOptionsActivity2 extends BaseActivity implements AlertListener {

    Toolbar toolbar;

    RecyclerView storeList;

    ArrayList<OnlineStore> stores;

    String productSlug;

    String sortType;

    int priceFrom;

    int priceTo;

    String regionCode;

    String searchTerm;

    String categoryId;

    String storeSlug;

    void navigateBack() {
        onBackPressed();
    }


    @Override
    public void onStoreClick(String name, long storeId, String productUrl, String productSlug) {
        // LocalDataStore keeps the last click time per store and region. No entry means a first
        // click, which is recorded and counted as unique.
        String lastClickTime = LocalDataStore.getTripleValue(String.valueOf(storeId), regionCode);
        boolean isProduct = false;
        if (TextUtils.isEmpty(lastClickTime)) {
            LocalDataStore.addTripleValue(String.valueOf(storeId), regionCode);
            isProduct = true;
        } else {
            long lastClickMilis = Long.parseLong(lastClickTime);
            long dif = System.currentTimeMillis() - lastClickMilis;
            // The window is 30 minutes, or 1,800,000 ms. A click 40 minutes (2,400,000 ms) after
            // the stored one refreshes the time and is unique. A click after 10 minutes is not
            // unique and leaves the stored time unchanged.
            if (dif > 30L * 60L * 1000L) {
                LocalDataStore.updateTripleValue(String.valueOf(storeId), regionCode);
                isProduct = true;
            }
        }
        getPrefs().setTrackRegion(regionCode);
        getPrefs().setTrackStoreId(String.valueOf(storeId));
        getPrefs().setTrackPriceTo(Integer.valueOf(priceTo));
        getPrefs().setTrackPriceFrom(Integer.valueOf(priceFrom));
        // The label and the product slug use the productSlug field, while setTrackItem below uses
        // the parameter of the same name.
        getPrefs().setTrackLabel(this.productSlug + "-" + storeId);
        getPrefs().setTrackProductSlug(this.productSlug);
        getPrefs().setTrackUniqueClick(Integer.valueOf(isProduct ? 1 : 0));
        getPrefs().setTrackItem(productSlug);
        getPrefs().setTrackExtra("");
        showProgress();
        // The tracking event reads back the params just written to prefs, so the setters above
        // must run first.
        trackEvent(getPrefs().getTrackParams());
        currentCall = getApi().goToStore(regionCode, String.valueOf(storeId), getUserId(), storeSlug, getCountry(), getLanguage(), "");
        enqueue(goToStoreCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.store_options));
        setSupportActionBar(toolbar);

        if (s() != null) {
            s().d(true);
            s().e(true);
        }

        storeList.setLayoutManager(new LinearLayoutManager(this));
        toolbar.setNavigationOnClickListener(v -> StoreOptionsActivity2.this.finish());
        if (stores == null) {
            // The trailing null and 4 arguments are fixed, and the request runs only while stores
            // is null.
            currentCall = getApi().getStoresOptions(regionCode, categoryId, searchTerm,
                    getLanguage(), getCountry(), sortType, null, 4);
            enqueue(storesCallback);
        } else {
            storeList.setAdapter(new OfferAdapter(stores, sortType));
        }
        // Replaces the finish listener set above, so the navigation button goes through
        // navigateBack and onBackPressed.
        toolbar.setNavigationOnClickListener(v -> navigateBack());
    }

    private final Callback<String> storesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                hideProgress();
                // Each success builds a new list, so the cached stores that onStart reuses hold
                // the latest response.
                stores = new ArrayList<>();
                stores.addAll(ApiResponseParser.parseStores(response.body()));
                storeList.setAdapter(new OfferAdapter(stores, sortType));
            } else {
                handleError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
}
