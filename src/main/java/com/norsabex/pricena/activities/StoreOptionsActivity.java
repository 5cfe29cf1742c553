/*
 * Lists international store offers for a product. When one is chosen, it records click details in
 * settings and sends a go-to-store request handled by goToStoreCallback. A click counts as first
 * when no earlier click is stored for that product and store pair, or when the stored click is
 * more than 30 minutes old. In that case the stored timestamp is added or refreshed.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StoreOffersAdapter2;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.listeners.OfferClickListener;

import java.util.ArrayList;

@SuppressLint("Registered")
public class StoreOptionsActivity extends BaseActivity implements  OfferClickListener {

    Toolbar toolbar;

    RecyclerView recyclerView;

    ArrayList<InternationalStore> stores;

    String categoryName;

    long productId;

    String storeUrl;


    public void goBack() {
        onBackPressed();
    }

    @Override
    public void onStoreSelected(InternationalStore store, int position, String button) {
        // The stored click time is looked up by product id as a string plus store id. An empty
        // result means there was no earlier click.
        String timestamp = LocalDataStore.getStoreClick(String.valueOf(productId), store.StoreID);
        boolean firstClick;

        if (TextUtils.isEmpty(timestamp)) {
            //first click
            firstClick = true;
            LocalDataStore.addStoreClick(String.valueOf(productId), store.StoreID);
        } else {
            //recent click
            long millis = System.currentTimeMillis() - Long.parseLong(timestamp);
            // 1,800,000 ms is 30 minutes. A click stored 10 minutes earlier gives 600,000, so it
            // is not a first click and the timestamp is kept. One stored 45 minutes earlier counts
            // as first and is refreshed. A stored value that is not a number makes parseLong
            // throw.
            boolean after30Mins = (millis > 1800000);

            firstClick = after30Mins;
            if (after30Mins) {
                LocalDataStore.updateStoreClick(String.valueOf(productId), store.StoreID);
            }
        }

        storeUrl = store.url;
        getSettings().setStoreId(store.StoreID);

        getSettings().setProductId(String.valueOf(productId));
        // The position is stored 1-based, so the top row is recorded as 1.
        getSettings().setPosition(Integer.valueOf(position+1));
        getSettings().setPageName(categoryName);
        getSettings().setCategoryName(categoryName);
        getSettings().setFirstClick(firstClick ? 1 : 0);
        getSettings().setSourceAmendment("0.2");

        getSettings().setButton(button);

        showProgress();

        trackCategory(categoryName);

        // Builds the request from the store and product ids just written to settings.
        call = getApi().goToStore(getSettings().getStoreId(), getSettings().getProductId(), getSessionToken(), storeUrl, getCountryCode(), getLanguageCode(), "");
        enqueue(goToStoreCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.store_options));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().d(true);
            getSupportActionBar().e(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter over the stores list is set on every onStart.
        recyclerView.setAdapter(new StoreOffersAdapter2(stores));
    }

}
