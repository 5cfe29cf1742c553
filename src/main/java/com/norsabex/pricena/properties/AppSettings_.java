/*
 * Implements the AppSettings keys on top of the app's default SharedPreferences. The outer class
 * hands out one read handle per key, and the nested editor hands out one write handle per key that
 * queues a change and returns the editor for chaining. A read is settings.token().get(), which
 * returns the stored value or the listed default. A write is
 * settings.edit().token().put(value).apply(), and nothing reaches the store until apply() runs on
 * that editor. Key strings, types and defaults mirror the interface one for one, and instances
 * built from any Context of the app share the same underlying file.
 */
package com.norsabex.pricena.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Extending SharedPreferencesHelper supplies the stringField, intField, booleanField and longField
 * factories used below, and keeps the SharedPreferences instance that edit() passes on. The class
 * is final, so it cannot be subclassed to add keys.
 */
final public class AppSettings_
        extends SharedPreferencesHelper {

    /**
     * Any Context works, activity or application, because getDefaultSharedPreferences resolves the
     * same app-wide file for each. Two instances therefore read and write the same data, and a
     * value applied through one is visible through the other.
     */
    public AppSettings_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call creates a separate editor over the same preferences, so apply() on one editor does
     * not write changes queued on another. Chain every put for one batch off a single edit() call;
     * for example, edit().latitude().put(a).longitude().put(b).apply() stores both coordinates
     * together.
     */
    public AppSettingsEditor_ edit() {
        return new AppSettingsEditor_(getSharedPreferences());
    }

    /**
     * Each read accessor pairs the key with the default from the interface. get() on the returned
     * field looks the key up at call time, so a kept handle sees later writes. The literal key
     * must equal the editor's key for the same setting, or reads and writes land on different
     * entries.
     */
    public StringPrefField countriesList() {
        return stringField("countriesList", "");
    }

    public StringPrefField configs() {
        return stringField("configs", "");
    }

    public StringPrefField productGroups() {
        return stringField("productGroups", "");
    }

    public StringPrefField pagginatedProductGroups() {
        return stringField("pagginatedProductGroups", "");
    }

    public StringPrefField categories() {
        return stringField("categories", "");
    }

    public StringPrefField categoriesAr() {
        return stringField("categoriesAr", "");
    }

    public StringPrefField sliders() {
        return stringField("sliders", "");
    }

    public StringPrefField latestCoupons() {
        return stringField("latestCoupons", "");
    }

    /**
     * Integer keys read through getInt with default 0. An entry stored under this key as another
     * type would make that read throw ClassCastException, so writes must go through the editor's
     * int field of the same name.
     */
    public IntPrefField homeSlidersPage() {
        return intField("homeSlidersPage", 0);
    }

    public IntPrefField prefferedViewMode() {
        return intField("prefferedViewMode", 0);
    }

    /**
     * Boolean keys read false until written, so on a fresh install every flag here starts false,
     * including pushesEnabled and needAskLocation.
     */
    public BooleanPrefField storesTopShown() {
        return booleanField("storesTopShown", false);
    }

    public IntPrefField feedCount() {
        return intField("feedCount", 0);
    }

    public StringPrefField storesList() {
        return stringField("storesList", "");
    }

    /**
     * List-like settings such as history and viewed items are each held as a single string. This
     * class neither splits nor caps them, so any structure or size limit is up to the code that
     * writes them.
     */
    public StringPrefField historyProducts() {
        return stringField("historyProducts", "");
    }

    public StringPrefField viewedStores() {
        return stringField("viewedStores", "");
    }

    public StringPrefField viewedProducts() {
        return stringField("viewedProducts", "");
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField countryCode() {
        return stringField("countryCode", "");
    }

    public StringPrefField appLocale() {
        return stringField("appLocale", "");
    }

    public StringPrefField notificationEmail() {
        return stringField("notificationEmail", "");
    }

    public StringPrefField gcmId() {
        return stringField("gcmId", "");
    }

    public StringPrefField udid() {
        return stringField("udid", "");
    }

    public StringPrefField gcmPushToken() {
        return stringField("gcmPushToken", "");
    }

    public BooleanPrefField tutorialShown() {
        return booleanField("tutorialShown", false);
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public BooleanPrefField profileActive() {
        return booleanField("profileActive", false);
    }

    public BooleanPrefField openingPush() {
        return booleanField("openingPush", false);
    }

    /**
     * The three cookie keys are plain strings like the rest. This class stores and returns exactly
     * what was put, with no parsing or expiry handling.
     */
    public StringPrefField cfduidCookie() {
        return stringField("cfduidCookie", "");
    }

    public StringPrefField sessionCookie() {
        return stringField("sessionCookie", "");
    }

    public StringPrefField idCookie() {
        return stringField("idCookie", "");
    }

    public StringPrefField targetDeepLink() {
        return stringField("targetDeepLink", "");
    }

    public StringPrefField targetUrl() {
        return stringField("targetUrl", "");
    }

    public StringPrefField storeUrl() {
        return stringField("storeUrl", "");
    }

    public StringPrefField storeId() {
        return stringField("storeId", "");
    }

    public StringPrefField pid() {
        return stringField("pid", "");
    }

    public StringPrefField CPCChargeFeatured() {
        return stringField("CPCChargeFeatured", "");
    }

    public IntPrefField srank() {
        return intField("srank", 0);
    }

    public IntPrefField snum() {
        return intField("snum", 0);
    }

    public StringPrefField slug() {
        return stringField("slug", "");
    }

    public StringPrefField pslug() {
        return stringField("pslug", "");
    }

    public StringPrefField ref() {
        return stringField("ref", "");
    }

    /**
     * isStoreFeatured holds an int, not a boolean, so it reads 0 until written and any int value
     * can be stored in it.
     */
    public IntPrefField isStoreFeatured() {
        return intField("isStoreFeatured", 0);
    }

    public IntPrefField unique() {
        return intField("unique", 0);
    }

    public BooleanPrefField neverAskPushes() {
        return booleanField("neverAskPushes", false);
    }

    public BooleanPrefField pushesEnabled() {
        return booleanField("pushesEnabled", false);
    }

    /**
     * This is the one long key. The default is written as 0L so the long overload is used, and the
     * value must be written through the editor's longField, since an int write would store an
     * Integer that getLong cannot read.
     */
    public LongPrefField slidersSyncMillis() {
        return longField("slidersSyncMillis", 0L);
    }

    /**
     * Coordinates are stored as strings, not numbers. Code using them as numbers has to parse
     * them, and Double.parseDouble throws NumberFormatException on the empty default.
     */
    public StringPrefField latitude() {
        return stringField("latitude", "");
    }

    public StringPrefField longitude() {
        return stringField("longitude", "");
    }

    public StringPrefField locationCountryCode() {
        return stringField("locationCountryCode", "");
    }

    public StringPrefField locationCityEn() {
        return stringField("locationCityEn", "");
    }

    public StringPrefField locationCityAr() {
        return stringField("locationCityAr", "");
    }

    public StringPrefField phoneCallData() {
        return stringField("phoneCallData", "");
    }

    public BooleanPrefField offlineTooltipShown() {
        return booleanField("offlineTooltipShown", false);
    }

    public BooleanPrefField alertTooltipShown() {
        return booleanField("alertTooltipShown", false);
    }

    public BooleanPrefField barcodeTooltipShown() {
        return booleanField("barcodeTooltipShown", false);
    }

    public BooleanPrefField showLoginConfirmation() {
        return booleanField("showLoginConfirmation", false);
    }

    public BooleanPrefField needAskLocation() {
        return booleanField("needAskLocation", false);
    }

    public BooleanPrefField offlineVariationSelected() {
        return booleanField("offlineVariationSelected", false);
    }

    public BooleanPrefField locationChanged() {
        return booleanField("locationChanged", false);
    }

    public BooleanPrefField locationPermissionDenied() {
        return booleanField("locationPermissionDenied", false);
    }

    public StringPrefField currentFilters() {
        return stringField("currentFilters", "");
    }

    public StringPrefField productResponse() {
        return stringField("productResponse", "");
    }

    public BooleanPrefField switchedToListModeOnce() {
        return booleanField("switchedToListModeOnce", false);
    }

    public BooleanPrefField lastScanImage() {
        return booleanField("lastScanImage", false);
    }

    /**
     * Returns the empty default until a value is written through edit().apiBaseUrl() and applied.
     * The value comes back as stored, with no check that it ends in a slash.
     */
    public StringPrefField apiBaseUrl() {
        return stringField("apiBaseUrl", "");
    }

    /**
     * Batches writes for the keys above. Each accessor returns a field whose put or remove records
     * a change on this editor's shared editor and returns this editor, so calls chain. The batch
     * is written only when apply() is called.
     */
    public static final class AppSettingsEditor_
            extends EditorHelper<AppSettingsEditor_> {

        /**
         * The constructor is package-private, so code outside this package gets an editor only
         * through edit(), which supplies the same preferences instance the reader uses.
         */
        AppSettingsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields take only the key, because a write needs no default. The key strings here
         * repeat the reader's literals exactly; a mismatch would store under one name while reads
         * look up another and keep returning the default.
         */
        public StringPrefEditorField<AppSettingsEditor_> countriesList() {
            return stringField("countriesList");
        }

        public StringPrefEditorField<AppSettingsEditor_> configs() {
            return stringField("configs");
        }

        public StringPrefEditorField<AppSettingsEditor_> productGroups() {
            return stringField("productGroups");
        }

        public StringPrefEditorField<AppSettingsEditor_> pagginatedProductGroups() {
            return stringField("pagginatedProductGroups");
        }

        public StringPrefEditorField<AppSettingsEditor_> categories() {
            return stringField("categories");
        }

        public StringPrefEditorField<AppSettingsEditor_> categoriesAr() {
            return stringField("categoriesAr");
        }

        public StringPrefEditorField<AppSettingsEditor_> sliders() {
            return stringField("sliders");
        }

        public StringPrefEditorField<AppSettingsEditor_> latestCoupons() {
            return stringField("latestCoupons");
        }

        /**
         * Integer keys write through putInt, matching the reader's getInt. Changing this key to
         * another type here without changing the reader would make the next read fail with
         * ClassCastException.
         */
        public IntPrefEditorField<AppSettingsEditor_> homeSlidersPage() {
            return intField("homeSlidersPage");
        }

        public IntPrefEditorField<AppSettingsEditor_> prefferedViewMode() {
            return intField("prefferedViewMode");
        }

        /**
         * Writing false stores a real entry, but reads cannot tell it from a never-written key
         * because both return false. remove() drops the entry entirely.
         */
        public BooleanPrefEditorField<AppSettingsEditor_> storesTopShown() {
            return booleanField("storesTopShown");
        }

        public IntPrefEditorField<AppSettingsEditor_> feedCount() {
            return intField("feedCount");
        }

        public StringPrefEditorField<AppSettingsEditor_> storesList() {
            return stringField("storesList");
        }

        public StringPrefEditorField<AppSettingsEditor_> historyProducts() {
            return stringField("historyProducts");
        }

        public StringPrefEditorField<AppSettingsEditor_> viewedStores() {
            return stringField("viewedStores");
        }

        public StringPrefEditorField<AppSettingsEditor_> viewedProducts() {
            return stringField("viewedProducts");
        }

        public StringPrefEditorField<AppSettingsEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<AppSettingsEditor_> countryCode() {
            return stringField("countryCode");
        }

        public StringPrefEditorField<AppSettingsEditor_> appLocale() {
            return stringField("appLocale");
        }

        public StringPrefEditorField<AppSettingsEditor_> notificationEmail() {
            return stringField("notificationEmail");
        }

        public StringPrefEditorField<AppSettingsEditor_> gcmId() {
            return stringField("gcmId");
        }

        public StringPrefEditorField<AppSettingsEditor_> udid() {
            return stringField("udid");
        }

        public StringPrefEditorField<AppSettingsEditor_> gcmPushToken() {
            return stringField("gcmPushToken");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> tutorialShown() {
            return booleanField("tutorialShown");
        }

        public StringPrefEditorField<AppSettingsEditor_> userName() {
            return stringField("userName");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> profileActive() {
            return booleanField("profileActive");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> openingPush() {
            return booleanField("openingPush");
        }

        public StringPrefEditorField<AppSettingsEditor_> cfduidCookie() {
            return stringField("cfduidCookie");
        }

        public StringPrefEditorField<AppSettingsEditor_> sessionCookie() {
            return stringField("sessionCookie");
        }

        public StringPrefEditorField<AppSettingsEditor_> idCookie() {
            return stringField("idCookie");
        }

        public StringPrefEditorField<AppSettingsEditor_> targetDeepLink() {
            return stringField("targetDeepLink");
        }

        public StringPrefEditorField<AppSettingsEditor_> targetUrl() {
            return stringField("targetUrl");
        }

        public StringPrefEditorField<AppSettingsEditor_> storeUrl() {
            return stringField("storeUrl");
        }

        public StringPrefEditorField<AppSettingsEditor_> storeId() {
            return stringField("storeId");
        }

        public StringPrefEditorField<AppSettingsEditor_> pid() {
            return stringField("pid");
        }

        public StringPrefEditorField<AppSettingsEditor_> CPCChargeFeatured() {
            return stringField("CPCChargeFeatured");
        }

        public IntPrefEditorField<AppSettingsEditor_> srank() {
            return intField("srank");
        }

        public IntPrefEditorField<AppSettingsEditor_> snum() {
            return intField("snum");
        }

        public StringPrefEditorField<AppSettingsEditor_> slug() {
            return stringField("slug");
        }

        public StringPrefEditorField<AppSettingsEditor_> pslug() {
            return stringField("pslug");
        }

        public StringPrefEditorField<AppSettingsEditor_> ref() {
            return stringField("ref");
        }

        public IntPrefEditorField<AppSettingsEditor_> isStoreFeatured() {
            return intField("isStoreFeatured");
        }

        public IntPrefEditorField<AppSettingsEditor_> unique() {
            return intField("unique");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> neverAskPushes() {
            return booleanField("neverAskPushes");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> pushesEnabled() {
            return booleanField("pushesEnabled");
        }

        /**
         * Writes through putLong, the counterpart of the reader's longField; this is the only long
         * field in the editor.
         */
        public LongPrefEditorField<AppSettingsEditor_> slidersSyncMillis() {
            return longField("slidersSyncMillis");
        }

        public StringPrefEditorField<AppSettingsEditor_> latitude() {
            return stringField("latitude");
        }

        public StringPrefEditorField<AppSettingsEditor_> longitude() {
            return stringField("longitude");
        }

        public StringPrefEditorField<AppSettingsEditor_> locationCountryCode() {
            return stringField("locationCountryCode");
        }

        public StringPrefEditorField<AppSettingsEditor_> locationCityEn() {
            return stringField("locationCityEn");
        }

        public StringPrefEditorField<AppSettingsEditor_> locationCityAr() {
            return stringField("locationCityAr");
        }

        public StringPrefEditorField<AppSettingsEditor_> phoneCallData() {
            return stringField("phoneCallData");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> offlineTooltipShown() {
            return booleanField("offlineTooltipShown");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> alertTooltipShown() {
            return booleanField("alertTooltipShown");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> barcodeTooltipShown() {
            return booleanField("barcodeTooltipShown");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> showLoginConfirmation() {
            return booleanField("showLoginConfirmation");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> needAskLocation() {
            return booleanField("needAskLocation");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> offlineVariationSelected() {
            return booleanField("offlineVariationSelected");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> locationChanged() {
            return booleanField("locationChanged");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> locationPermissionDenied() {
            return booleanField("locationPermissionDenied");
        }

        public StringPrefEditorField<AppSettingsEditor_> currentFilters() {
            return stringField("currentFilters");
        }

        public StringPrefEditorField<AppSettingsEditor_> productResponse() {
            return stringField("productResponse");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> switchedToListModeOnce() {
            return booleanField("switchedToListModeOnce");
        }

        public BooleanPrefEditorField<AppSettingsEditor_> lastScanImage() {
            return booleanField("lastScanImage");
        }

        /**
         * This is the last key of the editor. A new setting needs a matching entry here, in the
         * reader above and in the interface, with the same name and type.
         */
        public StringPrefEditorField<AppSettingsEditor_> apiBaseUrl() {
            return stringField("apiBaseUrl");
        }
    }
}
