/*
 * Stores server responses as JSON strings in the app's preference store and parses them back into
 * entity objects with Gson on every read, so each getter re-parses the stored text and returns new
 * objects. Most save methods write the text as given. Configs and categories are filtered first,
 * and product groups are merged into the list already stored. Country checks, config selection,
 * country names and category search all go through the getters and read the selected country code
 * and app locale from the same store. Viewed stores and products are each kept as one delimited
 * string that the add, lookup and timestamp-update methods split and rewrite.
 */
package com.norsabex.pricena.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Country;
import com.norsabex.pricena.api.entities.ImageSlider;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.api.entities.StoreOffer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Only static methods, with no state of its own; everything lives in the preference store reached
 * through PricenaApplication.
 */
public class PreferencesManager {
    public static void saveCountriesList(String countries) {
        PricenaApplication.getPreferences().countriesList().put(countries);
    }

    public static Country[] getCountriesList() {
        // Gson returns null for a null or empty string, so this yields null when nothing has been
        // saved, and callers must handle a null array.
        return new Gson().fromJson(PricenaApplication.getPreferences().countriesList().get(), Country[].class);
    }

    /**
     * Returns false when no country list is stored; otherwise it returns true on the first entry
     * whose code equals the argument. TextUtils.equals counts two nulls as equal.
     */
    public static boolean countryExists(String countryCode) {
        Country[] allCountries = getCountriesList();
        if (allCountries != null) {
            for (Country country : allCountries) {
                if (TextUtils.equals(country.countryCode, countryCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void saveConfigs(String configs) {
        // Only text that is non-empty and contains both the words currency and country is kept;
        // anything else is dropped without notice and the earlier configs stay stored.
        if (!TextUtils.isEmpty(configs) && configs.contains("currency") && configs.contains("country")) {
            PricenaApplication.getPreferences().configs().put(configs);
        }
    }

    public static ArrayList<ConfigSettings> getConfigs() {
        return new Gson().fromJson(PricenaApplication.getPreferences().configs().get(), new TypeToken<ArrayList<ConfigSettings>>() {
        }.getType());
    }

    public static ConfigSettings getCurrentCountryConfigs() {
        ArrayList<ConfigSettings> configs = getConfigs();
        // Starting from an empty ConfigSettings means callers never get null back, even when
        // nothing is stored or no entry matches.
        ConfigSettings result = new ConfigSettings();
        if (configs != null) {
            // The loop does not stop at a match, so if several entries share the current country
            // code, the last one wins.
            for (ConfigSettings settings : configs) {
                if (settings.countryCode.equals(PricenaApplication.getPreferences().countryCode().get())) {
                    result = settings;
                }
            }
        }
        return result;
    }

    public static void saveCategories(String categories) {
        // An empty JSON array is not written, so an empty reply leaves the earlier categories in
        // place.
        if (!TextUtils.equals(categories, "[]")) {
            PricenaApplication.getPreferences().categories().put(categories);
        }
    }

    public static void saveCategoriesAr(String categories) {
        if (!TextUtils.equals(categories, "[]")) {
            PricenaApplication.getPreferences().categoriesAr().put(categories);
        }
    }

    public static Category[] getCategories() {
        return new Gson().fromJson(PricenaApplication.getPreferences().categories().get(), Category[].class);
    }

    public static Category[] getCategoriesAr() {
        return new Gson().fromJson(PricenaApplication.getPreferences().categoriesAr().get(), Category[].class);
    }

    /**
     * Picks the Arabic or default list from the app locale and searches three levels: each root,
     * its children, then their children. Deeper levels are not reached, and null is returned when
     * nothing matches.
     */
    public static Category findCategoryById(String categoryId) {
        Category[] allCategories;
        if (PricenaApplication.getPreferences().appLocale().get().equals("ar")) {
            allCategories = getCategoriesAr();
        } else {
            allCategories = getCategories();
        }
        if (allCategories != null) {
            // A root's whole subtree is checked before the next root, so with duplicate ids the
            // first one in that order is returned.
            for (Category catgory : allCategories) {
                if (catgory.id.equals(categoryId)) {
                    return catgory;
                } else {
                    if (catgory.children != null) {
                        for (int i = 0; i < catgory.children.size(); i++) {
                            Category childCategory = catgory.children.get(i);
                            if (childCategory.id.equals(categoryId)) {
                                return childCategory;
                            } else {
                                if (childCategory.children != null) {
                                    for (int j = 0; j < childCategory.children.size(); j++) {
                                        Category grandChildCategory = childCategory.children.get(j);
                                        if (grandChildCategory.id.equals(categoryId)) {
                                            return grandChildCategory;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same three-level search as findCategoryById but matching on slug, with the locale given by
     * the caller instead of read from preferences.
     */
    public static Category findCategoryBySlug(String slug, String locale) {
        Category[] allCategories;
        if (locale.equals("ar")) {
            allCategories = getCategoriesAr();
        } else {
            allCategories = getCategories();
        }
        if (allCategories != null) {
            for (Category catgory : allCategories) {
                if (catgory.slug.equals(slug)) {
                    return catgory;
                } else {
                    if (catgory.children != null) {
                        for (int i = 0; i < catgory.children.size(); i++) {
                            Category childCategory = catgory.children.get(i);
                            if (childCategory.slug.equals(slug)) {
                                return childCategory;
                            } else {
                                if (childCategory.children != null) {
                                    for (int j = 0; j < childCategory.children.size(); j++) {
                                        Category grandChildCategory = childCategory.children.get(j);
                                        if (grandChildCategory.slug.equals(slug)) {
                                            return grandChildCategory;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void saveSliders(String sliders) {
        PricenaApplication.getPreferences().sliders().put(sliders);
    }

    public static ArrayList<ImageSlider> getSliders() {
        ArrayList<ImageSlider> result = new Gson().fromJson(PricenaApplication.getPreferences().sliders().get(), new TypeToken<ArrayList<ImageSlider>>() {
        }.getType());
        // An empty list stands in for null so callers can iterate without a check.
        return result == null ? new ArrayList<ImageSlider>() : result;
    }

    /**
     * Appends rather than replaces. When groups are already stored and the argument is not null,
     * the new groups are parsed, added after the old ones, and the combined list is written back.
     * For example, stored [A,B] plus incoming [C] gives [A,B,C]; duplicates are not removed.
     */
    public static void saveProductGroups(String product_groups) {
        ArrayList<ProductGroup> result = getProductGroups();
        if (result == null || result.size() == 0 || product_groups == null) {
            // A null argument or an empty stored list takes this branch, writing the text as
            // given.
            PricenaApplication.getPreferences().productGroups().put(product_groups);
        } else {
            ArrayList<ProductGroup> temp = new Gson().fromJson(product_groups, new TypeToken<ArrayList<ProductGroup>>() {
            }.getType());
            result.addAll(temp);
            PricenaApplication.getPreferences().productGroups().put(new Gson().toJson(result, new TypeToken<ArrayList<ProductGroup>>() {
            }.getType()));
        }
    }

    /**
     * Same merge logic as saveProductGroups, kept under a separate preference for the paginated
     * list.
     */
    public static void savePagginatedProductGroups(String product_groups) {
        ArrayList<ProductGroup> result = getPagginatedProductGroups();
        if (result == null || result.size() == 0 || product_groups == null) {
            PricenaApplication.getPreferences().pagginatedProductGroups().put(product_groups);
        } else {
            ArrayList<ProductGroup> temp = new Gson().fromJson(product_groups, new TypeToken<ArrayList<ProductGroup>>() {
            }.getType());
            result.addAll(temp);
            PricenaApplication.getPreferences().pagginatedProductGroups().put(new Gson().toJson(result, new TypeToken<ArrayList<ProductGroup>>() {
            }.getType()));
        }
    }

    /**
     * Never returns null, so the merge in saveProductGroups decides between its branches on the
     * list size.
     */
    public static ArrayList<ProductGroup> getProductGroups() {
        ArrayList<ProductGroup> result = new Gson().fromJson(PricenaApplication.getPreferences().productGroups().get(), new TypeToken<ArrayList<ProductGroup>>() {
        }.getType());
        return result == null ? new ArrayList<ProductGroup>() : result;
    }

    public static ArrayList<ProductGroup> getPagginatedProductGroups() {
        ArrayList<ProductGroup> result = new Gson().fromJson(PricenaApplication.getPreferences().pagginatedProductGroups().get(), new TypeToken<ArrayList<ProductGroup>>() {
        }.getType());
        return result == null ? new ArrayList<ProductGroup>() : result;
    }

    public static void saveStores(String stores) {
        PricenaApplication.getPreferences().storesList().put(stores);
    }

    /**
     * Arrays.sort uses StoreItem's natural ordering. With sort false the stored order is kept, and
     * null is returned when nothing is stored.
     */
    public static StoreItem[] getStores(boolean sort) {
        StoreItem[] result = new Gson().fromJson(PricenaApplication.getPreferences().storesList().get(), StoreItem[].class);
        if (sort && result != null) {
            Arrays.sort(result);
        }
        return result;
    }

    public static void saveCoupons(String coupons) {
        PricenaApplication.getPreferences().latestCoupons().put(coupons);
    }

    public static ArrayList<StoreOffer> getCoupons() {
        // Like the other list getters, this turns a missing value into an empty list.
        ArrayList<StoreOffer> result = new Gson().fromJson(PricenaApplication.getPreferences().latestCoupons().get(), new TypeToken<ArrayList<StoreOffer>>() {
        }.getType());
        return result == null ? new ArrayList<StoreOffer>() : result;
    }

    public static void saveRecentlyViewedProducts(String products) {
        PricenaApplication.getPreferences().historyProducts().put(products);
    }

    public static ArrayList<Product> getRecentlyViewedProducts() {
        ArrayList<Product> result = new Gson().fromJson(PricenaApplication.getPreferences().historyProducts().get(), new TypeToken<ArrayList<Product>>() {
        }.getType());
        return result == null ? new ArrayList<Product>() : result;
    }

    /**
     * Falls back to an empty Country when no entry matches the selected code; as with the config
     * lookup, the last match wins.
     */
    private static Country getCurrentCountry() {
        Country[] countries = getCountriesList();
        Country result = null;
        for (Country country : countries) {
            if (country.countryCode.equals(PricenaApplication.getPreferences().countryCode().get())) {
                result = country;
            }
        }
        return result == null ? new Country() : result;
    }

    public static String getCurrentCountryName() {
        Country currentCountry = getCurrentCountry();
        // An ar locale reads the Arabic name field; every other locale gets the default name.
        return PricenaApplication.getPreferences().appLocale().get().equals("ar") ? currentCountry.country_ar : currentCountry.country;
    }

    /**
     * viewedStores holds entries such as 12_ae_1700000000000; in the form
     * storeId_countryCode_millis, each ended by a semicolon. Returns the timestamp text of the
     * first entry matching both id and country, or an empty string when that pair was never
     * recorded.
     */
    public static String storeViewed(String storeId, String countryCode) {
        String stores = PricenaApplication.getPreferences().viewedStores().get();
        // String.split drops the empty piece after the final semicolon, so each element is one
        // whole entry.
        String[] splitStores = stores.split(";");
        for (String store : splitStores) {
            String[] wrapStore = store.split("_");
            if (TextUtils.equals(wrapStore[0], storeId) && TextUtils.equals(wrapStore[1], countryCode)) {
                return wrapStore[2];
            }
        }
        return "";
    }

    public static void updateTimestampForViewedStore(String storeId, String countryCode) {
        String stores = PricenaApplication.getPreferences().viewedStores().get();
        String[] splitStores = stores.split(";");
        for (String store : splitStores) {
            String[] wrapStore = store.split("_");
            if (TextUtils.equals(wrapStore[0], storeId) && TextUtils.equals(wrapStore[1], countryCode)) {
                // String.replace puts the current time in milliseconds in place of every
                // occurrence of the old timestamp text in the stored string, and the result is
                // saved at once.
                String updateStores = stores.replace(wrapStore[2], String.valueOf(System.currentTimeMillis()));
                PricenaApplication.getPreferences().viewedStores().put(updateStores);
            }
        }
    }

    /**
     * Empty ids or country codes are ignored. Nothing here stops a second entry for the same pair,
     * and storeViewed reads only the first one it finds.
     */
    public static void addStoreViewed(String storeId, String countryCode) {
        if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(countryCode)) {
            String stores = PricenaApplication.getPreferences().viewedStores().get();
            // Builds storeId_countryCode_millis followed by the semicolon that the split in
            // storeViewed relies on.
            storeId = storeId.concat("_").concat(countryCode).concat("_").concat(String.valueOf(System.currentTimeMillis()).concat(";"));
            stores = stores + storeId;
            PricenaApplication.getPreferences().viewedStores().put(stores);
        }
    }

    /**
     * Product entries use the shorter form productId_millis; with no country part, so the
     * timestamp is the second field.
     */
    public static String productViewed(String productId) {
        String products = PricenaApplication.getPreferences().viewedProducts().get();
        String[] splitProducts = products.split(";");
        for (String product : splitProducts) {
            String[] wrapProduct = product.split("_");
            if (TextUtils.equals(wrapProduct[0], productId)) {
                return wrapProduct[1];
            }
        }
        return "";
    }

    public static void updateTimestampForViewedProduct(String productId) {
        String stores = PricenaApplication.getPreferences().viewedProducts().get();
        String[] splitStores = stores.split(";");
        for (String store : splitStores) {
            String[] wrapStore = store.split("_");
            if (TextUtils.equals(wrapStore[0], productId)) {
                // Same whole-string replacement as for stores, applied to the product history
                // string.
                String updateStores = stores.replace(wrapStore[1], String.valueOf(System.currentTimeMillis()));
                PricenaApplication.getPreferences().viewedProducts().put(updateStores);
            }
        }
    }

    /**
     * Unlike addStoreViewed there is no empty check, so a null productId throws on concat and an
     * empty one is still recorded.
     */
    public static void addProductViewed(String productId) {
        String products = PricenaApplication.getPreferences().viewedProducts().get();
        productId = productId.concat("_").concat(String.valueOf(System.currentTimeMillis()).concat(";"));
        products = products + productId;
        PricenaApplication.getPreferences().viewedProducts().put(products);
    }

}
