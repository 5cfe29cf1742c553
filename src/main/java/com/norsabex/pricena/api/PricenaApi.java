/*
 * Declares the backend HTTP endpoints of a price-comparison app as a Retrofit service interface.
 * Each method maps one relative path to a Call whose response body is handed back as a String, so
 * parsing is left to the caller. Retrofit generates the implementation and resolves every path
 * against the Retrofit instance's base URL; since no path starts with a slash, a path segment in
 * that base URL is kept. Most methods carry a token and a ts query parameter alongside their own
 * data. Nothing is sent until the caller executes or enqueues the returned Call, and each Call can
 * run only once.
 */
package com.norsabex.pricena.api;

import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PricenaApi {

    /**
     * Takes only the s query value and no token or ts, unlike nearly every other method here.
     */
    @GET("settings/getToken")
    Call<String> getToken(@Query("s") String reqstr);

    /**
     * Has no parameters at all, so the request is the bare path against the base URL.
     */
    @GET("settings/version")
    Call<String> getVersion();

    @GET("settings/config")
    Call<String> getConfig(
            @Query("token") String token,
            @Query("source") int source,
            @Query("ts") String ts
    );

    @GET("user/status/isActive")
    Call<String> getProfileStatus(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * The trailing slash is part of the path as written, so the request goes to
     * settings/DecryptStrings/ with the slash kept.
     */
    @GET("settings/DecryptStrings/")
    Call<String> decryptStrings(
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("pid") String pid,
            @Query("sid") String sid
    );

    @GET("stores/list")
    Call<String> getStores(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * pid is a primitive long, so it is always sent as a decimal number. pcache and getOffline are
     * Strings and are dropped from the URL when null.
     */
    @GET("products/get")
    Call<String> getProducts(
            @Query("token") String token,
            @Query("slug") String slug,
            @Query("vendorID") String vendorID,
            @Query("pid") long pid,
            @Query("pcache") String pcache,
            @Query("ts") String ts,
            @Query("version") int version,
            @Query("getOffline") String getOffline,
            @Query("source") int source
    );

    @GET("products/Images")
    Call<String> getImages(
            @Query("token") String token,
            @Query("slug") String slug,
            @Query("pid") long pid,
            @Query("ts") String ts
    );

    @GET("products/Properties")
    Call<String> getProperties(
            @Query("token") String token,
            @Query("slug") String slug,
            @Query("pid") long pid,
            @Query("ts") String ts
    );

    /**
     * noProductIDSent is a primitive int, so it is always present in the query, even when the
     * caller has no meaningful value for it.
     */
    @GET("products/Graph")
    Call<String> getGraphData(
            @Query("token") String token,
            @Query("pid") long pid,
            @Query("ts") String ts,
            @Query("noProductIDSent") int noProductIDSent
    );

    @GET("products/RelatedProductsWithAds")
    Call<String> getRelatedProducts(
            @Query("token") String token,
            @Query("pid") long pid,
            @Query("ts") String ts
    );

    /**
     * In this form POST, token and ts stay in the URL query, while slug, pid and desc travel in
     * the url-encoded body, so a long description does not lengthen the URL.
     */
    @FormUrlEncoded
    @POST("products/TranslateDescription")
    Call<String> getProductsTranslation(
            @Query("token") String token,
            @Query("ts") String ts,
            @Field("slug") String slug,
            @Field("pid") long pid,
            @Field("desc") String desc
    );

    @GET("products/getPropertiesTranslation")
    Call<String> getPropertiesTranslation(
            @Query("token") String AccessToken,
            @Query("ts") String timestamp,
            @Query("slug") String slug,
            @Query("pid") long iPid
    );

    /**
     * The Java parameter named tokens is sent under the body key pids; only token and ts go in the
     * query string.
     */
    @FormUrlEncoded
    @POST("products/Details2")
    Call<String> getProductDetails(
            @Field("pids") String tokens,
            @Field("getOffline") String getOffline,
            @Field("source") int source,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * The value passed as iProductID is sent under the key productName. All price and trend values
     * are Strings, so any formatting is up to the caller.
     */
    @GET("products/Summary")
    Call<String> getSummary(
            @Query("productName") String iProductID,
            @Query("priceTrend") String priceTrend,
            @Query("priceTrendPercent") String priceTrendPercent,
            @Query("minPriceStore") String minPriceStore,
            @Query("minPrice") String minPrice,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * Hits the same products/Summary path as getSummary, but sends pid instead of the product name
     * and price fields.
     */
    @GET("products/Summary")
    Call<String> getSummaryOld(
            @Query("pid") String pid,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * source is an int and is always sent; every other argument here is a String and disappears
     * from the query when null.
     */
    @GET("products/StoresOptions")
    Call<String> getStoresOptions(
            @Query("sid") String sid,
            @Query("pid") String pid,
            @Query("pids") String pids,
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("type") String type,
            @Query("bid") String bid,
            @Query("source") int source
    );

    /**
     * Here ref is a URL query parameter, whereas validate sends its ref in the form body.
     */
    @FormUrlEncoded
    @POST("products/goToStore")
    Call<String> goToStore(
            @Field("store") String store,
            @Field("pid") String pid,
            @Field("vendor") String vendor,
            @Field("targetex") String targetex,
            @Query("ts") String ts,
            @Query("token") String token,
            @Query("ref") String reference
    );

    @FormUrlEncoded
    @POST("products/validate")
    Call<String> validate(
            @Field("store") String store,
            @Field("pid") String pid,
            @Field("srank") int srank,
            @Field("snum") int snum,
            @Field("src") String src,
            @Field("vendor") String vendor,
            @Field("pslug") String pslug,
            @Field("featured") int featured,
            @Field("isUnique") int isUnique,
            @Field("source") int source,
            @Query("ts") String ts,
            @Query("token") String token,
            @Field("ref") String reference
    );

    /**
     * The argument named storeID is sent as pid and the one named iProductID is sent as store,
     * following the annotation values.
     */
    @FormUrlEncoded
    @POST("products/logCall")
    Call<String> logPhoneCall(
            @Field("pid") String storeID,
            @Field("store") String iProductID,
            @Field("bid") String bid,
            @Field("vendorID") String vendorID,
            @Field("source") int source,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * price and current_price are primitive longs and always sent. email, ptoken and vendorID are
     * omitted from the body when null.
     */
    @FormUrlEncoded
    @POST("products/Subscribe")
    Call<String> subscribe(
            @Field("pid") String pid,
            @Field("email") String email,
            @Field("price") long price,
            @Field("current_price") long currentPrice,
            @Field("type") int type,
            @Field("ptoken") String pToken,
            @Field("vendorID") String vendorID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * isUnique and source are ints and therefore always present in the body.
     */
    @FormUrlEncoded
    @POST("products/LogProductView")
    Call<String> logProductView(
            @Field("pid") String pid,
            @Field("vendorID") String vendorID,
            @Field("isUnique") int isUnique,
            @Field("source") int source,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("sliders/mainandads")
    Call<String> getSliders(
            @Query("token") String token,
            @Query("source") int source,
            @Query("ts") String ts
    );

    @GET("categories/list")
    Call<String> getCategories(
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * The page position is an int offset, and the owner key is sent as vendor, not vendorID as the
     * favorites methods use.
     */
    @GET("history/list")
    Call<String> getHistory(
            @Query("vendor") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("offset") int offset
    );

    /**
     * The second argument, named iProductID, is sent in the body under the key vendorID.
     */
    @FormUrlEncoded
    @POST("history/remove")
    Call<String> removeHistory(
            @Field("pid") String pid,
            @Field("vendorID") String iProductID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * This clear operation is a GET with a trailing slash, and it keys the owner as vendor.
     */
    @GET("history/clear/")
    Call<String> clearHistory(
            @Query("vendor") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * minPrice and maxPrice are Strings, so passing null drops the price bound from the URL
     * entirely rather than sending an empty value.
     */
    @GET("search/SearchInternationalStores")
    Call<String> getInternationalSuggestions(
            @Query("keyword") String keyword,
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("minprice") String minPrice,
            @Query("maxprice") String maxPrice
    );

    @GET("search/GetSearchSuggestions")
    Call<String> getSearchSuggestions(
            @Query("keyword") String keyword,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * Every parameter, token and ts included, must be in the map. Retrofit URL-encodes each key
     * and value and rejects a null key or value with an exception. HashMap iteration order is
     * unspecified, so the query order can vary between calls.
     */
    @GET("search/build_filters")
    Call<String> getFilters(@QueryMap HashMap<String, String> params);

    @GET("stores/view")
    Call<String> getStoreInfo(
            @Query("storeid") String storeId,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("reviews/isReviewedThisMonth")
    Call<String> isReviewedThisMonth(
            @Query("storeid") String storeId,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * All ratings are sent as Strings. score is a boxed Integer, so a null score is omitted from
     * the body rather than failing.
     */
    @FormUrlEncoded
    @POST("reviews/submit")
    Call<String> submitReview(
            @Field("store") String store,
            @Field("storeName") String storeName,
            @Field("orderNumber") String orderNumber,
            @Field("mobileNumber") String mobileNumber,
            @Field("productBought") String productBought,
            @Field("deliveryRating") String deliveryRating,
            @Field("communication") String communication,
            @Field("productAsDescribed") String productAsDescribed,
            @Field("customerServiceRating") String customerServiceRating,
            @Field("wouldYouBuyAgain") String wouldYouBuyAgain,
            @Field("score") Integer score,
            @Field("reviewText") String review,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * Like getFilters, every parameter, including token and ts, must be put into the map by the
     * caller.
     */
    @GET("search/list")
    Call<String> searchProducts(
            @QueryMap HashMap<String, String> params
    );

    /**
     * Same ts and token pair as getOffers, differing only in path.
     */
    @GET("offers/latest")
    Call<String> getOffersLatest(
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("offers/list")
    Call<String> getOffers(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * Like the other barcode lookups, the scanned code travels under the query key s.
     */
    @GET("barcode/international")
    Call<String> getInternationalBarcodeProducts(
            @Query("s") String barcode,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @Multipart
    @POST("search/getVisionResponse")
    Call<String> getVisionResponse(
            @Part MultipartBody.Part file,
            @Query("ts") String ts,
            @Query("token") String accessToken
    );

    @GET("barcode/product")
    Call<String> getBarcodeLocalProduct(
            @Query("s") String barcode,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("barcode/local")
    Call<String> getLocalBarcodeProducts(
            @Query("s") String barcode,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * As with getFilters, the caller supplies every query pair, including token and ts, and a null
     * key or value makes Retrofit throw.
     */
    @GET("products/getInterProductsV2")
    Call<String> getInterProducts(@QueryMap HashMap<String, String> params);

    /**
     * rate and like are primitive ints, so both are always present in the body.
     */
    @FormUrlEncoded
    @POST("ratings/LogDeviceResponse")
    Call<String> logRate(
            @Field("vendorID") String vendorID,
            @Field("rate") int rate,
            @Field("like") int like,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * The bracketed key is an ordinary form field name, which Retrofit URL-encodes like any other.
     */
    @FormUrlEncoded
    @POST("user/recovery/forgot")
    Call<String> forgotPassword(
            @Field("UserRecoveryForm[email]") String email,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * offset is a long here, while the history and alert lists take an int offset.
     */
    @GET("favorites/list")
    Call<String> getFavorites(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("offset") long offset
    );

    @FormUrlEncoded
    @POST("favorites/add")
    Call<String> addFavorite(
            @Field("pid") String pid,
            @Field("vendorID") String vendorID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * Like clearHistory, this is a GET with a trailing slash, but it keys the owner as vendorID.
     */
    @GET("favorites/clear/")
    Call<String> clearFavorites(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @FormUrlEncoded
    @POST("favorites/remove")
    Call<String> removeFavorite(
            @Field("pid") String pid,
            @Field("vendorID") String vendorID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * pids is a single String, so several ids must already be joined by the caller before the
     * call.
     */
    @GET("search/Favorites")
    Call<String> getFavoriteStatuses(
            @Query("pids") String pids,
            @Query("vendorID") String vendorID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("settings/countries")
    Call<String> getCountries();

    /**
     * The two countries travel under the query keys old and new.
     */
    @GET("settings/changecountry")
    Call<String> changeCountry(
            @Query("old") String oldCountry,
            @Query("new") String newCountry,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * Sends only token and ts; no other values are passed in this request.
     */
    @GET("settings/ChangeLanguage")
    Call<String> changeLanguage(
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("barcode/getScans")
    Call<String> getScans(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * barcode and vendorID go in the form body; token and ts go in the query.
     */
    @FormUrlEncoded
    @POST("barcode/deleteUserBarcodeScans")
    Call<String> deleteScan(
            @Field("barcode") String barcode,
            @Field("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @FormUrlEncoded
    @POST("user/feed/delete")
    Call<String> deleteFeed(
            @Field("ID") String ID,
            @Field("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    /**
     * status is a String, so the caller chooses its textual form.
     */
    @FormUrlEncoded
    @POST("user/feed/updateSettings")
    Call<String> updateSetting(
            @Field("settingID") String settingID,
            @Field("status") String status,
            @Field("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("user/feed/settings")
    Call<String> getFeedSettings(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("user/feed/list")
    Call<String> getFeed(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @FormUrlEncoded
    @POST("user/feed/MarkRead")
    Call<String> readFeed(
            @Field("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("products/GetFavAlert")
    Call<String> getFavAlert(
            @Query("pid") String pid,
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("alerts/list")
    Call<String> getAlerts(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts,
            @Query("offset") int offset
    );

    /**
     * Besides pid, this removal also sends a guid to pick out the alert.
     */
    @FormUrlEncoded
    @POST("alerts/remove")
    Call<String> removeAlert(
            @Field("pid") String pid,
            @Field("guid") String guid,
            @Field("vendorID") String vendorID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("alerts/clear/")
    Call<String> clearAlerts(
            @Query("vendorID") String vendorID,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @GET("user/profile/get")
    Call<String> getProfile(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * The bracketed field names are written User[Email] and Profile[firstname], while register
     * uses RegistrationForm[Email].
     */
    @FormUrlEncoded
    @POST("user/profile/update/")
    Call<String> updateProfile(
            @Field("Profile[firstname]") String firstName,
            @Field("User[Email]") String email,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * The new password and its confirmation are sent as two separate body fields.
     */
    @FormUrlEncoded
    @POST("user/profile/updatePassword")
    Call<String> changePassword(
            @Field("UserChangePassword[oldPassword]") String oldPassword,
            @Field("UserChangePassword[password]") String password,
            @Field("UserChangePassword[verifyPassword]") String verifyPassword,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("user/profile/reviews")
    Call<String> getReviews(
            @Query("page") int page,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * page is an int and is always sent along with the store id.
     */
    @GET("stores/reviews")
    Call<String> getReviewsPage(
            @Query("storeid") String storeID,
            @Query("page") int page,
            @Query("ts") String ts,
            @Query("token") String accessToken
    );

    @FormUrlEncoded
    @POST("user/profile/deleteReview")
    Call<String> deleteReview(
            @Field("ID") String id,
            @Query("ts") String ts,
            @Query("token") String accessToken
    );

    @GET("user/profile/sendActivationEmail")
    Call<String> resendActivation(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * source and page are ints and always present, so the first request still needs an explicit
     * page value.
     */
    @GET("sliders/getHomepageProductsSlidersWithAds")
    Call<String> getProductSliders(
            @Query("source") int source,
            @Query("page") int page,
            @Query("token") String accessToken,
            @Query("ts") String timestamp
    );

    /**
     * Form fields are written in declaration order, so vendorID sits between the password and its
     * confirmation in the body.
     */
    @FormUrlEncoded
    @POST("user/registration/submit")
    Call<String> register(
            @Field("Profile[firstname]") String firstName,
            @Field("RegistrationForm[Email]") String email,
            @Field("RegistrationForm[Password]") String password,
            @Field("vendorID") String vendorID,
            @Field("RegistrationForm[verifyPassword]") String verifyPassword,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * deviceID travels in the URL query beside ts and token, while the social account details go
     * in the form body.
     */
    @FormUrlEncoded
    @POST("user/login/AfterSocialLoginV2")
    Call<String> afterSocialLogin(
            @Field("provider") String provider,
            @Field("identifier") String identifier,
            @Field("name") String name,
            @Field("email") String email,
            @Field("userInputEmail") String userInputEmail,
            @Query("deviceID") String deviceID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @FormUrlEncoded
    @POST("user/login/submit")
    Call<String> login(
            @Field("vendorID") String vendorID,
            @Field("UserLogin[email]") String email,
            @Field("UserLogin[password]") String password,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @GET("user/logout")
    Call<String> logout(
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * Registration sends ptoken as a query parameter, whereas enablePush and disablePush send it
     * in a POST body.
     */
    @GET("settings/registerPushToken")
    Call<String> registerPushToken(
            @Query("token") String accessToken,
            @Query("ptoken") String registrationId,
            @Query("source") int source,
            @Query("ts") String ts
    );

    @GET("settings/unregisterPushToken")
    Call<String> unregisterPushToken(
            @Query("token") String accessToken,
            @Query("ptoken") String registrationId,
            @Query("ts") String ts
    );

    @FormUrlEncoded
    @POST("settings/enablePushToken")
    Call<String> enablePush(
            @Field("ptoken") String pToken,
            @Query("ts") String ts,
            @Query("token") String token
    );

    @FormUrlEncoded
    @POST("settings/disablePushToken")
    Call<String> disablePush(
            @Field("ptoken") String pToken,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * eventID is a String and is dropped from the body when null.
     */
    @FormUrlEncoded
    @POST("ratings/CheckForReviewPrompt")
    Call<String> checkForReviewPrompt(
            @Field("vendorID") String vendorID,
            @Field("eventID") String eventID,
            @Query("ts") String ts,
            @Query("token") String token
    );

    /**
     * Shares its parameters with trackAdClick and differs from it only in path.
     */
    @FormUrlEncoded
    @POST("homepageSliderAds/Imp")
    Call<String> trackAdImpression(
            @Field("source") int source,
            @Field("id") String id,
            @Query("token") String token,
            @Query("ts") String ts
    );

    @FormUrlEncoded
    @POST("homepageSliderAds/clk")
    Call<String> trackAdClick(
            @Field("source") int source,
            @Field("id") String id,
            @Query("token") String token,
            @Query("ts") String ts
    );
}
