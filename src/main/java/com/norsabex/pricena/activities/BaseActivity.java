/*
 * Shared base for the app's activities. It builds Retrofit string calls from the app-wide API and
 * stored preferences, sends them through startApiCall, and turns failures into dialogs or a retry
 * snackbar. startApiCall needs apiCall set first: it enqueues a clone, keeps the clone in
 * pendingCalls so onDestroy can cancel it, and remembers the callback so the snackbar's retry can
 * resend apiCall. Store visits (gotoStore) and dialed numbers (makePhoneCall) are logged this way
 * before the store URL opens in a custom tab or the dialer opens. It also holds one progress HUD
 * reference and the latest MaterialDialog, keeps a search history of up to eight keywords, and
 * wraps the base context with the current app locale.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StorePhonesAdapter;
import com.norsabex.pricena.api.PricenaApi;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.OfflineStore;
import com.norsabex.pricena.db.TinyDB;
import com.norsabex.pricena.helpers.CustomTabsHelper;
import com.norsabex.pricena.helpers.EncryptionHelpers;
import com.norsabex.pricena.helpers.LocaleUtils;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.properties.AppSettings_;
import com.norsabex.pricena.utils.FontManager;
import com.norsabex.pricena.utils.MyContextWrapper;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.SpinView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.UUID;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity
public class BaseActivity extends AppCompatActivity {
    /**
     * Request template for startApiCall, which only enqueues clones of it, so the same request can
     * be cloned again when the user taps retry.
     */
    protected retrofit2.Call<String> apiCall;
    /**
     * The dialog built by the most recent show method; onPause dismisses it if it is showing.
     */
    protected MaterialDialog materialDialog;
    /**
     * Saved and restored with the instance state through AndroidAnnotations, as is rate below.
     */
    @InstanceState
    protected int like;
    @InstanceState
    protected int rate;
    /**
     * The callback from the most recent startApiCall; the snackbar's retry action reuses it.
     */
    private Callback<String> apiCallBack;
    /**
     * Each clone enqueued by startApiCall is added here and removed only by the clear in
     * onDestroy.
     */
    private final ArrayList<Call<String>> pendingCalls = new ArrayList<>();
    /**
     * Set in onDestroy; handleApiError(Throwable) checks it so that no snackbar is built for a
     * destroyed activity.
     */
    private boolean destroyed;
    private KProgressHUD progressDialog;
    /**
     * Handles the validate request sent by gotoStore. A 2xx response logs a purchase event and
     * opens the stored target URL; any other status goes to handleApiError.
     */
    protected final Callback<String> validateClickCallback = new Callback<String>() {

        @Override
        public void onResponse(final retrofit2.Call<String> call, final Response<String> response) {
            if (response.isSuccessful()) {
                logPurchasedEvent();
                // targetUrl is read when the response arrives, not when the request was built.
                final Uri desiredUrl = Uri.parse(getPreferences().targetUrl().get());
                openUrlInternal(desiredUrl);
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(final retrofit2.Call<String> call, final Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Runs LocaleUtils.updateConfig before any lifecycle callback.
     */
    public BaseActivity() {
        LocaleUtils.updateConfig(this);
    }

    /**
     * Writes empty strings over the stored user name, the three cookies and the notification
     * email.
     */
    void logout() {
        getPreferences().userName().put("");
        getPreferences().sessionCookie().put("");
        getPreferences().idCookie().put("");
        getPreferences().cfduidCookie().put("");
        getPreferences().notificationEmail().put("");
    }

    public void logStringToGA(String screen) {
        PricenaApplication application = (PricenaApplication) getApplication();
        application.logStringToGA(screen, this);
    }

    /**
     * Maps HTTP status codes to the UI. 403 shows a dialog whose OK finishes the activity, while
     * 400 and 500 show a generic message. For any other code, such as 404, only the loader is
     * hidden.
     */
    public void handleApiError(int statusCode, Callback<String> callback) {
        hideLoader();
        if (statusCode == 403) {
            handleError403();
        }
        if (statusCode == 400) {
            showInfoDialog("Internal server error");
            return;
        }

        if (statusCode == 500) {
            showInfoDialog("Internal server error");
            return;
        }
    }

    /**
     * Chooses the message from the exception type: SocketTimeoutException gives
     * connection_timeout, ConnectException gives unable_to_process_request, and anything else
     * gives no_internet_connection. The snackbar stays up until it is dismissed. Its retry action
     * resends apiCall with apiCallBack.
     */
    public void handleApiError(Throwable t, Callback<String> callback) {
        hideLoader();
        // hideLoader still runs before this check.
        if (destroyed) {
            return;
        }

        String message = getString(R.string.no_internet_connection);
        if (t instanceof SocketTimeoutException) {
            message = getString(R.string.connection_timeout);
        }
        if (t instanceof ConnectException) {
            message = getString(R.string.unable_to_process_request);
        }
        final BaseActivity activity = this;
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, view -> activity.startApiCall(activity.apiCallBack));
        // The design library's snackbar_action and snackbar_text ids find the snackbar's inner
        // views so that their colour and font can be set.
        TextView actionTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        actionTextView.setTextColor(ContextCompat.getColor(this, R.color.orange_ffcf01));
        FontManager.get(this).set(actionTextView, "ProximaRegular.otf");

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        FontManager.get(this).set(textView, "ProximaRegular.otf");
        snackbar.show();
    }

    /**
     * Hides the loader, then shows a dialog that cannot be cancelled; its only button finishes the
     * activity.
     */
    void handleError403() {
        hideLoader();
        final String errorMessage = getString(R.string.unable_to_process_request);
        showInfoDialogAndFinish(getString(R.string.error), errorMessage);
    }

    public AppSettings_ getPreferences() {
        return PricenaApplication.getPreferences();
    }

    /**
     * apiCall must be non-null, or clone throws a NullPointerException. A clone is sent because a
     * Retrofit Call can run only once, which keeps apiCall usable for later retries.
     */
    protected void startApiCall(Callback<String> callback) {
        apiCallBack = callback;
        Call<String> pending = apiCall.clone();
        pendingCalls.add(pending);
        pending.enqueue(apiCallBack);
    }

    /**
     * Reads the autocomplete.js asset one byte at a time and runs its buildSearchQuery function
     * with the keyword in a JsEvaluator. The result goes to the callback. Any exception, such as a
     * missing asset, makes the callback receive an empty string instead.
     */
    void getAutocompleteJson(String keyword, JsCallback callback) {
        try {
            InputStream is = getAssets().open("autocomplete.js");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int nextByte = is.read();
            while (nextByte != -1) {
                os.write(nextByte);
                nextByte = is.read();
            }
            is.close();
            // toString decodes the bytes with the platform default charset.
            String jsCode = os.toString();
            JsEvaluator jsEvaluator = new JsEvaluator(this);
            jsEvaluator.callFunction(jsCode, callback, "buildSearchQuery", keyword);
        } catch (Exception e) {
            callback.onResult("");
        }
    }

    /**
     * Both phone fields are added as they are, even when empty, so the list always has two
     * entries.
     */
    public void showStorePhonesList(final OfflineStore offlineStore) {
        final ArrayList<String> phoneNumbersList = new ArrayList<>();
        phoneNumbersList.add(offlineStore.PhoneNumber1);
        phoneNumbersList.add(offlineStore.PhoneNumber2);
        StorePhonesAdapter storePhonesAdapter = new StorePhonesAdapter(phoneNumbersList);
        materialDialog = new MaterialDialog.Builder(this)
                .adapter(storePhonesAdapter, new LinearLayoutManager(this))
                .build();
        if (!isFinishing()) {
            materialDialog.show();
        }
    }

    /**
     * Sends a validate request built entirely from store and product values that must already be
     * saved in preferences, plus the device id, an encrypted timestamp and the token.
     * validateClickCallback handles the reply.
     */
    void gotoStore() {
        apiCall = getApi().validate(
                getPreferences().storeId().get(),
                getPreferences().pid().get(),
                getPreferences().srank().get().intValue(),
                getPreferences().snum().get().intValue(),
                getPreferences().targetUrl().get(),
                getDeviceId_2(),
                getPreferences().pslug().get(),
                getPreferences().isStoreFeatured().get().intValue(),
                getPreferences().unique().get().intValue(),
                4,
                getEncryptedTimestamp(),
                getToken(),
                getPreferences().ref().get()
        );
        startApiCall(validateClickCallback);
    }

    /**
     * Logs one purchased item with the featured CPC charge as its amount in USD. An empty or
     * "0.00" charge is replaced by 0.2, so "" gives 0.2 and "1.50" gives 1.50. A value that is not
     * a number makes parseDouble throw NumberFormatException.
     */
    public void logPurchasedEvent() {
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product_purchased");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, getPreferences().pid().get());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        String CPCChargeString = getPreferences().CPCChargeFeatured().get();
        if (TextUtils.isEmpty(CPCChargeString) || CPCChargeString.equals("0.00")) {
            CPCChargeString = "0.2";
        }
        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(CPCChargeString)), Currency.getInstance("USD"), parameters);
    }

    /**
     * Passes the number straight to makePhoneCall. ACTION_DIAL only fills in the dialer and does
     * not place the call.
     */
    public void handlePhoneCallPermission(String phoneNumber) {
        makePhoneCall(phoneNumber);
    }

    /**
     * Wraps the incoming context with the current app locale so that resources resolve in the
     * app's chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        java.util.Locale localeString = SystemHelpers.getCurrentAppLocale();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, localeString));
    }

    /**
     * Whole seconds since the epoch, encoded by EncryptionHelpers. For example, 5999 ms becomes
     * "5" before encoding.
     */
    public String getEncryptedTimestamp() {
        final long timestamp = System.currentTimeMillis() / 1000;
        final String tsString = String.valueOf(timestamp);
        return EncryptionHelpers.generateEncodedString(tsString);
    }

    protected PricenaApi getApi() {
        return PricenaApplication.getApi();
    }

    /**
     * Hides any previous HUD first, then builds a new spinner that cannot be cancelled and has no
     * dimming. It is shown only while the activity is not finishing.
     */
    protected void showLoader() {
        hideLoader();
        progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.loader_color))
                .setDimAmount(0)
                .setCustomView(new SpinView(this));
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing while the activity is finishing, so the reference is kept in that case.
     */
    public void hideLoader() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Relies on showLoader having assigned progressDialog.
     */
    void showLoaderWithTitle(String loaderTitle) {
        showLoader();
        progressDialog.setLabel(loaderTitle);
    }

    public String getToken() {
        return getPreferences().token().get();
    }

    /**
     * Lets callers replace the request template and send a clone of it at once.
     */
    public void setApiCall(Call<String> apiCall, Callback<String> apiCb) {
        this.apiCall = apiCall;
        startApiCall(apiCb);
    }

    /**
     * Unless the subject is empty or contains "- Barcode", it is replaced with "<country>
     * <app_feedback>". country_ar is used when the locale is "ar". For example, "Hi" becomes the
     * country name followed by the feedback string. The chooser opens only if some activity
     * resolves the mailto intent; otherwise a toast is shown.
     */
    public void sendEmail(String subject, String recipients, String message) {
        if (!TextUtils.isEmpty(subject) && !subject.contains("- Barcode")) {
            ConfigSettings configSettings = PreferencesManager.getCurrentCountryConfigs();
            subject = String.format(
                    "%s %s",
                    getPreferences().appLocale().get().equals("ar") ? configSettings.country_ar : configSettings.country,
                    getString(R.string.app_feedback)
            );
        }
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("message/rfc822");
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{recipients});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        if (email.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(email, getString(R.string.send_email)));
        } else {
            Toast.makeText(this, getString(R.string.there_is_no_email_client), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If call data is stored, it logs the call before opening the dialer. The data must be a comma
     * list of at least three parts, or the indexing throws ArrayIndexOutOfBoundsException.
     * logPhoneCallCallback clears the stored data on success or failure.
     */
    public void makePhoneCall(String phoneNumberTo) {
        final String phoneCallData = getPreferences().phoneCallData().getOr("");
        if (!phoneCallData.isEmpty()) {
            String[] params = getPreferences().phoneCallData().get().split(",");
            this.apiCall = getApi().logPhoneCall(params[0], params[1], params[2], getDeviceId_2(), 4, getEncryptedTimestamp(), getToken());
            startApiCall(logPhoneCallCallback);
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumberTo));
        startActivity(intent);
    }

    /**
     * Only the OK button closes this dialog, and pressing it finishes the activity.
     */
    protected void showInfoDialogAndFinish(String title, String message) {
        final BaseActivity activity = this;
        materialDialog = new MaterialDialog.Builder(this)
                .content(message)
                .contentColorRes(R.color.black_000000)
                .positiveText(android.R.string.ok)
                .cancelable(false)
                .positiveColorRes(R.color.blue_136e9e)
                .onPositive((dialog, which) -> activity.finish())
                .build();
        if (!TextUtils.isEmpty(title)) {
            materialDialog.setTitle(title);
        }
        if (!isFinishing()) {
            materialDialog.show();
        }
    }

    /**
     * The title is optional, and the given callback runs when OK is pressed.
     */
    protected void showInfoDialog(String title, String message, MaterialDialog.SingleButtonCallback callback) {
        materialDialog = new MaterialDialog.Builder(this)
                .content(message)
                .contentColorRes(R.color.gray_626365)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.green_6ebd44)
                .onPositive(callback)
                .build();
        if (!TextUtils.isEmpty(title)) {
            materialDialog.setTitle(title);
        }
        if (!isFinishing()) {
            materialDialog.show();
        }
    }

    /**
     * Builds a dialog with no title and with no action on OK beyond closing it.
     */
    protected void showInfoDialog(String message) {
        materialDialog = new MaterialDialog.Builder(this)
                .content(message)
                .contentColorRes(R.color.gray_626365)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.green_6ebd44)
                .build();
        if (!isFinishing()) {
            materialDialog.show();
        }
    }

    /**
     * Hides the keyboard only when some view has focus, because that view's window token is
     * needed.
     */
    void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored call and every clone enqueued by startApiCall are cancelled here.
        destroyed = true;
        // Only an executed call is cancelled here.
        if (apiCall != null && apiCall.isExecuted()) {
            apiCall.cancel();
        }
        for (Call<String> pending : pendingCalls) {
            pending.cancel();
        }
        pendingCalls.clear();
    }

    /**
     * Opens the address in a custom tab through CustomTabsHelper.
     */
    public void openUrlInternal(Uri uri) {
        CustomTabsHelper.openTab(this, uri);
    }

    /**
     * Tries the market: scheme first and falls back to the web listing when no app handles it.
     */
    protected void openAppInGooglePlay() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Creates a random UUID once and saves it, so every later call returns the same stored id.
     */
    protected String getDeviceId_2() {
        final String udid = getPreferences().udid().getOr("");
        if (udid.isEmpty()) {
            UUID uuid = UUID.randomUUID();
            getPreferences().udid().put(String.valueOf(uuid));
        }
        return getPreferences().udid().get();
    }

    String getPushToken() {
        return getPreferences().gcmId().get();
    }

    /**
     * Focus is requested first so that the input method targets this field.
     */
    void showKeyboard(AppCompatEditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    void refreshApiBaseUrl() {
        PricenaApplication.getInstance().initApi();
    }

    void refreshApiBaseUrl(String currentCountry) {
        PricenaApplication.getInstance().initApi(currentCountry);
    }

    /**
     * The HUD is dismissed but its reference is kept, so a later hideLoader still calls dismiss on
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    /**
     * Keeps up to eight keywords, newest first, with no duplicates when letter case is ignored.
     * With ["tv","Phone"], adding " PHONE " moves it to the front as ["PHONE","tv"]. With eight
     * entries, a new keyword drops the last one. A keyword that is blank after trimming is
     * ignored.
     */
    void putKeywordToHistory(String keyword) {
        keyword = keyword.trim();
        if (keyword.isEmpty()) {
            return;
        }
        TinyDB tinyDB = new TinyDB(this);
        ArrayList<String> searchHistoryKeywords = tinyDB.getListString("searchHistory");
        int existingIndex = -1;
        // Stores the index of the matching keyword; the list holds no case-insensitive duplicates,
        // so at most one entry matches.
        for (int i = 0; i < searchHistoryKeywords.size(); i++) {
            String localKeyword = searchHistoryKeywords.get(i);
            if (localKeyword.equalsIgnoreCase(keyword)) {
                existingIndex = i;
            }
        }
        if (existingIndex == -1) {
            if (searchHistoryKeywords.size() < 8) {
                searchHistoryKeywords.add(0, keyword);
            } else {
                searchHistoryKeywords.remove(searchHistoryKeywords.size() - 1);
                searchHistoryKeywords.add(0, keyword);
            }
        } else {
            searchHistoryKeywords.remove(existingIndex);
            searchHistoryKeywords.add(0, keyword);
        }
        tinyDB.putListString("searchHistory", searchHistoryKeywords);
    }

    ArrayList<String> getSearchHistory() {
        TinyDB tinyDB = new TinyDB(this);
        return tinyDB.getListString("searchHistory");
    }

    public void clearSearchHistory() {
        TinyDB tinyDB = new TinyDB(this);
        tinyDB.putListString("searchHistory", new ArrayList<>());
    }

    /**
     * Acts only on errors; a successful response is ignored.
     */
    final Callback<String> logRateCallback = new Callback<String>() {

        @Override
        public void onResponse(final retrofit2.Call<String> call, final Response<String> response) {
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(final retrofit2.Call<String> call, final Throwable t) {
            handleApiError(t, this);
        }
    };
    /**
     * Clears the stored phone call data whatever the outcome, so each stored entry is sent once.
     */
    private final Callback<String> logPhoneCallCallback = new Callback<String>() {

        @Override
        public void onResponse(final retrofit2.Call<String> call, final Response<String> response) {
            getPreferences().phoneCallData().put("");
        }

        @Override
        public void onFailure(final retrofit2.Call<String> call, final Throwable t) {
            getPreferences().phoneCallData().put("");
        }
    };
}
