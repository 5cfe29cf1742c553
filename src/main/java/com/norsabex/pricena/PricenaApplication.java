/*
 * Application entry point: on startup it enables crash reporting, publishes itself as a static
 * singleton, settles the app locale and builds the Retrofit API client. Static getters then expose
 * that client, the injected preferences, the token, the currency and the cached filters, so they
 * work only after onCreate has run. The base URL comes from the country code and locale unless the
 * apiBaseUrl setting redirects it, and initApi can be rerun to rebuild the client.
 */
package com.norsabex.pricena;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.norsabex.pricena.api.PricenaApi;
import com.norsabex.pricena.api.TokenAuthenticator;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.helpers.LocaleUtils;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.properties.AppSettings_;
import com.norsabex.pricena.utils.PreferencesManager;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressLint("Registered")
@EApplication
public class PricenaApplication extends Application {

    /**
     * Injected by the AndroidAnnotations-generated subclass before this onCreate body runs; every
     * static getter reaches it through appInstance.
     */
    @Pref AppSettings_ preferences;

    private static PricenaApplication appInstance;
    private PricenaApi api;
    private Retrofit retrofit;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Set before the locale and API setup; a static getter called before this point
        // dereferences a null instance and throws a NullPointerException.
        appInstance = this;

        //Set Location permission asking to default
        preferences.needAskLocation().put(true);

        // Only on first run, when no locale is stored, does the device language decide: Arabic
        // gives 'ar' and any other language gives 'en'; a stored choice is never overwritten here.
        if(preferences.appLocale().get().isEmpty()) {
            if(Locale.getDefault().getLanguage().equals("ar")) {
                preferences.appLocale().put("ar");
            } else {
                preferences.appLocale().put("en");
            }
        }

        setLocale();

        // appLocale must already be filled in above, because its value becomes the language
        // segment of the base URL.
        initApi();
    }

    public static PricenaApplication getInstance() {
        return appInstance;
    }

    public void logStringToGA(String screenName, Activity activity) {
        if (!TextUtils.isEmpty(screenName)) {
            getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);
        }
    }

    public static String getToken() {
        return getPreferences().token().get();
    }

    /**
     * Catch config changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateConfig(this, newConfig);
    }

    public void setLocale() {
        LocaleUtils.setLocale(new Locale(preferences.appLocale().get()));
        LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
    }

    public static PricenaApi getApi() {
        return getInstance().api;
    }

    public static Retrofit getRetrofit() {
        return getInstance().retrofit;
    }

    public void initApi() {
        HttpUrl url = HttpUrl.parse("https://api-" + preferences.countryCode().getOr("ae") + ".shop.example/" + preferences.appLocale().get() +"/");
        url = serverUrl(url, preferences.appLocale().get());

        // Each call builds a fresh client and replaces retrofit and api, so code still holding the
        // previous PricenaApi keeps the old base URL.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cookieJar(new MyCookieJar(preferences))
                .authenticator(new TokenAuthenticator())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // Request and response bodies are logged only when the installed build is debuggable.
        if (isDebuggable()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        OkHttpClient client = clientBuilder.build();

        // Only the scalars converter is registered, so API methods exchange raw strings and
        // primitives rather than mapped objects.
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                .build();

        api = retrofit.create(PricenaApi.class);
    }

    /**
     * Same setup as initApi() but with the language passed in; the stored appLocale stays
     * unchanged, so a later initApi() call returns to it.
     */
    public void initApi(String lang) {
        HttpUrl url = HttpUrl.parse("https://api-" + preferences.countryCode().getOr("ae") + ".shop.example/" + lang +"/");
        url = serverUrl(url, lang);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cookieJar(new MyCookieJar(preferences))
                .authenticator(new TokenAuthenticator())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        if (isDebuggable()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        OkHttpClient client = clientBuilder.build();

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                .build();

        api = retrofit.create(PricenaApi.class);
    }

    /**
     * The apiBaseUrl setting, when set, points the API at another server (such as a local one):
     * the country and the language then go in the path, as {apiBaseUrl}{country}/{lang}/.
     */
    private HttpUrl serverUrl(HttpUrl url, String lang) {
        String server = preferences.apiBaseUrl().get();
        // With apiBaseUrl 'X/', country unset and lang 'en' the result is X/ae/en/. The setting
        // needs its trailing slash because the parts are joined directly, and a value HttpUrl
        // cannot parse gives null.
        return server.isEmpty() ? url : HttpUrl.parse(server + preferences.countryCode().getOr("ae") + "/" + lang + "/");
    }

    /**
     * The autocomplete search host; with the apiBaseUrl setting it is that server's search/ path.
     */
    public static String getSearchHost() {
        String server = getPreferences().apiBaseUrl().get();
        // Without an override the hosted search endpoint is used; with one it is that server plus
        // search/, carrying no country or language.
        return server.isEmpty() ? "https://balin-eu-west-1.searchly.com/" : server + "search/";
    }

    private boolean isDebuggable() {
        // Reads the debuggable flag from the installed application info, not from a build
        // constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getImageHomeUrl() {
        return PreferencesManager.getCurrentCountryConfigs().imgHomeUrl;
    }

    public static String getCurrentCountryCode() {
        // Unlike the URL builders, applies no 'ae' fallback and returns whatever the preference
        // holds.
        return getPreferences().countryCode().get();
    }

    public static String getCurrency() {
        ConfigSettings configSettings = PreferencesManager.getCurrentCountryConfigs();
        // A right-to-left layout selects the Arabic currency label; otherwise the default one is
        // used.
        return SystemHelpers.isRTL() ? configSettings.currency_ar : configSettings.currency ;
    }

    public static void saveCurrentFilters(FiltersResponse response) {
        // Filters are kept as a JSON string in preferences so they survive restarts;
        // getCurrentFilters parses the string back.
        String json = new Gson().toJson(response);
        getPreferences().currentFilters().put(json);
    }

    public static FiltersResponse getCurrentFilters() {
        // Gson returns null for an empty stored string.
        return new Gson().fromJson(getPreferences().currentFilters().get(), FiltersResponse.class);
    }

    public static AppSettings_ getPreferences() {
        return getInstance().preferences;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        // Created on the first call and reused afterwards.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }
}
