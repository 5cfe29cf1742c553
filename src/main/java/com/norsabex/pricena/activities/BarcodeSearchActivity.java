/*
 * Shows search results for one barcode received as an extra, which also becomes the toolbar title.
 * On first setup it fetches three results in a fixed chain: a single local product, then
 * international products, then local product listings. Each callback stores its result, hands it
 * to the adapter while keeping the scroll position, and then starts the next request. An error at
 * any step goes to `handleApiError` and ends the chain. It also offers a web search for the
 * barcode and a prefilled feedback email.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.BarcodeSearchAdapter;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EActivity(R.layout.activity_barcode_search)
@SuppressLint("Registered")
public class BarcodeSearchActivity extends BaseActivity {

    @Extra String barcode;
    @ViewById Toolbar toolbar;
    @ViewById RecyclerView list;
    /**
     * The three result fields stay null until their response arrives and are handed to the adapter
     * as they are filled.
     */
    Product barcodeProduct;
    BarcodeProductsResponse barcodeProductsResponse;
    ArrayList<Product> internationalProducts;
    BarcodeSearchAdapter barcodeSearchAdapter;

    @AfterViews void init() {
        toolbar.setTitle(barcode);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setScrollContainer(true);
        list.setLayoutAnimation(null);
        list.setItemAnimator(null);

        // The adapter is created only once, and the current results are passed to it even while
        // still null.
        if (barcodeSearchAdapter == null) {
            barcodeSearchAdapter = new BarcodeSearchAdapter();
            barcodeSearchAdapter.setBarcodeProduct(barcodeProduct);
            barcodeSearchAdapter.setLocalProducts(barcodeProductsResponse);
            barcodeSearchAdapter.setInternationalProducts(internationalProducts);
            list.setAdapter(barcodeSearchAdapter);
        }

        // The request chain starts only when the single product has not been fetched yet.
        if (barcodeProduct == null) {
            // `apiCall` is reassigned at each step, so it always holds the request currently in
            // flight.
            apiCall = getApi().getBarcodeLocalProduct(barcode, getEncryptedTimestamp(), getToken());
            startApiCall(localBarcodeCallback);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Logs a path shaped like `<country>/<locale>/BarcodeSearch/<barcode>`, and only when a
        // barcode is present.
        if (!TextUtils.isEmpty(barcode)) {
            logStringToGA(getPreferences().countryCode().get() + '/'
                    + getPreferences().appLocale().get()
                    + "/BarcodeSearch/" + barcode);
        }
    }

    /**
     * Handles the first step. A body that fails to parse becomes an empty `Product`, so the
     * adapter gets a non-null value and the chain still continues.
     */
    private final retrofit2.Callback<String> localBarcodeCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                try {
                    barcodeProduct = new Gson().fromJson(response.body(), Product.class);
                } catch (JsonSyntaxException e) {
                    barcodeProduct = new Product();
                }
                if (barcodeSearchAdapter != null) {
                    // Notes the first visible row before updating the adapter, then scrolls back
                    // to it so the new content does not shift the view.
                    int index = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
                    barcodeSearchAdapter.setBarcodeProduct(barcodeProduct);
                    scrollListToPosition(index);
                }
                // Starts the second step only after the first one succeeds.
                apiCall = getApi().getInternationalBarcodeProducts(barcode, getEncryptedTimestamp(), getToken());
                startApiCall(internationalProductsCallback);
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final retrofit2.Callback<String> internationalProductsCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // Uses a TypeToken so Gson can build an `ArrayList<Product>` despite generic type
                // erasure.
                internationalProducts = new Gson().fromJson(response.body(), new TypeToken<ArrayList<Product>>() {
                }.getType());
                if (barcodeSearchAdapter != null) {
                    int index = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
                    barcodeSearchAdapter.setInternationalProducts(internationalProducts);
                    scrollListToPosition(index);
                }
                // Starts the last step.
                apiCall = getApi().getLocalBarcodeProducts(barcode, getEncryptedTimestamp(), getToken());
                startApiCall(localProductsCallback);
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
    private final retrofit2.Callback<String> localProductsCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // Final step: stores the local listings and starts no further request.
                barcodeProductsResponse = new Gson().fromJson(response.body(), BarcodeProductsResponse.class);
                if (barcodeSearchAdapter != null) {
                    int index = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
                    barcodeSearchAdapter.setLocalProducts(barcodeProductsResponse);
                    scrollListToPosition(index);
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

    private void scrollListToPosition(int index) {
        // A fresh RecyclerView.State is passed because only the target position matters for the
        // smooth scroll.
        list.getLayoutManager().smoothScrollToPosition(list, new RecyclerView.State(), index);
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        onBackPressed();
    }

    public void searchBarcode() {
        // Escapes the barcode with `Uri.encode` and formats with `Locale.ENGLISH`, so characters
        // such as spaces are safe in the query.
        Uri uri = Uri.parse(String.format(Locale.ENGLISH, "https://google.com/search?q=%s", Uri.encode(barcode)));
        openUrlInternal(uri);
    }

    public void sendFeedback() {
        final ConfigSettings configSettings = PreferencesManager.getCurrentCountryConfigs();
        // Uses the Arabic country name when the layout is right-to-left, otherwise the default
        // name. Both are taken from the current country's config.
        String country = SystemHelpers.isRTL() ? configSettings.country_ar : configSettings.country;
        // The subject combines the barcode and the country, for example `Android - Barcode 123 -
        // <country>`.
        sendEmail(String.format("Android - Barcode %s - %s", barcode, country), "feedback@shop.example", null);
    }

}
