/*
 * Reads and writes app data kept as JSON strings in the application's settings object, converting
 * with Gson on each call rather than holding anything in memory. Getters parse the stored text
 * afresh, so every call returns new objects, and several list getters substitute empty lists for
 * missing data. Small timestamp records are kept as semicolon-separated strings of
 * underscore-joined fields, which the pair and triple helpers append to and scan.
 */
package com.norsabex.pricena.deeplink;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Country;
import com.norsabex.pricena.api.entities.ImageSlider;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.SlidersResponse;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.api.entities.StoreOffer;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalDataStore {


    /**
     * Returns null when no categories JSON is stored, since Gson yields null for null or empty
     * input.
     */
    public static Category[] getCategories() {
        return new Gson().fromJson(PricenaApplication.getSettings().getCategoriesJson(), Category[].class);
    }

    /**
     * Scans the stored countries in order. Null codes compare equal under TextUtils.equals, and
     * with no countries stored the answer is false.
     */
    public static boolean isCountrySupported(String countryCode) {
        Country[] countries = getCountries();
        if (countries != null) {
            for (Country country : countries) {
                if (TextUtils.equals(country.countryCode, countryCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The TypeToken keeps the generic element type so Gson builds ConfigSettings objects instead
     * of maps. The result can be null.
     */
    public static ArrayList<ConfigSettings> getConfigSettingsList() {
        TypeToken<ArrayList<ConfigSettings>> token = new TypeToken<ArrayList<ConfigSettings>>() {
        };
        return (ArrayList<ConfigSettings>) new Gson().fromJson(PricenaApplication.getSettings().getConfigSettingsJson(), token.getType());
    }

    public static Country[] getCountries() {
        return new Gson().fromJson(PricenaApplication.getSettings().getCountriesJson(), Country[].class);
    }

    /**
     * An empty JSON array is not saved, so the previously stored list stays in place.
     */
    public static void saveCountries(String json) {
        if (!TextUtils.equals(json, "[]")) {
            PricenaApplication.getSettings().setCountriesJson(json);
        }
    }

    public static void saveCountryCurrency(String json) {
        // Saves only when the text is non-empty and contains both "currency" and "country". This
        // is a substring check, not a JSON parse.
        if (!TextUtils.isEmpty(json) && json.contains("currency") && json.contains("country")) {
            PricenaApplication.getSettings().setCountryCurrencyJson(json);
        }
    }

    public static void saveStoreItems(String json) {
        PricenaApplication.getSettings().setStoreItemsJson(json);
    }

    public static void saveProducts(String json) {
        PricenaApplication.getSettings().setProducts(json);

    }

    /**
     * When nothing is stored yet or json is null, the argument replaces the stored text outright,
     * so a null json clears it. Otherwise the parsed groups are appended after the existing ones
     * and the whole list is re-serialized. Duplicates are kept, so adding the same JSON twice
     * stores each group twice.
     */
    public static void addProductGroups(String json) {
        ArrayList<ProductGroup> productGroups = getProductGroups();
        if ((productGroups == null || productGroups.size() == 0) || json == null) {
            PricenaApplication.getSettings().setProductGroupsJson(json);
        } else {
            TypeToken<ArrayList<ProductGroup>> token = new TypeToken<ArrayList<ProductGroup>>() {
            };
            productGroups.addAll(new Gson().fromJson(json, token.getType()));
            PricenaApplication.getSettings().setProductGroupsJson(new Gson().toJson(productGroups, token.getType()));
        }
    }

    /**
     * Performs the same merge as addProductGroups on the separate cached-groups slot.
     */
    public static void addProductGroupsCached(String json) {
        ArrayList<ProductGroup> productGroups = getProductGroupsCached();
        if ((productGroups == null || productGroups.size() == 0) || json == null) {
            PricenaApplication.getSettings().setCachedProductGroupsJson(json);
        } else {
            TypeToken<ArrayList<ProductGroup>> token = new TypeToken<ArrayList<ProductGroup>>() {
            };
            productGroups.addAll(new Gson().fromJson(json, token.getType()));
            PricenaApplication.getSettings().setCachedProductGroupsJson(new Gson().toJson(productGroups, token.getType()));
        }
    }

    public static void saveProductsJson(String json) {
        PricenaApplication.getSettings().setProductsJson(json);
    }

    public static void saveRegionData(String json) {
        PricenaApplication.getSettings().setRegionData(json);
    }

    public static void saveAdsData(String json) {
        PricenaApplication.getSettings().setAdsData(json);
    }

    /**
     * Finds the entry whose first field equals pairKey and saves, through setSavedTimes, the whole
     * string with that timestamp text swapped for the current time. String.replace changes every
     * occurrence of that text.
     */
    public static void updatePairTimestamp(String pairKey) {
        String savedTimes = PricenaApplication.getSettings().getPairValues();

        // For example, "home_100;deals_200;" splits into "home_100" and "deals_200", because
        // String.split drops the trailing empty piece.
        String[] products = savedTimes.split(";");
        for (String product : products) {
            String[] value = product.split("_");
            if (TextUtils.equals(value[0], pairKey)) {
                PricenaApplication.getSettings().setSavedTimes(savedTimes.replace(value[1], String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    /**
     * Sorting uses the elements' natural ordering. When nothing is stored the array is null and is
     * returned as is.
     */
    public static StoreItem[] getStoreItems(boolean needToSort) {
        StoreItem[] storeItems = new Gson().fromJson(PricenaApplication.getSettings().getStoreItemsJson(), StoreItem[].class);
        if (needToSort && storeItems != null)
            Arrays.sort(storeItems);
        return storeItems;
    }

    /**
     * If several configs match the saved country code, the last one wins. With no match a
     * default-constructed ConfigSettings is returned, so the result is never null.
     */
    public static ConfigSettings getSelectedConfig() {
        ArrayList<ConfigSettings> configSettingses = getConfigSettingsList();
        ConfigSettings configSettings = new ConfigSettings();
        if (configSettingses != null) {
            for (ConfigSettings config : configSettingses) {
                if (config.countryCode.equals(PricenaApplication.getSettings().getCountryCode())) {
                    configSettings = config;
                }
            }
        }
        return configSettings;
    }

    public static String getCountryName() {

        Country country = getSelectedCountry();

        // Language "ar" selects the Arabic name field and any other language uses the default
        // field. With no matching country, the fields of a newly constructed Country are read.
        return PricenaApplication.getSettings().getLanguage().equals("ar") ? country.country_ar : country.country;
    }

    public static void saveCategories(String json) {

        // Skips an empty JSON array so the earlier list is kept.
        if (!TextUtils.equals(json, "[]"))
            PricenaApplication.getSettings().setCategoriesJson(json);
    }

    public static ArrayList<Product> getProducts() {
        TypeToken<ArrayList<Product>> token = new TypeToken<ArrayList<Product>>() {
        };

        ArrayList<Product> products = new Gson().fromJson(PricenaApplication.getSettings().getProductsJson(), token.getType()
        );
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    /**
     * Starts from the main list, or a new empty one, and inserts the ads entry at index 0 when
     * present. Malformed JSON is logged and, like a missing response, yields an empty list.
     */
    public static ArrayList<ImageSlider> getSliders() {
        TypeToken<SlidersResponse> token = new TypeToken<SlidersResponse>() {
        };
        try {
            SlidersResponse response = new Gson()
                    .fromJson(PricenaApplication.getSettings().getSlidersJson(), token.getType()
                    );
            if (response != null) {
                ArrayList<ImageSlider> images = response.main != null ? response.main : new ArrayList<ImageSlider>();
                if (response.ads != null) {
                    images.add(0, response.ads);
                }
                return images;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static ArrayList<StoreOffer> getStoreOffers() {
        TypeToken<ArrayList<StoreOffer>> token = new TypeToken<ArrayList<StoreOffer>>() {
        };

        ArrayList<StoreOffer> offers = new Gson().fromJson(PricenaApplication.getSettings().getStoreOffersJson(), token.getType()
        );
        if (offers == null) {
            offers = new ArrayList<>();
        }
        return offers;
    }

    public static void addTripleValue(String productID, String groupId) {
        // An entry is appended only when both productID and groupId are non-empty.
        if (!TextUtils.isEmpty(productID)) {
            if (!TextUtils.isEmpty(groupId)) {
                //append a productId_groupId_timestamp entry
                String oldValue = PricenaApplication.getSettings().getTripleValues();
                // For example, productID "42" and groupId "7" at time 5000 append "42_7_5000;".
                String tValue = productID.concat("_").concat(groupId).concat("_").concat(String.valueOf(System.currentTimeMillis()).concat(";"));
                PricenaApplication.getSettings().setSavedTimes(oldValue.concat(tValue));
            }
        }
    }

    public static Category[] getCachedCategories() {
        return new Gson().fromJson(PricenaApplication.getSettings().getCachedCategoriesJson(), Category[].class);
    }

    /**
     * Matches on both the product and the group field, then rewrites the timestamp by textual
     * replacement across the whole stored string.
     */
    public static void updateTripleValue(String productID, String groupId) {
        String savedTimes = PricenaApplication.getSettings().getTripleValues();

        String[] products = savedTimes.split(";");
        for (String product : products) {
            String[] value = product.split("_");
            if (TextUtils.equals(value[0], productID) && TextUtils.equals(value[1], groupId)) {
                PricenaApplication.getSettings().setSavedTimes(savedTimes.replace(value[2], String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    /**
     * Returns the timestamp text of the first entry matching both ids, or "" when none does. With
     * "42_7_5000;" stored, ("42", "7") gives "5000" and ("42", "8") gives "".
     */
    public static String getTripleValue(String productID, String groupId) {
        String savedTimes = PricenaApplication.getSettings().getTripleValues();
        String[] products = savedTimes.split(";");
        for (String product : products) {
            String[] value = product.split("_");
            if (TextUtils.equals(value[0], productID) && TextUtils.equals(value[1], groupId)) {
                return value[2];
            }
        }
        return "";
    }

    /**
     * Keeps the last country whose code matches the saved code. Without a match it returns an
     * empty Country, so callers can read fields without a null check.
     */
    private static Country getSelectedCountry() {
        Country[] countries = getCountries();
        Country selectedCountry = null;
        // When no countries are stored, the loop runs over no entries.
        for (Country country : countries != null ? countries : new Country[0]) {
            if (country.countryCode.equals(PricenaApplication.getSettings().getCountryCode())) {
                selectedCountry = country;
            }
        }
        if (selectedCountry == null) {
            selectedCountry = new Country();
        }
        return selectedCountry;
    }

    public static void addPairValue(String key) {
        //append a key_timestamp entry
        String oldValue = PricenaApplication.getSettings().getPairValues();
        // For example, key "home" at time 5000 appends "home_5000;".
        String tValue = key.concat("_").concat(String.valueOf(System.currentTimeMillis()).concat(";"));
        PricenaApplication.getSettings().setSavedTimes(oldValue.concat(tValue));
    }

    /**
     * The first matching entry wins and its second field is returned, so "deals_200;" gives "200"
     * for key "deals".
     */
    public static String getPairValue(String key) {
        String savedTimes = PricenaApplication.getSettings().getPairValues();
        String[] products = savedTimes.split(";");
        for (String product : products) {
            String[] value = product.split("_");
            if (TextUtils.equals(value[0], key)) {
                return value[1];
            }
        }
        return "";
    }

    /**
     * Never returns null. Missing JSON gives an empty list, which addProductGroups treats as
     * nothing stored.
     */
    public static ArrayList<ProductGroup> getProductGroups() {
        TypeToken<ArrayList<ProductGroup>> token = new TypeToken<ArrayList<ProductGroup>>() {
        };

        ArrayList<ProductGroup> productGroups = new Gson().fromJson(PricenaApplication.getSettings().getProductGroupsJson(), token.getType()
        );

        if (productGroups == null) {
            productGroups = new ArrayList<>();
        }
        return productGroups;
    }

    /**
     * Works like getProductGroups on the cached slot and also never returns null.
     */
    public static ArrayList<ProductGroup> getProductGroupsCached() {
        TypeToken<ArrayList<ProductGroup>> token = new TypeToken<ArrayList<ProductGroup>>() {
        };

        ArrayList<ProductGroup> productGroups = new Gson().fromJson(PricenaApplication.getSettings().getCachedProductGroupsJson(), token.getType()
        );

        if (productGroups == null) {
            productGroups = new ArrayList<>();
        }
        return productGroups;
    }

}
