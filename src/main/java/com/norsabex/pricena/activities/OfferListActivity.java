/*
 * Loads the store offers from the API the first time the screen starts and shows them in a
 * RecyclerView, reusing the parsed list on later starts. onStart clears the saved filters and
 * enqueues the offers call with callback, and the callback parses the response body and hands the
 * list to the adapter. onResume also passes a country and language offers path to startRequest.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StoreOffersAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.StoreOffer;

import java.util.ArrayList;

import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint({"Registered"})
public class OfferListActivity extends BaseActivity {
    ArrayList<StoreOffer> offers;
    RecyclerView recyclerView;
    Toolbar toolbar;

    private void showOffers() {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(new StoreOffersAdapter(this.offers));
    }

    // Builds a path such as "us/en/offers", adding "?ref=push" when the screen was opened from a
    // push, then clears the push flag so that only this request carries it.
    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder sb = new StringBuilder();
        sb.append(settings().getCountryCode());
        sb.append('/');
        sb.append(settings().getLanguageCode());
        sb.append("/offers");
        sb.append(settings().isFromPush() ? "?ref=push" : "");
        startRequest(sb.toString());
        settings().setFromPush(Boolean.valueOf(false).booleanValue());
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.toolbar.setTitle((int) R.string.offers);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.toolbar.setNavigationOnClickListener(view -> finish());
        PricenaApplication.saveFilters((FiltersResponse) null);
        // offers outlives a stop and restart of this instance, so the request is made only while
        // nothing has been loaded yet.
        if (this.offers == null) {
            showLoading();
            this.offersCall = getApi().getOffers(getProductSlug(), getRegionCode());
            enqueueCall(this.callback);
            return;
        }
        showOffers();
    }

    // Created with the instance, so it exists before onStart enqueues it. A response that is not
    // successful goes to handleError with its status code.
    private final Callback<String> callback = new Callback<String>() {
        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
            OfferListActivity.this.handleFailure(throwable, this);
        }

        @Override
        public void onResponse(retrofit2.Call<String> call, Response<String> response) {
            OfferListActivity.this.hideLoading();
            if (response.isSuccessful()) {
                OfferListActivity.this.offers = ApiResponseParser.parseStoreOffers((String) response.body());
                OfferListActivity.this.showOffers();
                return;
            }
            OfferListActivity.this.handleError(response.code(), this);
        }
    };
}
