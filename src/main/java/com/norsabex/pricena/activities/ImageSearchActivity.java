/*
 * Uploads a photo stored in the app cache directory under imageFileName to a vision search
 * endpoint and lists matching products beneath the photo. setupScreen configures the list, decodes
 * the cached image and starts a multipart upload. It then creates the adapter with the image and
 * no products. visionCallback later parses the JSON body into a BarcodeProductsResponse and hands
 * it to the adapter while keeping the scroll position. If the file is missing the screen finishes.
 * The screen also offers a feedback email and logs a screen path on each resume.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.ImageSearchAdapter;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class ImageSearchActivity extends BaseActivity {

    /**
     * Name of the file that setupScreen reads from the cache directory. It is public and static,
     * so it can be used without an instance.
     */
    public static String imageFileName = "image-scan.jpg";

    Toolbar toolbar;

    RecyclerView recyclerView;

    ImageSearchAdapter resultsAdapter;
    Bitmap bitmap;
    BarcodeProductsResponse barcodeResponse;

    private void scrollToPosition(int position) {
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
    }

    private final Callback<String> visionCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(response.isSuccessful()) {
                barcodeResponse = new Gson().fromJson(response.body(), BarcodeProductsResponse.class);

                if(resultsAdapter != null) {
                    // Records the first visible position before setProducts replaces the data,
                    // then scrolls back to it so the list stays where the user was. If the adapter
                    // is still null, the response is only stored.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    resultsAdapter.setProducts(barcodeResponse);
                    scrollToPosition(position);
                }
            }

            else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    void goBack() {
        onBackPressed();
    }

    void setupScreen() {
        toolbar.setTitle(getString(R.string.image_search));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setScrollContainer(true);
        // With layout and item animations off, replacing the products does not animate rows.
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemAnimator(null);

        File dir = getBaseContext().getCacheDir();
        File file = new File(dir, imageFileName);
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so bitmap may be
        // null here.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        if(file.exists()) {
            // Sends the file as a multipart part named image with a JPEG media type, together with
            // the encrypted timestamp and token.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            apiCall = getApi().getVisionResponse(body, getEncryptedTimestamp(), getToken());
            startApiCall(visionCallback);
        }

        else {
            // finish() does not return early, so the adapter below is still created before the
            // activity closes.
            finish();
        }

        // The adapter is created only once. It starts with the search image and null products
        // until the vision response arrives.
        if(resultsAdapter == null) {
            resultsAdapter = new ImageSearchAdapter();
            resultsAdapter.setSearchImage(bitmap);
            resultsAdapter.setProducts(null);
            recyclerView.setAdapter(resultsAdapter);
        }
    }

    public void sendFeedback() {
        ConfigSettings config = PreferencesManager.getCurrentCountryConfigs();
        // The subject ends with the configured country name, in Arabic when the layout is
        // right-to-left and in the default field otherwise.
        sendEmail(String.format("Android - Search by image - %s", SystemHelpers.isRTL() ? config.country_ar : config.country), "info@mail.example", null);
    }

    public void sendEmail(String subject, String emailAddress, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Checks that some app can handle the intent before launching it, and shows a toast when
        // none can.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        } else {
            Toast.makeText(this, getString(R.string.there_is_no_email_client), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen path built as country code, app locale, then ImageSearch.
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/ImageSearch");
    }

}
