/*
 * Stores the app's persisted state as key-value pairs in one private SharedPreferences file,
 * reached through a single instance built when the class is first initialized. Each getter reads
 * one key and returns a fixed default when that key is absent. Each setter opens a fresh editor,
 * writes that one key and applies it asynchronously. No value is cached in fields, so every read
 * goes to the SharedPreferences object and sees any earlier apply at once. Values such as product
 * groups, filters, configs or lists are kept as plain strings and never parsed here, so their
 * format is up to the callers.
 */
package com.norsabex.pricena.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsabex.pricena.PricenaApplication_;

/**
 * SettingsContract declares no members, so implementing it requires no methods beyond the ones
 * written here.
 */
public class AppSettings implements SettingsContract{
    /**
     * Created eagerly during class initialization, so the first access to AppSettings runs the
     * constructor; if that constructor throws, the class fails to initialize and every later
     * access to it fails as well.
     */
    private static AppSettings instance = new AppSettings();

    /**
     * Set once in the constructor and used by every accessor below; the same keys must be read and
     * written with the same type, because SharedPreferences throws ClassCastException when a key
     * holding one type is read as another.
     */
    private SharedPreferences preferences;

    /**
     * Returns the same object on every call; no locking is needed because the JVM makes static
     * initialization thread-safe.
     */
    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Private, so the static field is the only instance; getSharedPreferences is called on
     * whatever PricenaApplication_.j() returns, which must already be usable when this class is
     * first touched.
     */
    private AppSettings() {
        // Android hands back the same SharedPreferences object for the same name within a process,
        // so other code opening this name shares these values; changing the name would open an
        // empty file and every getter would return its default.
        preferences = PricenaApplication_.j().getSharedPreferences("com.norsabex.pricena_preferences", Context.MODE_PRIVATE);
    }

    public long getLoginTime() {
        // Returns -1 when no login time has been stored, which keeps "never set" apart from a
        // stored 0.
        return preferences.getLong("loginTime", -1);
    }

    public void setLoginTime(long time) {
        // apply updates the in-memory map at once and writes to disk in the background, reporting
        // no result, so a failed disk write is never seen by the caller.
        preferences.edit().putLong("loginTime", time).apply();
    }

    public String getCountryCode() {
        // Defaults to "ae" when the key is absent, unlike the other string keys, which default to
        // the empty string.
        return preferences.getString("countryCode", "ae");
    }

    public void setCountryCode(String str) {
        // Passing null removes the key, so after setCountryCode(null) the getter returns "ae"
        // again rather than null; the other string setters behave the same way and fall back to
        // their own defaults.
        preferences.edit().putString("countryCode", str).apply();
    }

    public String getLocationCountryCode() {
        // An empty result means either that nothing was stored or that "" was stored; the two
        // cases cannot be told apart.
        return preferences.getString("locationCountryCode", "");
    }

    public void setLocationCountryCode(String str) {
        preferences.edit().putString("locationCountryCode", str).apply();
    }

    public String getLongitude() {
        // Coordinates are stored as text and never converted here; an unset value comes back as ""
        // rather than a number.
        return preferences.getString("longitude", "");
    }

    public void setLongitude(String str) {
        preferences.edit().putString("longitude", str).apply();
    }

    public String getLatitude() {
        return preferences.getString("latitude", "");
    }

    public void setLatitude(String str) {
        preferences.edit().putString("latitude", str).apply();
    }

    public String getProductGroups() {
        // Grouped values are stored as a single string under one key, so each set replaces the
        // whole previous value instead of merging with it.
        return preferences.getString("productGroups", "");
    }

    public void setProductGroups(String group) {
        preferences.edit().putString("productGroups", group).apply();
    }

    public String getPagginatedProductGroups() {
        return preferences.getString("pagginatedProductGroups", "");
    }

    public void setPagginatedProductGroups(String group) {
        preferences.edit().putString("pagginatedProductGroups", group).apply();
    }

    public void setNeedAskLocation(boolean need) {
        preferences.edit().putBoolean("needAskLocation", need).apply();
    }

    public String getAppLocale() {
        return preferences.getString("appLocale", "");
    }

    public void setAppLocale(String locale) {
        preferences.edit().putString("appLocale", locale).apply();
    }

    /**
     * Stays false until a caller stores true.
     */
    public boolean isSwitchedToListModeOnce() {
        return preferences.getBoolean("switchedToListModeOnce", false);
    }

    public void setSwitchedToListModeOnce(boolean switchedToListModeOnce) {
        preferences.edit().putBoolean("switchedToListModeOnce", switchedToListModeOnce).apply();
    }

    /**
     * Returns 0 when unset; the meaning of each int mode is decided by callers.
     */
    public int getPrefferedViewMode() {
        return preferences.getInt("prefferedViewMode", 0);
    }

    public void setPrefferedViewMode(int mode) {
        preferences.edit().putInt("prefferedViewMode", mode).apply();
    }

    public String getCurrentFilters() {
        return preferences.getString("currentFilters", "");
    }

    public void setCurrentFilters(String filters) {
        preferences.edit().putString("currentFilters", filters).apply();
    }

    public String getHistoryProducts() {
        return preferences.getString("historyProducts", "");
    }

    public void setHistoryProducts(String product) {
        preferences.edit().putString("historyProducts", product).apply();
    }

    public String getSavedEmail() {
        // The key "saved-email" uses a hyphen, unlike the other keys, and must be spelled exactly
        // the same in both the getter and the setter.
        return preferences.getString("saved-email", "");
    }

    public void setSavedEmail(String email) {
        preferences.edit().putString("saved-email", email).apply();
    }

    public boolean isCookiesMigrated() {
        // Returns false until it is set, so a fresh install or cleared app data reads as not
        // migrated.
        return preferences.getBoolean("cookiesMigrated", false);
    }

    public void setCookiesMigrated(boolean cookiesMigrated) {
        preferences.edit().putBoolean("cookiesMigrated", cookiesMigrated).apply();
    }

    public boolean isNeverAskPushes() {
        return preferences.getBoolean("neverAskPushes", false);
    }

    public void setNeverAskPushes(boolean neverAskPushes) {
        preferences.edit().putBoolean("neverAskPushes", neverAskPushes).apply();
    }


    public String getGcmId() {
        return preferences.getString("gcmId", "");
    }

    public void setGcmId(String id) {
        preferences.edit().putString("gcmId", id).apply();
    }

    public String getGcmPushToken() {
        return preferences.getString("gcmPushToken", "");
    }

    public void setGcmPushToken(String token) {
        preferences.edit().putString("gcmPushToken", token).apply();
    }

    /**
     * Nothing is generated here; the value stays "" until a caller stores one.
     */
    public String getUdid() {
        return preferences.getString("udid", "");
    }

    public void setUdid(String udid) {
        preferences.edit().putString("udid", udid).apply();
    }

    public String getPslug() {
        return preferences.getString("pslug", "");
    }

    public void setPslug(String pslug) {
        preferences.edit().putString("pslug", pslug).apply();
    }

    public String getSlug() {
        return preferences.getString("slug", "");
    }

    public void setSlug(String slug) {
        preferences.edit().putString("slug", slug).apply();
    }

    public String getPhoneCallData() {
        return preferences.getString("phoneCallData", "");
    }

    public void setPhoneCallData(String data) {
        preferences.edit().putString("phoneCallData", data).apply();
    }

    public String getPid() {
        return preferences.getString("pid", "");
    }

    public void setPid(String pid) {
        preferences.edit().putString("pid", pid).apply();
    }

    public String getTargetUrl() {
        return preferences.getString("targetUrl", "");
    }

    public void setTargetUrl(String targetUrl) {
        preferences.edit().putString("targetUrl", targetUrl).apply();
    }

    /**
     * Marked deprecated, yet it still reads the same stored key as before.
     */
    @Deprecated
    public String getCfduidCookie() {
        return preferences.getString("cfduidCookie", "");
    }

    @Deprecated
    public void setCfduidCookie(String cookie) {
        preferences.edit().putString("cfduidCookie", cookie).apply();
    }

    @Deprecated
    public String getIdCookie() {
        return preferences.getString("idCookie", "");
    }

    @Deprecated
    public void setIdCookie(String cookie) {
        preferences.edit().putString("idCookie", cookie).apply();
    }

    /**
     * The whole response string lives in one preference, and SharedPreferences keeps the full file
     * in memory once it is loaded, so a large value here enlarges every load of this file.
     */
    public String getProductResponse() {
        return preferences.getString("productResponse", "");
    }

    public void setProductResponse(String res) {
        preferences.edit().putString("productResponse", res).apply();
    }

    @Deprecated
    public String getSessionCookie() {
        return preferences.getString("sessionCookie", "");
    }

    @Deprecated
    public void setSessionCookie(String cookie) {
        preferences.edit().putString("sessionCookie", cookie).apply();
    }

    public String getStoreId() {
        return preferences.getString("storeId", "");
    }

    public void setStoreId(String id) {
        preferences.edit().putString("storeId", id).apply();
    }

    public void setStoreUrl(String storeUrl) {
        preferences.edit().putString("storeUrl", storeUrl).apply();
    }


    /**
     * Keys are case-sensitive, so "CPCChargeFeatured" must keep its capitals for values already
     * stored to be found.
     */
    public String getCPCChargeFeatured() {
        return preferences.getString("CPCChargeFeatured", "");
    }

    public void setCPCChargeFeatured(String cpcChargeFeatured) {
        preferences.edit().putString("CPCChargeFeatured", cpcChargeFeatured).apply();
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    /**
     * Returns an int, not a boolean, and defaults to 0 when unset.
     */
    public int getIsStoreFeatured() {
        return preferences.getInt("isStoreFeatured", 0);
    }

    public void setIsStoreFeatured(int featured) {
        preferences.edit().putInt("isStoreFeatured", featured).apply();
    }

    public String getSliders() {
        return preferences.getString("sliders", "");
    }

    public void setSliders(String sliders) {
        preferences.edit().putString("sliders", sliders).apply();
    }

    /**
     * Stored with putLong, so this key must only ever be read back with getLong.
     */
    public void setSlidersSyncMillis(long millis) {
        preferences.edit().putLong("slidersSyncMillis", millis).apply();
    }

    /**
     * Page index defaults to 0 when nothing has been stored.
     */
    public int getHomeSlidersPage() {
        return preferences.getInt("homeSlidersPage", 0);
    }

    public void setHomeSlidersPage(int page) {
        preferences.edit().putInt("homeSlidersPage", page).apply();
    }

    public boolean isLocationChanged() {
        return preferences.getBoolean("locationChanged", false);
    }

    public void setLocationChanged(boolean changed) {
        preferences.edit().putBoolean("locationChanged", changed).apply();
    }

    public int getSrank() {
        return preferences.getInt("srank", 0);
    }

    public void setSrank(int rank) {
        preferences.edit().putInt("srank", rank).apply();
    }

    public int getSnum() {
        return preferences.getInt("snum", 0);
    }

    public void setSnum(int num) {
        preferences.edit().putInt("snum", num).apply();
    }

    public boolean isOpeningPush() {
        return preferences.getBoolean("openingPush", false);
    }

    public void setOpeningPush(boolean openingPush) {
        preferences.edit().putBoolean("openingPush", openingPush).apply();
    }

    /**
     * Starts as false and is meant to be flipped once; clearing app data resets it to false.
     */
    public boolean isBarcodeTooltipShown() {
        return preferences.getBoolean("barcodeTooltipShown", false);
    }

    public void setBarcodeTooltipShown(boolean shown) {
        preferences.edit().putBoolean("barcodeTooltipShown", shown).apply();
    }

    public boolean isAlertTooltipShown() {
        return preferences.getBoolean("alertTooltipShown", false);
    }

    public void setAlertTooltipShown(boolean shown) {
        preferences.edit().putBoolean("alertTooltipShown", shown).apply();
    }

    public boolean isOfflineTooltipShown() {
        return preferences.getBoolean("offlineTooltipShown", false);
    }

    public void setOfflineTooltipShown(boolean shown) {
        preferences.edit().putBoolean("offlineTooltipShown", shown).apply();
    }

    public boolean isOfflineVariationSelected() {
        return preferences.getBoolean("offlineVariationSelected", false);
    }

    public void setOfflineVariationSelected(boolean selected) {
        preferences.edit().putBoolean("offlineVariationSelected", selected).apply();
    }

    public boolean isStoresTopShown() {
        return preferences.getBoolean("storesTopShown", false);
    }

    public void setStoresTopShown(boolean shown) {
        preferences.edit().putBoolean("storesTopShown", shown).apply();
    }

    public String getTargetDeepLink() {
        return preferences.getString("targetDeepLink", "");
    }

    public void setTargetDeepLink(String targetDeepLink) {
        preferences.edit().putString("targetDeepLink", targetDeepLink).apply();
    }

    public boolean isPushesEnabled() {
        return preferences.getBoolean("pushesEnabled", false);
    }

    public void setPushesEnabled(boolean en) {
        preferences.edit().putBoolean("pushesEnabled", en).apply();
    }

    public void setProfileActive(boolean profileActive) {
        preferences.edit().putBoolean("profileActive", profileActive).apply();
    }

    public String getRef() {
        return preferences.getString("ref", "");
    }

    public void setRef(String ref) {
        preferences.edit().putString("ref", ref).apply();
    }

    /**
     * Reading with getUnique and then storing with setUnique are two separate operations, so a
     * combined read-modify-write is not atomic.
     */
    public int getUnique() {
        return preferences.getInt("unique", 0);
    }

    public void setUnique(int unique) {
        preferences.edit().putInt("unique", unique).apply();
    }

    public String getLatestCoupons() {
        return preferences.getString("latestCoupons", "");
    }

    public void setLatestCoupons(String latestCoupons) {
        preferences.edit().putString("latestCoupons", latestCoupons).apply();
    }

    public String getCountriesList() {
        return preferences.getString("countriesList", "");
    }

    public void setCountriesList(String str) {
        preferences.edit().putString("countriesList", str).apply();
    }

    public String getStoresList() {
        return preferences.getString("storesList", "");
    }

    public void setStoresList(String str) {
        preferences.edit().putString("storesList", str).apply();
    }

    public String getCategories() {
        return preferences.getString("categories", "");
    }

    public void setCategories(String str) {
        preferences.edit().putString("categories", str).apply();
    }

    /**
     * Arabic categories have their own key, separate from "categories", so the two lists are
     * stored and replaced independently.
     */
    public String getCategoriesAr() {
        return preferences.getString("categoriesAr", "");
    }

    public void setCategoriesAr(String str) {
        preferences.edit().putString("categoriesAr", str).apply();
    }

    /**
     * Incrementing through get then set can lose updates: if two callers both read 3, both store
     * 4.
     */
    public int getFeedCount() {
        return preferences.getInt("feedCount", 0);
    }

    public void setFeedCount(int count) {
        preferences.edit().putInt("feedCount", count).apply();
    }

    public String getConfigs() {
        return preferences.getString("configs", "");
    }

    public void setConfigs(String str) {
        preferences.edit().putString("configs", str).apply();
    }

    /**
     * Returns "" when unset, like the other string getters.
     */
    public String getViewedProducts() {
        return preferences.getString("viewedProducts", "");
    }

    public String getViewedStores() {
        return preferences.getString("viewedStores", "");
    }

    public void setViewedStores(String str) {
        preferences.edit().putString("viewedStores", str).apply();
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public void setUserName(String s) {
        preferences.edit().putString("userName", s).apply();
    }

    public String getNotificationEmail() {
        return preferences.getString("notificationEmail", "");
    }

    public void setNotificationEmail(String s) {
        preferences.edit().putString("notificationEmail", s).apply();
    }

    /**
     * English and Arabic city names sit under separate keys and are not kept in sync by this
     * class.
     */
    public String getLocationCityEn() {
        return preferences.getString("locationCityEn", "");
    }

    public void setLocationCityEn(String s) {
        preferences.edit().putString("locationCityEn", s).apply();
    }

    public String getLocationCityAr() {
        return preferences.getString("locationCityAr", "");
    }

    public void setLocationCityAr(String s) {
        preferences.edit().putString("locationCityAr", s).apply();
    }

    public boolean isLastScanImage() {
        return preferences.getBoolean("lastScanImage", false);
    }

    public void setLastScanImage(boolean lastScanImage) {
        preferences.edit().putBoolean("lastScanImage", lastScanImage).apply();
    }

    public boolean isShowLoginConfirmation() {
        return preferences.getBoolean("showLoginConfirmation", false);
    }

    public void setShowLoginConfirmation(boolean showLoginConfirmation) {
        preferences.edit().putBoolean("showLoginConfirmation", showLoginConfirmation).apply();
    }

    public boolean isTutorialShown() {
        return preferences.getBoolean("tutorialShown", false);
    }

    public void setTutorialShown(boolean tutorialShown) {
        preferences.edit().putBoolean("tutorialShown", tutorialShown).apply();
    }

    /**
     * Defaults to false when unset, the same as every boolean getter here.
     */
    public boolean isLocationPermissionDenied() {
        return preferences.getBoolean("locationPermissionDenied", false);
    }

    /**
     * Like every setter, this writes only its own key; related flags are not changed alongside it.
     */
    public void setLocationPermissionDenied(boolean locationPermissionDenied) {
        preferences.edit().putBoolean("locationPermissionDenied", locationPermissionDenied).apply();
    }

}
