/*
 * Shows a list of store offers. onStart sets up the toolbar, clears the saved filters and fetches
 * the offers once. Later starts reuse the cached offers through setData. onResume logs the page
 * path and then clears the openingPush flag, so only the first view after opening from a push
 * notification is tagged with ?ref=push.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StoreOffersAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.StoreOffer;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_offers)
public class OffersActivity extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;

    /**
     * Null until a fetch succeeds. A failed fetch leaves it null, so the next onStart tries again.
     */
    ArrayList<StoreOffer> offers;

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(R.string.offers);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> finish());

        // Runs on every start, before the offers are shown.
        PricenaApplication.saveCurrentFilters(null);

        if (offers == null) {
            showLoader();
            apiCall = getApi().getOffers(getEncryptedTimestamp(), getToken());
            startApiCall(offersCallback);
        } else {
            setData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: country "ae", locale "en" and an opening push give "ae/en/offers?ref=push".
        logStringToGA(
                getPreferences().countryCode().get()
                        + '/'
                        + getPreferences().appLocale().get()
                        + "/offers"
                        + (getPreferences().openingPush().get() ? "?ref=push" : "")
        );

        getPreferences().openingPush().put(false);
    }

    private void setData() {
        // Creates a new layout manager and adapter on each call, which both the first fetch and
        // every later start rely on.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StoreOffersAdapter(offers));
    }

    private final retrofit2.Callback<String> offersCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();

            if (response.isSuccessful()) {
                // The parsed list is cached in offers, so later starts call setData without a new
                // request.
                offers = ResponseParser.parseStoreOffers(response.body());
                setData();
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
