/*
 * Shows what the server returns for one barcode: a single product, a list of products and a
 * combined response, all fed into one BarcodeProductsAdapter. When no product is set, setupView
 * starts three requests that run one after another, because each callback parses its body, updates
 * the adapter and only then enqueues the next; an error stops the chain there. After each update
 * the list scrolls back toward its earlier position. The barcode also drives a web search, a
 * report email subject and screen tracking.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.adapters.BarcodeProductsAdapter;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class BarcodeProductsActivity extends BaseActivity {
    String barcode;
    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * Data for the adapter's three parts; setupView passes whatever is already set, and a non-null
     * product means no request is sent at all.
     */
    Product product;
    BarcodeProductsResponse barcodeProductsResponse;
    ArrayList<Product> products;

    BarcodeProductsAdapter adapter;

    void goBack() {
        onBackPressed();
    }

    void setupView() {
        toolbar.setTitle(barcode);
        setSupportActionBar(toolbar);
        if (s() != null)
            s().d(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollContainer(true);

        recyclerView.setLayoutAnimation(null);
        // Prevent change animation
        recyclerView.setItemAnimator(null);

        // The adapter is built only once and seeded with the current fields, so a repeated
        // setupView keeps the same adapter and its data.
        if (adapter == null) {
            adapter = new BarcodeProductsAdapter();
            adapter.setSelectedProduct(product);
            adapter.setResponse(barcodeProductsResponse);
            adapter.setInternationalProducts(products);
            recyclerView.setAdapter(adapter);
        }

        // First request of the chain; the later ones are enqueued from the callbacks, so
        // currentCall holds one request at a time.
        if (product == null) {
            currentCall = getApi().getBarcodeLocalProduct(barcode, getSessionToken(), getLanguageCode());
            enqueue(internationalCallback);
        }
    }

    /**
     * Scrolls to the given position with a fresh RecyclerView.State; each callback reads the
     * position from H() before updating the adapter and passes it here afterwards.
     */
    private void restoreScroll(int lastPosition) {
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), lastPosition);
    }

    /**
     * Step one: the body of getBarcodeLocalProduct is read as a single Product, then
     * getInternationalBarcodeProducts is requested with localCallback.
     */
    private final Callback<String> internationalCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                try {
                    product = new Gson().fromJson(response.a(), Product.class);
                } catch (JsonSyntaxException ex) {
                    // Unparsable JSON falls back to an empty Product, so the adapter still gets a
                    // non-null product and the chain goes on.
                    product = new Product();
                }

                if (adapter != null) {
                    int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).H();
                    adapter.setSelectedProduct(product);
                    restoreScroll(lastPosition);
                }

                currentCall = getApi().getInternationalBarcodeProducts(barcode, getSessionToken(), getLanguageCode());
                enqueue(localCallback);
            } else
                handleErrorBody(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Step two: the body is read as a list of Product into products, then getLocalBarcodeProducts
     * is requested with barcodeCallback.
     */
    private final Callback<String> localCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                // The anonymous TypeToken subclass carries the generic ArrayList<Product> type,
                // which a plain class literal cannot express.
                products = new Gson().fromJson(response.a(), new TypeToken<ArrayList<Product>>(){}.b());

                if (adapter != null) {
                    int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).H();
                    adapter.setInternationalProducts(products);
                    restoreScroll(lastPosition);
                }

                currentCall = getApi().getLocalBarcodeProducts(barcode, getSessionToken(), getLanguageCode());
                enqueue(barcodeCallback);
            } else
                handleErrorBody(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Last step: fills barcodeProductsResponse and enqueues nothing further.
     */
    private final Callback<String> barcodeCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                barcodeProductsResponse = new Gson().fromJson(response.a(), BarcodeProductsResponse.class);

                if (adapter != null) {
                    int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).H();
                    adapter.setResponse(barcodeProductsResponse);
                    restoreScroll(lastPosition);
                }
            } else
                handleErrorBody(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Puts the barcode in as the q parameter, e.g. barcode 12345 gives q=12345, and opens the
     * result through openUri; Locale.ENGLISH keeps the formatting locale-independent.
     */
    public void openGoogleSearch() {
        openUri(Uri.parse(String.format(Locale.ENGLISH, "https://google.com/search?q=%s", barcode)));
    }

    public void sendReportEmail() {
        ConfigSettings config = LocalDataStore.getSelectedConfig();
        // An Arabic locale picks country_ar, otherwise country; e.g. barcode 12345 yields the
        // subject "Android - Barcode 12345 - " followed by that name.
        String country = LocaleUtils.isArabic() ? config.country_ar : config.country;
        String subject = String.format("Android - Barcode %s - %s", barcode, country);
        sendEmail(subject,"info@store.example", null);
    }

    @Override
    protected void onResume() {
        // After the base resume, records a path such as baseUrl/en/BarcodeSearch/12345; skipped
        // when barcode is null or empty.
        super.onResume();
        // Tracking
        if (!TextUtils.isEmpty(barcode))
            trackScreen(getAppSettings().getBaseUrl() + "/" + getAppSettings().getLanguageCode() + "/BarcodeSearch/" + barcode);
    }
}
