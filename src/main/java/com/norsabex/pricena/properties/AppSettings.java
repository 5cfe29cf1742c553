/*
 * Declares the app's persisted settings as one typed accessor per key. Each method name is the
 * preference key, its return type is the stored type, and its Default annotation gives the value
 * read back when the key was never written. AppSettings_ implements the same keys and defaults
 * against the default SharedPreferences, so a key added or renamed here must match there. Renaming
 * a key leaves values stored under the old name unread.
 */
package com.norsabex.pricena.properties;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * APPLICATION_DEFAULT scope places every key in the app-wide default preferences file, the one
 * PreferenceManager.getDefaultSharedPreferences returns, so other code reading that file sees
 * these keys too.
 */
@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface AppSettings {

    /**
     * String keys default to an empty string, so a key that was never stored reads back as an
     * empty string rather than null.
     */
    @DefaultString("")
    String countriesList();

    @DefaultString("")
    String configs();

    @DefaultString("")
    String productGroups();

    @DefaultString("")
    String pagginatedProductGroups();

    @DefaultString("")
    String categories();

    @DefaultString("")
    String categoriesAr();

    @DefaultString("")
    String sliders();

    @DefaultString("")
    String latestCoupons();

    /**
     * Integer keys read back 0 until written, and a stored 0 cannot be told apart from an unset
     * value.
     */
    @DefaultInt(0)
    int homeSlidersPage();

    @DefaultInt(0)
    int prefferedViewMode();

    @DefaultBoolean(false)
    boolean storesTopShown();

    @DefaultInt(0)
    int feedCount();

    @DefaultString("")
    String storesList();

    @DefaultString("")
    String historyProducts();

    @DefaultString("")
    String viewedStores();

    @DefaultString("")
    String viewedProducts();

    @DefaultString("")
    String token();

    @DefaultString("")
    String countryCode();

    @DefaultString("")
    String appLocale();

    @DefaultString("")
    String notificationEmail();

    @DefaultString("")
    String gcmId();

    @DefaultString("")
    String udid();

    @DefaultString("")
    String gcmPushToken();

    @DefaultBoolean(false)
    boolean tutorialShown();

    @DefaultString("")
    String userName();

    @DefaultBoolean(false)
    boolean profileActive();

    @DefaultBoolean(false)
    boolean openingPush();

    @DefaultString("")
    String cfduidCookie();

    @DefaultString("")
    String sessionCookie();

    @DefaultString("")
    String idCookie();

    @DefaultString("")
    String targetDeepLink();

    @DefaultString("")
    String targetUrl();

    @DefaultString("")
    String storeUrl();

    @DefaultString("")
    String storeId();

    @DefaultString("")
    String pid();

    @DefaultString("")
    String CPCChargeFeatured();

    @DefaultInt(0)
    int srank();

    @DefaultInt(0)
    int snum();

    @DefaultString("")
    String slug();

    @DefaultString("")
    String pslug();

    @DefaultString("")
    String ref();

    @DefaultInt(0)
    int isStoreFeatured();

    @DefaultInt(0)
    int unique();

    @DefaultBoolean(false)
    boolean neverAskPushes();

    @DefaultBoolean(false)
    boolean pushesEnabled();

    /**
     * This is the only long-typed key. It must be written through a long editor field, because a
     * value stored as another type makes the long read fail with ClassCastException.
     */
    @DefaultLong(0)
    long slidersSyncMillis();

    @DefaultString("")
    String latitude();

    @DefaultString("")
    String longitude();

    @DefaultString("")
    String locationCountryCode();

    @DefaultString("")
    String locationCityEn();

    @DefaultString("")
    String locationCityAr();

    @DefaultString("")
    String phoneCallData();

    @DefaultBoolean(false)
    boolean offlineTooltipShown();

    @DefaultBoolean(false)
    boolean alertTooltipShown();

    @DefaultBoolean(false)
    boolean barcodeTooltipShown();

    @DefaultBoolean(false)
    boolean showLoginConfirmation();

    @DefaultBoolean(false)
    boolean needAskLocation();

    @DefaultBoolean(false)
    boolean offlineVariationSelected();

    @DefaultBoolean(false)
    boolean locationChanged();

    @DefaultBoolean(false)
    boolean locationPermissionDenied();

    @DefaultString("")
    String currentFilters();

    @DefaultString("")
    String productResponse();

    @DefaultBoolean(false)
    boolean switchedToListModeOnce();

    /**
     * Despite its name this key holds a boolean, and it reads false until written.
     */
    @DefaultBoolean(false)
    boolean lastScanImage();

    /**
     * Empty for the given API hosts; set to a server's address (ending in /) to use that server.
     */
    @DefaultString("")
    String apiBaseUrl();
}
