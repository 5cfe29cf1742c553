/*
 * Turns raw JSON response strings into the app's entity objects, with one static method per
 * response kind. Each method creates its own Gson instance, so calls share no state. Most methods
 * map a JSON array straight into an ArrayList, or a JSON object into its response class. A few
 * reshape the data on the way: store offers are filtered by type, international stores are grouped
 * and pruned, filter responses are patched before parsing, product variations are sorted, and
 * search results switch between a flat and a grouped layout. Only parseInternationalStores,
 * parseFilters and parseSearchResult catch parse errors; the other methods pass them on to the
 * caller.
 */
package com.norsabex.pricena.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.api.entities.AlertResponse;
import com.norsabex.pricena.api.entities.DecryptedStringsResponse;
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
import com.norsabex.pricena.api.entities.ProductGroups;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.api.entities.ProductTranslation;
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

/**
 * Responsible for parsing the raw string JSON response to java objects
 */
public class ApiResponseParser {


    /**
     * Maps a JSON array of review summaries into a list. The Arrays.asList view is copied into a
     * new ArrayList so callers can add or remove items.
     */
    public static ArrayList<ReviewsInfo> parseReviewsInfoList(String str) {

        Gson gson = new Gson();
        ReviewsInfo[] result = gson.fromJson(str, ReviewsInfo[].class);

        return new ArrayList<ReviewsInfo>(Arrays.asList(result));
    }

    /**
     * Maps one JSON object onto StoreInfoResponse; fields missing from the JSON keep their Java
     * defaults.
     */
    public static StoreInfoResponse parseStoreInfo(String str) {

        Gson gson = new Gson();
        return gson.fromJson(str, StoreInfoResponse.class);
    }

    /**
     * Keeps only offers whose OfferType is exactly "coupon" or "offer". For example, an array with
     * types coupon, banner and offer yields two entries. A null parse result gives an empty list
     * rather than null.
     */
    public static ArrayList<StoreOffer> parseStoreOffers(String str) {

        ArrayList<StoreOffer> storeOffers = new ArrayList<>();

        Gson gson = new Gson();
        StoreOffer[] result = gson.fromJson(str, StoreOffer[].class);

        if(result != null) {
            for(StoreOffer storeOffer : result) {
                // TextUtils.equals accepts null, so an offer without an OfferType is dropped
                // instead of throwing.
                if(TextUtils.equals(storeOffer.OfferType, "coupon") || TextUtils.equals(storeOffer.OfferType, "offer")) {
                    storeOffers.add(storeOffer);
                }
            }
        }

        return storeOffers;
    }

    public static StoreResponse parseStoreResponse(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, StoreResponse.class);
    }

    /**
     * Parse price summary list
     */
    public static ArrayList<PriceSummary> parsePriceSummaries(String jsonResponse) {

        Gson gson = new Gson();
        PriceSummary[] result = gson.fromJson(jsonResponse, PriceSummary[].class);

        return new ArrayList<PriceSummary>(Arrays.asList(result));
    }

    /**
     * Parse the IsReviewed API response
     */
    public static boolean isNotReviewed(String jsonResponse){

        // Only a reviewed value of exactly zero counts as not reviewed; 1, 2 or any other nonzero
        // number returns false.
        Gson gson = new Gson();
        IsReviewedResponse response = gson.fromJson(jsonResponse, IsReviewedResponse.class);

        return response.reviewed == 0 ;
    }

    /**
     * Parse the product alert API response from JSON string to an object
     */
    public static AlertResponse parseAlertResponse(String jsonResponse) {

        Gson gson = new Gson();

        return  gson.fromJson(jsonResponse, AlertResponse.class);
    }

    /**
     * Parse the decrypted strings API response from json to an object
     */
    public static DecryptedStringsResponse parseDecryptedStrings(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, DecryptedStringsResponse.class);
    }


    /**
     * Parse a JSON string to a String list
     */
    public static ArrayList<String> parseStringList(String jsonResponse) {

        Gson gson = new Gson();
        String[] result = gson.fromJson(jsonResponse, String[].class);

        return new ArrayList<String>(Arrays.asList(result));
    }

    /**
     * Parse the feeds in JSON string to an array list of Feeds
     * @param jsonResponse JSON response from the API
     */
    public static ArrayList<Feed> parseFeeds(String jsonResponse) {

        Gson gson = new Gson();
        Feed[] result = gson.fromJson(jsonResponse, Feed[].class);

        return new ArrayList<Feed>(Arrays.asList(result));
    }

    /**
     * Parses a JSON array whose items are themselves arrays of stores, keeping one inner list per
     * item. Stores without a StoreID are removed, and groups left empty are skipped, so every kept
     * group holds at least one store. For example, [[{StoreID:1},{}],[{}]] yields one group with
     * one store.
     */
    public static InternationalStoresResponse parseInternationalStores(String responseString) {

        InternationalStoresResponse internationalStoresResponse=new InternationalStoresResponse();
        // results is created before parsing so the caller always gets a non-null list, even when
        // the input cannot be read.
        internationalStoresResponse.results=new ArrayList<>();

        Gson gson = new Gson();
        JSONArray arr=null;
        ArrayList<InternationalStore> internationalStores;
        try {
            arr=new JSONArray(responseString);
            for ( int  i=0;i<arr.length();i++)
            {
                // Each item is turned back into text with toString and parsed again by Gson,
                // because org.json hands back untyped JSONArray values rather than
                // InternationalStore objects.
                internationalStores = (ArrayList<InternationalStore>) gson.fromJson(arr.get(i).toString(), new TypeToken<ArrayList<InternationalStore>>(){}.getType());
                // Stores are removed through the iterator; removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                for (Iterator<InternationalStore> iterator = internationalStores.iterator(); iterator.hasNext(); ) {
                    InternationalStore value = iterator.next();
                    if (value.StoreID==null) {
                        iterator.remove();
                    }
                }
                if (internationalStores.size()>0)
                    internationalStoresResponse.results.add(internationalStores);
            }

        } catch (JSONException e) {
        }



        // A JSONException ends the loop early, so groups read before the bad item are returned and
        // later ones are not.
        return internationalStoresResponse;
    }

    public static ArrayList<Product> parseProducts(String jsonResponse) {

        Gson gson = new Gson();
        Product[] result = gson.fromJson(jsonResponse, Product[].class);

        return new ArrayList<Product>(Arrays.asList(result));
    }

    public static ArrayList<OnlineStore> parseOnlineStores(String response) {

        Gson gson = new Gson();
        OnlineStore[] result = gson.fromJson(response, OnlineStore[].class);

        return new ArrayList<OnlineStore>(Arrays.asList(result));
    }

    /**
     * Gives back null instead of throwing when Gson cannot map the patched text to
     * FiltersResponse.
     */
    public static FiltersResponse parseFilters(String jsonResponse) {

        // treat an empty MinPrice or MaxPrice array as null
        jsonResponse = jsonResponse.replace("\"MinPrice\":[]", "\"MinPrice\":null");
        // The replacement matches literal text only, so a form with spaces, such as "MaxPrice":
        // [], is not rewritten.
        jsonResponse = jsonResponse.replace("\"MaxPrice\":[]", "\"MaxPrice\":null");

        Gson gson = new Gson();
        FiltersResponse result = null;
        try {
            result = gson.fromJson(jsonResponse, FiltersResponse.class);
        } catch (Exception ex) {
            // no operation
        }

        return result;
    }

    public static ProductDetailsResponse parseProductDetails(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, ProductDetailsResponse.class);
    }


    public static ProductGroups parseProductGroups(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, ProductGroups.class);
    }

    public static ArrayList<Image> parseImages(String jsonResponse) {

        Gson gson = new Gson();
        Image[] result = gson.fromJson(jsonResponse, Image[].class);

        return new ArrayList<Image>(Arrays.asList(result));
    }

    /**
     * Parses a product and then sorts its two variation lists in place, ascending by the compareTo
     * of FromPrice and of price respectively. Lists that are null are left as they are.
     */
    public static ProductResponse parseProductResponse(String jsonResponse) {

        ProductResponse response = null;

        Gson gson = new Gson();
        response = gson.fromJson(jsonResponse, ProductResponse.class);

        if(response != null) {
            ArrayList<ProductVariation> productsVariation = response.productsVariations;
            if(productsVariation != null) {
                // The comparator calls compareTo on each FromPrice, so every variation in the list
                // needs a non-null FromPrice.
                Collections.sort(productsVariation, (entity1, entity2) -> entity1.FromPrice.compareTo(entity2.FromPrice));
            }

            ArrayList<ProductModelVariation> productsModelVariation = response.productsModelVariations;
            if(productsModelVariation != null) {
                Collections.sort(productsModelVariation, (entity1, entity2) -> entity1.price.compareTo(entity2.price));
            }
        }

        return response;
    }

    public static ProductTranslation parseProductTranslation(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, ProductTranslation.class);
    }

    /**
     * Parse the JSON response to an array list of products
     */
    public static ArrayList<Product> parseProductsFromArray(String jsonResponse) {

        Gson gson = new Gson();
        Product[] result = gson.fromJson(jsonResponse, Product[].class);

        return new ArrayList<Product>(Arrays.asList(result));
    }

    public static ProfileResponse parseProfile(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, ProfileResponse.class);
    }

    /**
     * Does no JSON parsing. The profile counts as active if the text contains "true" anywhere, as
     * in {"active":true}. Any other text, including "false", leaves active at its default.
     */
    public static ProfileStatus parseProfileStatus(String responseString) {

        ProfileStatus out = new ProfileStatus();

        if(responseString.contains("true")) {
            out.active = true;
        }

        return out;
    }

    public static PromptResponse parsePrompt(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, PromptResponse.class);
    }

    public static PushRegistrationResponse parsePushRegistration(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, PushRegistrationResponse.class);
    }

    /**
     * Parse the reviews response to an array list
     */
    public static ArrayList<Review> parseReviews(String jsonResponse) {

        Gson gson = new Gson();
        Review[] result = gson.fromJson(jsonResponse, Review[].class);

        return new ArrayList<Review>(Arrays.asList(result));
    }

    /**
     * Parse the scans JSON array response to ArrayList of Scans
     */
    public static ArrayList<Scan> parseScans(String jsonResponse){

        Gson gson = new Gson();
        Scan[] result = gson.fromJson(jsonResponse, Scan[].class);

        return new ArrayList<Scan>(Arrays.asList(result));
    }

    /**
     * Chooses between two layouts with a substring check. Without "groups":1, the whole object
     * goes to Gson, and a null parse becomes an empty result. With it, the results array is read
     * as groups of products and shareUrl is copied. Any exception in either branch, such as a
     * missing shareUrl key, yields an empty result instead of throwing.
     */
    public static SearchResultResponse parseSearchResult(String jsonString) {

        SearchResultResponse searchProduct;

        try {
            // This is a plain text match, so "groups": 1 written with a space takes the flat Gson
            // path.
            if (!jsonString.contains("\"groups\":1")) {
                Gson gson = new Gson();
                searchProduct = gson.fromJson(jsonString, SearchResultResponse.class);
                if (searchProduct == null) {
                    searchProduct = new SearchResultResponse();
                    searchProduct.results = new ArrayList<>();
                }
            }else {

                searchProduct = new SearchResultResponse();
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(jsonString);
                searchProduct.groups = 1;
                // Here results is an array of arrays, so it is read into productGroups through a
                // TypeToken. The flat results list is then set empty and total to "0", so readers
                // of those fields see no items instead of null.
                searchProduct.productGroups = new Gson().fromJson(jsonObject.getJSONArray("results").toString(),
                        new TypeToken<ArrayList<ArrayList<Product>>>() {}.getType());
                searchProduct.shareUrl = jsonObject.getString("shareUrl");
                searchProduct.results = new ArrayList<>();
                searchProduct.total = "0";
            }
        }catch (Exception ex) {

            searchProduct = new SearchResultResponse();
            searchProduct.results = new ArrayList<>();
        }

        return searchProduct;
    }

    public static SearchSuggestion parseSearchSuggestion(String jsonResponse) {

        Gson gson = new Gson();
        return gson.fromJson(jsonResponse, SearchSuggestion.class);
    }

    /**
     * Parse the JSON string to array list of FeedSetting
     * @param jsonResponse JSON response from the API
     */
    public static ArrayList<FeedSetting> parseFeedSettings(String jsonResponse) {

        Gson gson = new Gson();
        FeedSetting[] result = gson.fromJson(jsonResponse, FeedSetting[].class);

        return new ArrayList<FeedSetting>(Arrays.asList(result));
    }

    public static Status parseStatus(String responseString) {

        Gson gson = new Gson();
        return gson.fromJson(responseString, Status.class);
    }

    public static StatusMsg parseStatusMsg(String responseString) {

        Gson gson = new Gson();
        return gson.fromJson(responseString, StatusMsg.class);
    }
}
