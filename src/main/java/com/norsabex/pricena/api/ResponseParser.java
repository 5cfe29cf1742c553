/*
 * Converts JSON response bodies from the API into entity objects and lists, building a fresh Gson
 * instance on each call. Every method is static and keeps no state, so they can be called in any
 * order and from any thread. A few methods reshape the data on the way: the search parser picks a
 * grouped or flat layout, store offers are filtered by type, filter bodies are patched before
 * parsing, product variations are sorted by price, and international stores are grouped and
 * pruned. Failure handling differs: parseSearchResult and parseFiltersResponse catch exceptions,
 * parseInternationalStores catches only JSONException, and the rest let Gson exceptions reach the
 * caller.
 */
package com.norsabex.pricena.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.api.entities.AlertResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Feed;
import com.norsabex.pricena.api.entities.FeedSetting;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.InternationalStoresResponse;
import com.norsabex.pricena.api.entities.IsReviewedResponse;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.PriceSummary;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductDetailsResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.api.entities.ProductVariation;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.ProfileStatus;
import com.norsabex.pricena.api.entities.PromptResponse;
import com.norsabex.pricena.api.entities.PushRegistrationResponse;
import com.norsabex.pricena.api.entities.Review;
import com.norsabex.pricena.api.entities.ReviewsInfo;
import com.norsabex.pricena.api.entities.Scan;
import com.norsabex.pricena.api.entities.SearchResultResponse;
import com.norsabex.pricena.api.entities.SearchSuggestion;
import com.norsabex.pricena.api.entities.Status;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.api.entities.StoreInfoResponse;
import com.norsabex.pricena.api.entities.StoreOffer;
import com.norsabex.pricena.api.entities.StoreResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Gson maps the JSON array to a Product array, and copying it into an ArrayList gives callers
     * a resizable list, since Arrays.asList alone is fixed-size.
     */
    public static ArrayList<Product> parseProducts(String input) {
        Product[] products = new Gson().fromJson(input, Product[].class);
        return new ArrayList<>(Arrays.asList(products));
    }

    public static StatusMsg parseStatusMsg(String input) {
        return new Gson().fromJson(input, StatusMsg.class);
    }

    public static Status parseStatus(String input) {
        return new Gson().fromJson(input, Status.class);
    }

    public static boolean getIsStoreReviewed(String input) {
        IsReviewedResponse result = new Gson().fromJson(input, IsReviewedResponse.class);
        return result.reviewed == 0;
    }

    public static ProfileResponse parseProfileResponse(String input) {
        return new Gson().fromJson(input, ProfileResponse.class);
    }

    /**
     * Does no JSON parsing: active is set to true when the raw text contains the substring "true"
     * anywhere, so a true value in any field or inside any string also sets it; otherwise active
     * keeps whatever the ProfileStatus constructor gives it.
     */
    public static ProfileStatus parseProfileStatus(String input) {
        ProfileStatus profileStatus = new ProfileStatus();
        if (input.contains("true")) {
            profileStatus.active = true;
        }
        return profileStatus;
    }

    /**
     * Chooses the layout from the raw text. A body containing "groups":1, with no space after the
     * colon, is read as grouped results, and anything else is read as a flat SearchResultResponse.
     */
    public static SearchResultResponse parseSearchResult(String result) {
        try {
            SearchResultResponse searchResult;
            if (result.contains("\"groups\":1")) {
                searchResult = new SearchResultResponse();
                JSONObject jsonObject = new JSONObject(result);

                searchResult.groups = 1;

                Gson gson = new Gson();
                // The results array holds one inner array of products per group, so for example
                // [[p1,p2],[p3]] becomes two groups.
                searchResult.productGroups = gson.fromJson(jsonObject.getJSONArray("results").toString(),
                        new TypeToken<ArrayList<ArrayList<Product>>>() {
                        }.getType());
                searchResult.shareUrl = jsonObject.getString("shareUrl");
                // A grouped reply fills productGroups instead, so results is set to an empty list
                // and total to "0" rather than being left unset.
                searchResult.results = new ArrayList<>();
                searchResult.total = "0";
            } else {
                searchResult = new Gson().fromJson(result, SearchResultResponse.class);
                // Gson returns null for an empty body, so a blank response still yields an empty
                // result rather than null.
                if (searchResult == null) {
                    searchResult = new SearchResultResponse();
                    searchResult.results = new ArrayList<>();
                }
            }
            return searchResult;

        } catch (Exception e) {
            // Any failure gives the same empty result, whether from malformed JSON or from a
            // grouped reply with no results or shareUrl, so every path through this method returns
            // a non-null object with a non-null results list.
            SearchResultResponse searchResult = new SearchResultResponse();
            searchResult.results = new ArrayList<>();
            return searchResult;
        }
    }

    public static ArrayList<StoreOffer> parseStoreOffers(String input) {
        ArrayList<StoreOffer> storeOffers = new ArrayList<>();

        StoreOffer[] offersArray = new Gson().fromJson(input, StoreOffer[].class);

        // A null array, as Gson returns for an empty body, leaves the list empty.
        if (offersArray != null) {
            for (StoreOffer storeOffer : offersArray) {
                // Keeps only offers whose OfferType is exactly "coupon" or "offer", with matching
                // case. TextUtils.equals is null-safe, so an offer with no type is dropped without
                // throwing.
                if (TextUtils.equals(storeOffer.OfferType, "coupon") || TextUtils.equals(storeOffer.OfferType, "offer")) {
                    storeOffers.add(storeOffer);
                }
            }
        }
        return storeOffers;
    }

    public static AlertResponse parseAlertResponse(String input) {
        return new Gson().fromJson(input, AlertResponse.class);
    }

    public static ProductDetailsResponse parseProductDetails(String input) {
        return new Gson().fromJson(input, ProductDetailsResponse.class);
    }

    public static ArrayList<Review> parseReviews(String result) {
        Review[] reviews = new Gson().fromJson(result, Review[].class);
        return new ArrayList<>(Arrays.asList(reviews));
    }

    public static ArrayList<OnlineStore> parseOnlineStores(String result) {
        OnlineStore[] stores = new Gson().fromJson(result, OnlineStore[].class);
        return new ArrayList<>(Arrays.asList(stores));
    }

    public static ArrayList<Image> parseProductImages(String result) {
        Image[] images = new Gson().fromJson(result, Image[].class);
        return new ArrayList<>(Arrays.asList(images));
    }

    /**
     * Parses the same Product array shape as parseProducts.
     */
    public static ArrayList<Product> parseInternationalSuggestions(String result) {
        Product[] products = new Gson().fromJson(result, Product[].class);
        return new ArrayList<>(Arrays.asList(products));
    }

    public static ArrayList<Feed> parseFeedResponse(String result) {
        Feed[] feeds = new Gson().fromJson(result, Feed[].class);
        return new ArrayList<>(Arrays.asList(feeds));
    }

    public static ArrayList<Scan> parseScanResponse(String result) {
        Scan[] scans = new Gson().fromJson(result, Scan[].class);
        return new ArrayList<>(Arrays.asList(scans));
    }

    public static ArrayList<FeedSetting> parseSettingsResponse(String result) {
        FeedSetting[] feeds = new Gson().fromJson(result, FeedSetting[].class);
        return new ArrayList<>(Arrays.asList(feeds));
    }

    /**
     * The replacements match exact text only. "MinPrice":[] becomes "MinPrice":null, but
     * "MinPrice": [] with a space is left unchanged before Gson parses it.
     */
    public static FiltersResponse parseFiltersResponse(String result) {
        // The server sends empty arrays instead of null for missing price bounds
        result = result.replace("\"MinPrice\":[]", "\"MinPrice\":null").replace("\"MaxPrice\":[]", "\"MaxPrice\":null");
        // Stays null if Gson throws, so callers must handle a null return both for bad input and
        // for an empty body.
        FiltersResponse filters = null;

        try {
            filters = new Gson().fromJson(result, FiltersResponse.class);
        } catch (Exception ex) {
        }

        return filters;
    }

    public static ProductResponse parseProductResponse(String result) {
        ProductResponse productResponse = new Gson().fromJson(result, ProductResponse.class);
        // Sorts each list in place in ascending order, by FromPrice or by price, so the cheapest
        // variation comes first. Both comparators call compareTo on that field, so every element
        // needs a non-null price.
        if (productResponse != null) {
            if(productResponse.productsVariations != null) {
                Collections.sort(productResponse.productsVariations, (ProductVariation o1, ProductVariation o2) -> o1.FromPrice.compareTo(o2.FromPrice));
            }
            if(productResponse.productsModelVariations != null) {
                Collections.sort(productResponse.productsModelVariations, (ProductModelVariation o1, ProductModelVariation o2) -> o1.price.compareTo(o2.price));
            }

        }
        return productResponse;
    }

    /**
     * Expects an outer JSON array of groups, each an array of stores, and returns the non-empty
     * groups in their original order.
     */
    public static InternationalStoresResponse parseInternationalStores(String result) {
        InternationalStoresResponse internationalStoresResponse = new InternationalStoresResponse();
        internationalStoresResponse.results = new ArrayList<>();
        try {
            // Only JSONException is caught, so a body that is not a JSON array gives an empty
            // results list, while Gson errors inside the loop reach the caller.
            JSONArray jsonArray = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<InternationalStore> storesByGrop = gson.fromJson(jsonArray.get(i).toString(),
                        new TypeToken<ArrayList<InternationalStore>>() {
                        }.getType());
                // Stores without a StoreID are removed through the iterator, which avoids the
                // ConcurrentModificationException that removing inside a for-each loop would
                // throw.
                Iterator<InternationalStore> iterator = storesByGrop.iterator();
                while(iterator.hasNext()) {
                    InternationalStore store = iterator.next();
                    if(store.StoreID == null) {
                        iterator.remove();
                    }
                }
                // Groups left empty are skipped. For example,
                // [[{"StoreID":null}],[{"StoreID":5},{"StoreID":null}]] yields one group holding
                // only store 5.
                if (storesByGrop.size() > 0)
                    internationalStoresResponse.results.add(storesByGrop);
            }
        } catch (JSONException e) {
        }
        return internationalStoresResponse;
    }

    /**
     * Reads a JSON array of ReviewsInfo; the single-object StoreInfoResponse form is handled by
     * parseStoreInfoResponse.
     */
    public static ArrayList<ReviewsInfo> parseStoreInfo(String result) {
        ReviewsInfo[] reviews = new Gson().fromJson(result, ReviewsInfo[].class);
        return new ArrayList<>(Arrays.asList(reviews));
    }

    public static StoreInfoResponse parseStoreInfoResponse(String result) {
        return new Gson().fromJson(result, StoreInfoResponse.class);
    }

    public static StoreResponse parseStoreResponse(String result) {
        return new Gson().fromJson(result, StoreResponse.class);
    }

    public static ArrayList<PriceSummary> parseSummary(String result) {
        PriceSummary[] summary = new Gson().fromJson(result, PriceSummary[].class);
        return new ArrayList<>(Arrays.asList(summary));
    }

    public static ArrayList<ProductGroup> parseProductGroups(String jsonResult) {
        ProductGroup[] productGroupArray = new Gson().fromJson(jsonResult, ProductGroup[].class);
        return new ArrayList<>(Arrays.asList(productGroupArray));
    }

    public static PromptResponse parsePromptResponse(String input) {
        return new Gson().fromJson(input, PromptResponse.class);
    }

    public static PushRegistrationResponse parsePushRegistrationResponse(String input) {
        return new Gson().fromJson(input, PushRegistrationResponse.class);
    }

    public static SearchSuggestion parseSearchSuggestion(String result) {
        return new Gson().fromJson(result, SearchSuggestion.class);
    }

    public static ArrayList<ConfigSettings> parseConfigSettings(String result) {
        ConfigSettings[] settings = new Gson().fromJson(result, ConfigSettings[].class);
        return new ArrayList<>(Arrays.asList(settings));
    }

    /**
     * Reads a plain JSON array of strings, so for example ["12","34"] gives a two-element list.
     */
    public static ArrayList<String> parseFavIds(String result) {
        String[] ids = new Gson().fromJson(result, String[].class);
        return new ArrayList<>(Arrays.asList(ids));
    }
}
