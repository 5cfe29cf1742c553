/*
 * Shows one product's prices and details. Each onStart calls fetchProduct, and productCallback
 * stores the parsed productResponse. A product for which isUnluckyProduct() is true gets a list of
 * related product groups. Any other product gets tabs (online, nearby, ratings, review, specs,
 * insights) built by ProductTabsAdapter through setupImagePager. After a filter picks a new
 * variation, the chain becomes detailsCallback, then imagesCallback, then loadProductContent.
 * Favorites and price alerts require a login, and the pending action is replayed in onResume. The
 * activity also runs a rating prompt, a video-review overlay, location lookups and store-click
 * tracking, all sharing productResponse, city, retailer, pagerAdapter and selectedTab.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.dialogs.FeedbackDialog;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.adapters.FullscreenImagePagerAdapter;
import com.norsabex.pricena.adapters.ProductDetailAdapter;
import com.norsabex.pricena.adapters.VideoReviewAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.AlertResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.PriceSummary;
import com.norsabex.pricena.api.entities.ProductDetailsResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductGroups;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.api.entities.ProductTranslation;
import com.norsabex.pricena.api.entities.Property;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.fragments.NearbyStoresTabFragment;
import com.norsabex.pricena.fragments.OnlineStoresTabFragment;
import com.norsabex.pricena.fragments.PriceInsightsTabFragment;
import com.norsabex.pricena.fragments.RatingsTabFragment;
import com.norsabex.pricena.fragments.ReviewTabFragment;
import com.norsabex.pricena.fragments.SpecsTabFragment;
import com.norsabex.pricena.listeners.AlertListener;
import com.norsabex.pricena.listeners.ImageClickListener;
import com.norsabex.pricena.listeners.InternationalOptionsListener;
import com.norsabex.pricena.listeners.OfferClickListener;
import com.norsabex.pricena.listeners.OfferClickListener2;
import com.norsabex.pricena.listeners.OptionsClickListener;
import com.norsabex.pricena.listeners.UsedOfferClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.location.LocationHelper;
import com.norsabex.pricena.location.config.LocationCallback;
import com.norsabex.pricena.location.config.LocationRequestConfig;
import com.norsabex.pricena.views.DotsIndicator;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.SwipeDisabledViewPager;
import com.norsabex.pricena.views.draggableview.DraggableListener;
import com.norsabex.pricena.views.draggableview.DraggableView;
import com.norsabex.pricena.views.imagezoom.HackyViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces so that any holder of this activity as one of those listeners
 * routes store clicks, option screens, gallery taps, alert results and video player events back
 * here, where productResponse lives.
 */
@SuppressLint("Registered")
public class ProductActivity extends BaseActivity implements AlertListener,
        OfferClickListener, ImageClickListener, OptionsClickListener, UsedOfferClickListener,
        LocationListener, InternationalOptionsListener, YouTubePlayer.OnInitializedListener,
        OfferClickListener2 {

    /**
     * Holds the scale-up animation that showFabWithAnimation runs once on fabLayout.
     */
    private Animation fabAnimation;

    /**
     * showFeedbackDialog-style field: a new FeedbackDialog is created each time submitRateThankYou
     * runs its delayed step.
     */
    protected FeedbackDialog feedbackDialog;

    /**
     * Null until productCallback parses a product. Later steps patch it in place: detailsCallback,
     * imagesCallback, favAlertCallback, toggleFavorite and handleAlertResult.
     */
    public ProductResponse productResponse;
    /**
     * Filled only by relatedCallback. Every product in every group has related set to true, and
     * any ads group is appended last.
     */
    public ArrayList<ProductGroup> relatedGroups;

    /**
     * When true, getProductId and getRelatedProductId take the first entry of productIds, and
     * productCallback fetches details and images before building tabs. applyFilters sets it when a
     * new variation is chosen.
     */
    boolean usingProductIds;

    public AppBarLayout appBar;

    DraggableView draggableView;

    /**
     * Hidden until ratingPromptCallback parses a showRatingPrompt of "1". Every rate button
     * handler hides it again.
     */
    RelativeLayout ratingPrompt;

    LinearLayout ratingLayoutA;

    /**
     * Hidden by goToStoreSite together with the whole prompt.
     */
    LinearLayout ratingLayoutB;

    /**
     * Each rate button turns green with white text when tapped, before its delayed step runs.
     */
    FontButton rateButton1;

    FontButton rateButton2;

    FontButton rateButton3;

    FontButton rateButton4;

    FontButton rateButton5;

    FontButton rateButton6;

    FontButton rateButton7;

    /**
     * Made visible by submitRateSecond in place of ratingLayoutA, and hidden again by
     * submitFeedbackPositive.
     */
    LinearLayout feedbackLayout;

    /**
     * Container of the video-review overlay. onResume shows it again while videoShown is still
     * true, so closing it must also clear videoShown.
     */
    FrameLayout videoLayout;

    Toolbar toolbar;

    /**
     * Holds the tab fragments. It is hidden in landscape by onConfigurationChanged, and its
     * swiping is toggled through setSwipingEnabled.
     */
    SwipeDisabledViewPager viewPager;

    /**
     * Hidden by relatedCallback when related groups replace the tabs.
     */
    TabLayout tabLayout;

    /**
     * Shown instead of the tabs only on the related-products path; productCallback hides it again
     * for a normal product.
     */
    RecyclerView similarRecycler;

    RecyclerView videoRecycler;

    /**
     * Full-screen image gallery. Both onBackPressed and onSwipeUp hide it, and back closes it
     * before anything else.
     */
    RelativeLayout imageOverlay;

    HackyViewPager imagePager;

    /**
     * Rebuilt from scratch by updateImageDots on every page change.
     */
    LinearLayout imageDots;

    RelativeLayout fabLayout;

    /**
     * Comma-separated id list; only the first entry is read. For example, "812,813" makes
     * getProductId return 812 while usingProductIds is true.
     */
    public String productIds;

    /**
     * Id passed to getProducts, the translation and properties calls, and store-click tracking.
     * Where it is 0, click tracking falls back to the header id.
     */
    public long productId;

    /**
     * When true, store clicks record "relatedproducts" as their origin instead of the tab name.
     */
    public boolean fromRelatedProducts;

    /**
     * Set to null in onStart just before fetchProduct, so the product request built there carries
     * a null variation.
     */
    String variation;

    /**
     * Used in request paths, tracked page URLs, the share link and the specs tab. applyFilters may
     * replace it with the "slug" extra.
     */
    public String slug;

    /**
     * Nearby-store filter. An empty string stands for all cities. A null value makes
     * productCallback call resetCitySelection after loading.
     */
    public String city;

    /**
     * Retailer filter; an empty string stands for all retailers.
     */
    public String retailer;

    public String variations;

    /**
     * The temp fields receive an alert result from handleAlertResult when it arrives while
     * productResponse is still null.
     */
    String guidTemp;
    Long priceTemp;
    Integer alertTemp;

    /**
     * Cleared by applyFilters when a new variation is chosen; storeGroups becomes an empty list
     * rather than null.
     */
    public ArrayList<PriceSummary> priceSummaries;

    /**
     * Set by loadProperties only when the parsed list is non-empty. It is cleared to null on a
     * variation change.
     */
    public ArrayList<Property> properties;

    public ArrayList<ArrayList<InternationalStore>> storeGroups;
    public boolean hasAlerts;

    /**
     * Index of the last selected tab. configureTabs reselects it after the pager is rebuilt and
     * falls back to 0 if it is out of range.
     */
    public int selectedTab;

    /**
     * Makes logProductViewed run once per load. applyFilters resets it when a new variation
     * triggers a reload.
     */
    boolean imagesLoaded;

    /**
     * Label of the current variation. It is compared with the "buttonText" extra in applyFilters
     * to choose between a full reload and a filter-only refresh.
     */
    public String defaultVariation;

    /**
     * 0 means nothing is pending, 1 means toggleFavorite and 2 means openNotifyMe waits for the
     * login screen. onResume replays the matching action.
     */
    int loginPending = 0;

    public boolean locationPending;

    /**
     * When true, ProductTabsAdapter leaves out the "nearby" tab. detailsCallback forces it to
     * false.
     */
    boolean noOfflineDetails;

    /**
     * True while the video overlay is open. The draggable listener and onBackPressed clear it when
     * the overlay closes.
     */
    boolean videoShown;
    private YouTubePlayer youTubePlayer;
    YouTubePlayerFragment youTubeFragment;
    /**
     * Index into productResponse.videoDetails of the video loaded into the player. It starts at 0.
     */
    int videoIndex;
    private LocationHelper locationHelper;

    /**
     * Prevents overlapping translation requests; both callbacks clear it, so a failed call can be
     * retried.
     */
    private boolean translating;

    /**
     * Prevents overlapping properties requests in the same way as translating.
     */
    private boolean propertiesLoading;

    /**
     * Created with the activity, so setupImagePager's posted work runs later on that same thread's
     * looper rather than inside the current callback.
     */
    private Handler handler = new Handler();

    /**
     * A null value tells setupImagePager to build a new adapter. Callbacks and applyFilters null
     * it whenever the tab set may have changed.
     */
    private ProductTabsAdapter pagerAdapter;

    /**
     * Chained after logProductView. When response.e() holds, it asks checkForReviewPrompt with
     * source "1" and hands that answer to ratingPromptCallback; otherwise it reports response.b()
     * through handleError.
     */
    private final Callback<String> reviewPromptCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                apiCall = getApi().checkForReviewPrompt(
                        getUserId(), "1", getLanguageCode(), getCountryCode());
                enqueueCall(ratingPromptCallback);
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Shows the rating prompt only when the parsed showRatingPrompt equals "1". It never hides the
     * prompt, so a prompt already shown stays visible.
     */
    private final Callback<String> ratingPromptCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                if (ApiResponseParser.parsePrompt(response.a()).showRatingPrompt.equals("1"))
                    ratingPrompt.setVisibility(View.VISIBLE);
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Copies the four favorite and alert fields from the parsed AlertResponse onto
     * productResponse. It then rebuilds the options menu so the favorite and alert icons reflect
     * them.
     */
    private final Callback<String> favAlertCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                AlertResponse alertResponse = ApiResponseParser.parseAlertResponse(response.a());
                ProductActivity.this.productResponse.isAlertGUID = alertResponse.isAlertGUID;
                ProductActivity.this.productResponse.isAlertProduct = alertResponse.isAlertProduct;
                ProductActivity.this.productResponse.isFavoriteProduct = alertResponse.isFavoriteProduct;
                ProductActivity.this.productResponse.isAlertPrice = alertResponse.isAlertPrice;
                invalidateOptionsMenu();
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Handles the main product request, and everything else on the screen waits for it.
     */
    private final Callback<String> productCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                String result = response.a();
                // A null body or a body containing "\"status\":404" counts as product-not-found. A
                // body the parser cannot turn into a ProductResponse gets a separate message.
                if (result == null || result.contains("\"status\":404"))
                    showError("", getString(R.string.product_not_found));
                else {
                    ProductResponse productResponse = ApiResponseParser.parseProductResponse(result);
                    if (productResponse == null)
                        showError("", getString(R.string.cant_load_product_info));
                    else {
                        // Clears the reload flag in settings before the new response replaces the
                        // old one.
                        getSettings().setProductReloadNeeded(false);
                        ProductActivity.this.productResponse = productResponse;
                        ProductActivity.this.productResponse.formatRatingScore();
                        ProductActivity.this.productResponse.initProductImages();
                        // The default variation is derived only once and only for a model product
                        // (IsModel "1"). Whether productId is non-zero is passed through to the
                        // derivation.
                        if (defaultVariation == null && TextUtils.equals(ProductActivity.this.productResponse.productHeader.IsModel, "1")) {
                            ProductActivity.this.defaultVariation = ProductActivity.this.productResponse.getDefaultVariationString(ProductActivity.this.productId != 0);
                        }
                        // Ids chosen by applyFilters are kept; otherwise productIds comes from the
                        // response.
                        if (!usingProductIds) {
                            ProductActivity.this.productIds = ProductActivity.this.productResponse.productIDs;
                        }
                        // An empty offline list marks the "nearby" tab as absent until
                        // detailsCallback runs.
                        noOfflineDetails = ProductActivity.this.productResponse.productDetailsOffline.size() == 0;

                        if (!ProductActivity.this.productResponse.isUnluckyProduct()) {
                            similarRecycler.setVisibility(View.GONE);
                            // Nulling the adapter forces setupImagePager to rebuild the tabs for
                            // the new response.
                            pagerAdapter = null;

                            // With filter ids, tabs are built only after detailsCallback and
                            // imagesCallback complete. Otherwise content is built at once and the
                            // favorite and alert state is fetched alongside.
                            if (usingProductIds) {
                                ProductActivity.this.apiCall = getApi().getProductDetails(
                                        ProductActivity.this.productIds, "true", 4, getCountryCode(), getLanguageCode());
                                enqueueCall(detailsCallback);
                            } else {
                                fetchFavoriteAlert();
                                if (ProductActivity.this.city == null)
                                    resetCitySelection();
                                loadProductContent();
                            }
                        } else {
                            // For a product that isUnluckyProduct reports, related products are
                            // requested for the header id instead of building tabs.
                            ProductActivity.this.apiCall = getApi().getRelatedProducts(
                                    getCountryCode(), Long.parseLong(productResponse.productHeader.id), getLanguageCode());
                            enqueueCall(relatedCallback);
                        }
                        // The one-time FAB hint is scheduled on both paths.
                        showFabWithAnimation();
                    }
                }
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Builds the related-products list that replaces the tabs. Loading is hidden before the
     * response is checked, so the spinner stops even on error.
     */
    private final Callback<String> relatedCallback = new Callback<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoading();
            if (response.e()) {
                ProductGroups productGroups = ApiResponseParser.parseProductGroups(response.a());

                // An ads group is flagged with ads = true and appended after the related groups.
                if (productGroups.ads != null) {
                    productGroups.ads.ads = true;
                    productGroups.related.add(productGroups.ads);
                }
                relatedGroups = productGroups.related;
                // mark every product of every group as related
                for (int i = 0; i < relatedGroups.size(); i++) {
                    ProductGroup group = relatedGroups.get(i);
                    for (int j = 0; j < group.products.size(); j++) {
                        group.products.get(j).related = true;
                    }
                }
                // Rebuilds the menu because productResponse is now set, which makes the favorite
                // and share items visible.
                invalidateOptionsMenu();
                tabLayout.setVisibility(View.GONE);
                similarRecycler.setVisibility(View.VISIBLE);
                similarRecycler.setLayoutManager(new LinearLayoutManager(ProductActivity.this));
                similarRecycler.setAdapter(new ProductDetailAdapter(productResponse, relatedGroups));
            } else {
                handleError(response.b(), this);
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Replaces the price and store fields of the existing productResponse with the chosen
     * variation's data. It requires productResponse to be non-null, which applyFilters checks
     * before enqueuing it.
     */
    private final Callback<String> detailsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                ProductDetailsResponse detailsResponse = ApiResponseParser.parseProductDetails(response.a());
                productResponse.productDetails = detailsResponse.online;
                productResponse.productDetailsOffline = detailsResponse.offline;
                productResponse.productDetailsUsed = detailsResponse.used;
                // The store counts are the sizes of the new online and used lists, not values
                // taken from the response.
                productResponse.storeCount = detailsResponse.online.size();
                productResponse.usedStoreCount = detailsResponse.used.size();
                productResponse.minPrice = detailsResponse.minPrice;
                productResponse.maxPrice = detailsResponse.maxPrice;
                productResponse.minPriceStore = detailsResponse.minPriceStore;
                productResponse.minPriceUsed = detailsResponse.minPriceUsed;
                productResponse.product_has_price = detailsResponse.product_has_price;
                // The nearby tab is kept after a variation change even when the offline list is
                // empty.
                noOfflineDetails = false;
                // Calls tabLayout.b with tabPageListener; configureTabs later passes the same
                // listener to tabLayout.a when the tabs are rebuilt.
                tabLayout.b(tabPageListener);
                // Images are fetched next for the same slug and the id that getProductId now reads
                // from productIds.
                apiCall = getApi().getImages(getCountryCode(), slug, getProductId(), getLanguageCode());
                enqueueCall(imagesCallback);
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Last step of the filter chain. It stores the parsed images in a new list, forces a tab
     * rebuild, builds the content, and only then fetches the favorite and alert state.
     */
    private final Callback<String> imagesCallback = new Callback<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                hideLoading();
                ArrayList<Image> images = new ArrayList<>();
                images.addAll(ApiResponseParser.parseImages(response.a()));
                productResponse.images = images;
                pagerAdapter = null;
                loadProductContent();
                fetchFavoriteAlert();
            } else {
                handleError(response.b(), this);
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * The status is parsed but not acted on. After a favorite is added, the review prompt check
     * runs with source "2".
     */
    private final Callback<String> addFavoriteCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                ApiResponseParser.parseStatus(response.a());
                apiCall = getApi().checkForReviewPrompt(
                        getUserId(), "2", getLanguageCode(), getCountryCode());
                enqueueCall(ratingPromptCallback);
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * The menu was already flipped in toggleFavorite before the request, so only errors are
     * handled here.
     */
    private final Callback<String> removeFavoriteCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.e())
                handleError(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * Only the first override stores anything: selectedTab takes tab.c(), which configureTabs
     * reads back after a rebuild.
     */
    private final TabLayout.OnTabSelectedListener tabPageListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void c(TabLayout.Tab tab) {
            selectedTab = tab.c();
        }

        @Override
        public void a(TabLayout.Tab tab) {

        }

        @Override
        public void b(TabLayout.Tab tab) {

        }
    };

    /**
     * Forwards every LocationHelper event to the activity's method of the same name, including the
     * private onLocationFailed.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            ProductActivity.this.onLocationChanged(location);
        }

        @Override
        public void onProviderEnabled(String s) {
            ProductActivity.this.onProviderEnabled(s);
        }

        @Override
        public void onLocationFailed(int method) {
            ProductActivity.this.onLocationFailed(method);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            ProductActivity.this.onStatusChanged(s, i, bundle);
        }

        @Override
        public void onProviderDisabled(String s) {
            ProductActivity.this.onProviderDisabled(s);
        }
    };

    /**
     * Sends one analytics content-view event, then logProductView with productKey (1 for a view
     * counted as new by loadProductContent, else 0). The review-prompt check is chained on its
     * response.
     */
    private void logProductViewed(int productKey) {
        logFacebookContentView("product_viewed", String.valueOf(getProductId()));
        apiCall = getApi().logProductView(String.valueOf(getProductId()), getUserId(), productKey, 4, getLanguageCode(), getCountryCode());
        enqueueCall(reviewPromptCallback);
    }

    /**
     * The failure reason is not used; any failure marks location as pending and denied.
     */
    private void onLocationFailed(int reason) {
        locationPending = true;
        getSettings().setLocationDenied(true);
    }

    /**
     * Clears the dots first, then adds them only when there are at least two images, so a single
     * image shows none.
     */
    private void updateImageDots(int position) {
        imageDots.removeAllViews();
        if (productResponse.images.size() > 1)
            DotsIndicator.addDots(this, imageDots, position, productResponse.images.size());
    }

    /**
     * Fetches the favorite and alert state for getProductId, which requires productResponse or
     * productIds to be set.
     */
    private void fetchFavoriteAlert() {
        apiCall = getApi().getFavAlert(String.valueOf(getProductId()), getUserId(), getCountryCode(), getLanguageCode());
        enqueueCall(favAlertCallback);
    }

    /**
     * Builds a one-shot request (no continued tracking) that asks for permission and GPS with a
     * rationale. The same message text is used for both dialogs.
     */
    private LocationRequestConfig buildLocationRequest() {
        LocationRequestConfig config = new LocationRequestConfig();
        config.setKeepTracking(false);
        config.setRequestPermission(true);
        config.setRequestGps(true);
        config.setShowRationale(true);
        config.setRationaleMessage(getString(R.string.enable_gps_message));
        config.setGpsDialogMessage(getString(R.string.enable_gps_message));
        return config;
    }

    /**
     * Minimizing and closing both stop playback, hide the overlay and clear videoShown, so
     * onResume does not reopen it.
     */
    private void setupDraggableListener() {
        draggableView.setDraggableListener(new DraggableListener() {
            @Override
            public void onMinimized() {
                stopVideo();
                videoLayout.setVisibility(View.GONE);
                videoShown = false;
            }

            @Override
            public void onClosed() {
                stopVideo();
                videoLayout.setVisibility(View.GONE);
                videoShown = false;
            }

            @Override
            public void onMaximized() {

            }

            @Override
            public void onOpened() {

            }
        });
    }

    /**
     * Builds the product tabs rather than images. The work is posted to handler so it runs after
     * the current callback returns. The offscreen limit equals the tab count, so every tab
     * fragment stays alive.
     */
    private void setupImagePager() {
        handler.post(() -> {
            if (pagerAdapter == null) {
                pagerAdapter = new ProductTabsAdapter(n());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(pagerAdapter.a());
                tabLayout.setupWithViewPager(viewPager);
            }
            configureTabs();
            hideLoading();
        });
    }

    /**
     * Reselects the remembered tab and then attaches the listener. If selectedTab is at or past
     * the current tab count, the first tab is selected instead.
     */
    private void configureTabs() {
        TabLayout.Tab tab = tabLayout.a(selectedTab);
        if (tab == null) {
            selectedTab = 0;
            tab = tabLayout.a(0);
        }
        if (tab != null)
            tab.h();
        tabLayout.a(tabPageListener);
    }

    /**
     * Builds the page for a normal product and decides whether this view counts as unique. A
     * missing stored timestamp gives productKey 1 and writes one. A timestamp older than 30
     * minutes gives 1 and refreshes it. Anything newer gives 0.
     */
    private void loadProductContent() {
        if (!productResponse.isUnluckyProduct()) {
            setupImagePager();
            int productKey = 0;
            invalidateOptionsMenu();

            String productId = String.valueOf(getProductId());
            // The stored value is the timestamp of the last counted view for this product. The
            // lookup and the write both use getProductId().
            String pidNumber = LocalDataStore.getPairValue(productId);
            if (TextUtils.isEmpty(pidNumber)) {
                LocalDataStore.addPairValue(productId);
                productKey = 1;
            } else {
                long duration = System.currentTimeMillis() - Long.parseLong(pidNumber);
                // 1000 * 60 * 30 is 1,800,000 ms. For example, a view stored 10 minutes ago gives
                // a duration of 600,000, so productKey stays 0 and the timestamp is not updated.
                if (duration > (1000 * 60 * 30)) {
                    LocalDataStore.updatePairTimestamp(productId);
                    productKey = 1;
                }
            }

            // imagesLoaded limits logging to one call per load, even though onStart can call this
            // again with a cached response.
            if (!imagesLoaded) {
                imagesLoaded = true;
                logProductViewed(productKey);
            }
        }
    }

    /**
     * Called from each onStart. It sets the toolbar as the action bar and applies the s().d(true)
     * and s().e(false) calls. It then requests the product when none is cached, or rebuilds
     * content from the cached productResponse.
     */
    private void fetchProduct() {
        setSupportActionBar(toolbar);
        if (s() != null) {
            s().d(true);
            s().e(false);
        }
        if (productResponse == null) {
            showLoading();
            // The request carries both slug and productId, and variation is null here because
            // onStart clears it.
            apiCall = getApi().getProducts(getCountryCode(), slug, getUserId(), productId, variation, getLanguageCode(), 2, "true", 4);
            enqueueCall(productCallback);
        } else {
            loadProductContent();
        }
    }

    /**
     * Picks a default city and requires productResponse to be loaded. If the app country equals
     * the located country, it uses the located city (the Arabic name under an Arabic locale) only
     * when the product has stores there for the current retailer. Otherwise it uses the configured
     * default city for the language. If neither applies, city keeps its old value.
     */
    private void resetCitySelection() {
        if (getSettings().getCountry().equals(getSettings().getLocationCountry())) {
            String loc = LocaleUtils.isArabic() ? getSettings().getLocationCityAr() : getSettings().getLocationCity();
            if (productResponse.getStoresByCityAndRetailer(loc, retailer).size() > 0)
                city = loc;
        } else {
            ConfigSettings settings = LocalDataStore.getConfigSettings();
            if (LocaleUtils.isArabic() && !TextUtils.isEmpty(settings.default_city_ar))
                city = settings.default_city_ar;
            if (!LocaleUtils.isArabic() && !TextUtils.isEmpty(settings.default_city))
                city = settings.default_city;
        }
    }

    /**
     * Login gate, then an immediate flip of the favorite flag. Example: with no token and
     * loginPending 0, it sets 1 and opens login. If onResume calls back with still no token,
     * loginPending is not 0, so it resets to 0 instead of reopening login.
     */
    void toggleFavorite() {
        if (productResponse == null) {
            return;
        }

        if (getSettings().getUserToken().isEmpty()) {
            if (loginPending == 0) {
                loginPending = 1;
                LoginSignUpActivity_.createBuilder(this).withResultCode(Activity.RESULT_OK).start();
            } else {
                loginPending = 0;
            }
        } else {
            // The flag and menu icon change before the request is sent. The callbacks do not
            // revert them on failure.
            if (productResponse.isFavoriteProduct == 1) {
                productResponse.isFavoriteProduct = 0;
                invalidateOptionsMenu();
                apiCall = getApi().removeFavorite(productResponse.productHeader.id, getUserId(), getLanguageCode(), getCountryCode());
                enqueueCall(removeFavoriteCallback);
            } else {
                productResponse.isFavoriteProduct = 1;
                invalidateOptionsMenu();
                apiCall = getApi().addFavorite(productResponse.productHeader.id, getUserId(), getLanguageCode(), getCountryCode());
                enqueueCall(addFavoriteCallback);
            }
            // Clearing after a successful toggle stops onResume from replaying it.
            loginPending = 0;
        }
    }

    /**
     * Each rate handler highlights its button, then does its work 100 ms later so the green state
     * is drawn before the prompt disappears. This one logs rateChoice 0 with the current rateLike.
     */
    void submitRateFirst() {
        rateButton7.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton7.setTextColor(Color.WHITE);

        new Handler().postDelayed(() -> {
            rateChoice = 0;
            apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
            enqueueCall(rateCallback);

            ratingPrompt.setVisibility(View.GONE);
        }, 100);
    }

    /**
     * Logs rateChoice 1, hides both the feedback layout and the prompt, then opens an email draft
     * for app feedback through sendEmail.
     */
    void submitFeedbackPositive() {
        rateButton6.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton6.setTextColor(Color.WHITE);

        new Handler().postDelayed(() -> {
            rateChoice = 1;
            apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
            enqueueCall(rateCallback);

            feedbackLayout.setVisibility(View.GONE);
            ratingPrompt.setVisibility(View.GONE);
            sendEmail(getString(R.string.app_feedback), "support@shopcompare.example", null);
        }, 100);
    }

    /**
     * Stops any running location request and clears the pending flag, even when no helper exists.
     */
    public void stopLocationUpdates() {
        if (locationHelper != null)
            locationHelper.stop();
        locationPending = false;
    }

    /**
     * Example: with usingProductIds and productIds "812,813" this returns 812. Otherwise it parses
     * the header id, so productResponse must be loaded and the id must be numeric for
     * Long.parseLong.
     */
    public long getProductId() {
        return usingProductIds ? Long.parseLong(productIds.split(",")[0]) : Long.parseLong(productResponse.productHeader.id);
    }

    /**
     * Same as getProductId when using ids; otherwise returns the productId field, which may be 0.
     */
    public long getRelatedProductId() {
        return usingProductIds ? Long.parseLong(productIds.split(",")[0]) : productId;
    }

    void hideFab() {
        fabLayout.setVisibility(View.GONE);
    }

    /**
     * "Don't like" path: sets rateLike to 0 and swaps ratingLayoutA for the feedback layout
     * without logging anything yet.
     */
    void submitRateSecond() {
        rateButton2.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton2.setTextColor(Color.WHITE);

        new Handler().postDelayed(() -> {
            rateLike = 0;
            ratingLayoutA.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
        }, 100);
    }

    /**
     * Sets rateLike and rateChoice to 1 and shows the toast at once. After 100 ms it logs the
     * rating, hides the prompt and opens a new FeedbackDialog.
     */
    void submitRateThankYou() {
        rateLike = 1;
        rateChoice = 1;
        Toast.makeText(ProductActivity.this, R.string.rate_thank_you, Toast.LENGTH_LONG).show();
        new Handler().postDelayed(() -> {
            apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
            enqueueCall(rateCallback);
            ratingPrompt.setVisibility(View.GONE);

            feedbackDialog = new FeedbackDialog();
            feedbackDialog.show(this);

        }, 100);

    }

    /**
     * Same login gate as toggleFavorite, with pending code 2. Once logged in, it opens the alert
     * screen with request code 20000, and onActivityResult passes that result to
     * handleAlertResult.
     */
    void openNotifyMe() {
        if (productResponse == null) {
            return;
        }
        if (getSettings().getUserToken().isEmpty()) {
            if (loginPending == 0) {
                loginPending = 2;
                LoginSignUpActivity_.createBuilder(this).withResultCode(Activity.RESULT_OK).start();
            } else {
                loginPending = 0;
            }
        } else {
            loginPending = 0;
            NotifyMeActivity_.NotifyMeIntentBuilder intentBuilder = NotifyMeActivity_.createIntentBuilder(this)
                    .withHasPrice(productResponse.product_has_price);
            // The price sent is 0 when product_has_price is 0, otherwise minPrice cast to long.
            // The alert price goes through Double to long, dropping any fraction, so 149.9 becomes
            // 149.
            intentBuilder.withPrice(productResponse.product_has_price == 0 ? 0 : (long) productResponse.minPrice)
                    .withHasAlert(productResponse.isAlertProduct == 1)
                    .withAlertPrice(Double.valueOf(productResponse.isAlertPrice).longValue())
                    .withGuid(productResponse.isAlertGUID)
                    .withPid(String.valueOf(getProductId()))
                    .start(20000);
        }
    }

    /**
     * indexOfTab returns 0 when there is no ratings tab, so this falls back to the first tab.
     * pagerAdapter must already be built.
     */
    public void showRatingsTab() {
        viewPager.setCurrentItem(pagerAdapter.indexOfTab("ratings"));
    }

    /**
     * An IllegalStateException from the player call is ignored, so callers can stop the video
     * whatever state the player is in.
     */
    void stopVideo() {
        try {
            if (youTubePlayer != null) {
                youTubePlayer.c();
            }
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Logs rateChoice 2 after the delay and hides the prompt.
     */
    void submitRateFourth() {
        rateButton5.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton5.setTextColor(Color.WHITE);
        new Handler().postDelayed(() -> {
            rateChoice = 2;
            apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
            enqueueCall(rateCallback);
            ratingPrompt.setVisibility(View.GONE);
        }, 100);
    }

    /**
     * Logs rateChoice 0 after the delay, the same value submitRateFirst sends.
     */
    void submitRateFifth() {
        rateButton4.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton4.setTextColor(Color.WHITE);
        new Handler().postDelayed(() -> {
            rateChoice = 0;
            apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
            enqueueCall(rateCallback);
            ratingPrompt.setVisibility(View.GONE);
        }, 100);
    }

    /**
     * Unlike the other rate handlers, this logs rateChoice 1 immediately. After 100 ms it opens
     * the app's store listing through the market: scheme, and falls back to the web listing when
     * no activity handles that scheme.
     */
    void goToStoreSite() {
        rateButton3.setBackgroundColor(ContextCompat.a(this, R.color.green_6ebd44));
        rateButton3.setTextColor(Color.WHITE);
        rateChoice = 1;

        apiCall = getApi().logRate(getUserId(), rateChoice, rateLike, getLanguageCode(), getCountryCode());
        enqueueCall(rateCallback);
        new Handler().postDelayed(() -> {
            ratingPrompt.setVisibility(View.GONE);
            ratingLayoutB.setVisibility(View.GONE);
            String appPackageName = getPackageName();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }, 100);
    }

    /**
     * Loads a new video only when index differs from videoIndex. If the player call throws (for
     * example, the player is still null), the fragment is re-initialized. onInitializationSuccess
     * then loads the already updated videoIndex.
     */
    public void playVideoAt(int index) {
        try {
            if (index != videoIndex) {
                videoIndex = index;
                youTubePlayer.a(productResponse.videoDetails.get(videoIndex).id);
            }
        } catch (Exception e) {
            youTubeFragment.initialize(getString(R.string.youtube_key), this);
        }
    }

    /**
     * Builds a link from country, language and slug. The id suffix is added only when
     * getRelatedProductId is not 0, so slug "x" with id 55 ends in "/product/x-55" and with id 0
     * ends in "/product/x". The share intent gets FLAG_ACTIVITY_NEW_DOCUMENT on API 21 and later,
     * and FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET below it.
     */
    void shareProduct() {
        if (productResponse != null) {
            String linkBuilder;
            String pid = String.valueOf(getRelatedProductId());
            linkBuilder = "http://" +
                    getSettings().getCountry() +
                    ".shopcompare.example/" +
                    getSettings().getLanguage() +
                    "/product/" +
                    slug +
                    (pid.equals("0") ? "" : "-" + pid);
            String shareMessage = "Check out which store has the best price for " + productResponse.productHeader.ProductName + ".\nCompare prices for hundreds of Mobile Phones hassle-free and save money.\n\n";
            shareMessage = shareMessage + linkBuilder;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, productResponse.productHeader.ProductName);
            share.putExtra(Intent.EXTRA_TEXT, shareMessage);
            if (Build.VERSION.SDK_INT >= 21)
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            else
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(Intent.createChooser(share, "Share"));
        }
    }

    /**
     * Forces the first tab and reapplies it through configureTabs.
     */
    public void resetSelectedTab() {
        selectedTab = 0;
        configureTabs();
    }

    /**
     * Shown at most once per install setting. After a 2-second delay the flag is set and the
     * scale-up animation plays on the now visible FAB. The flag is written both before and after
     * the animation starts.
     */
    void showFabWithAnimation() {
        if (!getSettings().isFabHintShown()) {
            new Handler().postDelayed(() -> {
                getSettings().setFabHintShown(true);
                fabAnimation = AnimationUtils.loadAnimation(ProductActivity.this, R.anim.fab_scale_up);
                AnimationUtils.loadAnimation(ProductActivity.this, R.anim.fab_scale_down);

                fabLayout.startAnimation(fabAnimation);
                fabLayout.setVisibility(View.VISIBLE);
                getSettings().setFabHintShown(true);
            }, 2000);
        }
    }

    /**
     * Tracks the page path with a "#video-reviews" suffix, opens the overlay and lists all videos.
     * It initializes the player on first use, otherwise loads the video at videoIndex. An
     * IllegalStateException also falls back to initialization.
     */
    public void openVideoReviews() {
        String reviewUrl = "/product/" + slug;
        if (getProductId() != 0) {
            reviewUrl += "-" + getProductId();
        }
        trackPage(getSettings().getCountry() + "/" + getSettings().getLanguage() + reviewUrl + "#video-reviews");
        videoLayout.setVisibility(View.VISIBLE);
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));
        videoRecycler.setAdapter(new VideoReviewAdapter(productResponse.videoDetails));
        setupDraggableListener();
        try {
            if (youTubePlayer == null)
                youTubeFragment.initialize(getString(R.string.youtube_key), this);
            else
                youTubePlayer.a(productResponse.videoDetails.get(videoIndex).id);
        } catch (IllegalStateException exc) {
            youTubeFragment.initialize(getString(R.string.youtube_key), this);
        }

        draggableView.maximize();
        videoShown = true;
    }

    /**
     * Runs one request at a time and sends the current store description. On a non-404 parse it
     * replaces the description, sets translated, and refreshes the first SpecsTabFragment found in
     * the list from n().c(). translating is cleared on every outcome.
     */
    public void loadProductTranslation() {
        if (!translating) {
            translating = true;
            getApi().getProductsTranslation(getCountryCode(), getLanguageCode(), slug, productId, productResponse.productHeader.DescriptionStore).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.e()) {
                        String result = response.a();
                        if (result != null && !result.contains("\"status\":404")) {
                            ProductTranslation productTranslation = ApiResponseParser.parseProductTranslation(result);
                            if (productTranslation != null) {
                                productResponse.productHeader.DescriptionStore = productTranslation.description;
                                productResponse.productHeader.translated = true;

                                for (Fragment f : n().c()) {
                                    if (f instanceof SpecsTabFragment) {
                                        ((SpecsTabFragment) f).refreshDescription();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    translating = false;
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    translating = false;
                }
            });
        }
    }

    /**
     * The location helper sees every result first. Code 30000 re-initializes the player whatever
     * the result. Codes 10000 (filters) and 20000 (alert) are handled only for RESULT_OK with
     * non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        locationHelper.onActivityResult(requestCode, resultCode, i);
        if (requestCode == 30000) {
            youTubeFragment.initialize(getString(R.string.youtube_key), this);
        } else if (resultCode == RESULT_OK && i != null) {
            Bundle extras = i.getExtras();
            if (requestCode == 10000) {
                applyFilters(extras);
            }
            if (requestCode == 20000) {
                handleAlertResult(extras);
            }
        }
    }

    /**
     * Back closes things in a fixed order: the image gallery first, then landscape video state,
     * then the video overlay, and only then the default back action.
     */
    @Override
    public void onBackPressed() {
        if (imageOverlay.getVisibility() != View.GONE) {
            imageOverlay.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, when youTubePlayer.a() holds it calls youTubePlayer.a(false);
            // otherwise it forces portrait orientation.
            if (youTubePlayer != null && youTubePlayer.a())
                youTubePlayer.a(false);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (videoLayout.getVisibility() == View.VISIBLE) {
            stopVideo();
            videoLayout.setVisibility(View.GONE);
            videoShown = false;
        } else
            super.onBackPressed();

    }

    /**
     * Landscape hides the pager, toolbar and tabs with INVISIBLE, which keeps their layout space.
     * Portrait shows them again and calls youTubePlayer.a(false) when a player exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            if (youTubePlayer != null) {
                youTubePlayer.a(false);
            }
        }
    }

    /**
     * The location helper must exist before onResume, onPause, onActivityResult,
     * onRequestPermissionsResult and onDestroy, all of which use it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationHelper helper = new LocationHelper(buildLocationRequest());
        helper.attach(this);
        helper.setCallback(locationCallback);
        locationHelper = helper;
    }

    /**
     * Before a product loads, favorite, alert and share are hidden. After loading, favorite and
     * share are shown and alert only when showInsightsAndAlerts is 1. Icons are updated only when
     * availablestores is positive, or is 0 with isActiveProduct 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem favMenu = menu.findItem(R.id.favorite);
        MenuItem alertMenu = menu.findItem(R.id.notify);
        MenuItem shareMenu = menu.findItem(R.id.share);
        if (productResponse != null) {
            favMenu.setVisible(true);
            alertMenu.setVisible(productResponse.showInsightsAndAlerts == 1);
            shareMenu.setVisible(true);
            if (productResponse.availablestores > 0
                    || (productResponse.availablestores == 0 && productResponse.isActiveProduct == 1)) {
                favMenu.setIcon(productResponse.isFavoriteProduct == 1
                        ? R.drawable.product_fav_active
                        : R.drawable.product_fav);
                alertMenu.setIcon(productResponse.isAlertProduct == 1
                        ? R.drawable.product_alert_active
                        : R.drawable.product_alert);
            }
        } else {
            favMenu.setVisible(false);
            alertMenu.setVisible(false);
            shareMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper after the activity is torn down.
        locationHelper.onDestroy();
    }

    /**
     * A null location is ignored. Otherwise the saved location is updated and location is marked
     * enabled and no longer denied.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            updateLocation(location);
            getSettings().setLocationEnabled(true);
            getSettings().setLocationDenied(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls tabLayout.b with tabPageListener, the same call detailsCallback makes, before
        // pausing the location helper.
        tabLayout.b(tabPageListener);
        locationHelper.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial there marks location as denied in
        // settings.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0 && grantResults[0]
                == PackageManager.PERMISSION_DENIED) {
            getSettings().setLocationDenied(true);
        }
    }

    /**
     * Resumes the player fragment and ignores any exception from it. It shows the video overlay
     * again if videoShown is still set. It then replays the action waiting on login: 1 runs
     * toggleFavorite, 2 runs openNotifyMe.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (youTubeFragment != null)
                youTubeFragment.onResume();
        } catch (Exception e) {
        }
        if (videoShown && videoLayout.getVisibility() == View.GONE)
            videoLayout.setVisibility(View.VISIBLE);
        locationHelper.onResume();
        if (loginPending == 1)
            toggleFavorite();
        if (loginPending == 2)
            openNotifyMe();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Any IllegalStateException from the superclass save is ignored, so this two-argument save
        // never throws it.
        try {
            super.onSaveInstanceState(outState, outPersistentState);
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calls ViewCompat.d with videoRecycler and false before each fetch.
        ViewCompat.d(videoRecycler, false);
        variation = null;
        fetchProduct();
    }

    /**
     * Stops the player fragment and ignores any exception from it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (youTubeFragment != null)
                youTubeFragment.onStop();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs one request at a time. It flattens a JSON array of groups, each with a "name" and a
     * "properties" array of propertyName/propertyValue objects, into one list where each group
     * name is a header Property followed by its items. For example,
     * [{"name":"Display","properties":[{"propertyName":"Size","propertyValue":"6"}]}] gives
     * [Display, Size=6].
     */
    public void loadProperties() {
        if (!propertiesLoading) {
            propertiesLoading = true;
            getApi().getPropertiesTranslation(getCountryCode(), getLanguageCode(), slug, productId)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.e()) {
                                String result = response.a();
                                if (result != null && !result.contains("\"status\":404")) {
                                    try {
                                        JSONArray groups = new JSONArray(result);
                                        ArrayList<String> groupNames = new ArrayList<>();
                                        ArrayList<ArrayList<Property>> specsGroups = new ArrayList<>();
                                        for (int i = 0; i < groups.length(); i++) {
                                            JSONObject group = groups.getJSONObject(i);
                                            groupNames.add(group.getString("name"));
                                            JSONArray specs = group.getJSONArray("properties");
                                            ArrayList<Property> propertyGroup = new ArrayList<>();
                                            for (int j = 0; j < specs.length(); j++) {
                                                JSONObject propertyItem = specs.getJSONObject(j);
                                                Property property = new Property();
                                                property.propertyName = propertyItem.getString("propertyName");
                                                property.propertyValue = propertyItem.getString("propertyValue");
                                                propertyGroup.add(property);
                                            }
                                            specsGroups.add(propertyGroup);
                                        }
                                        ArrayList<Property> properties = new ArrayList<>();
                                        for (int j = 0; j < groupNames.size(); j++) {
                                            ArrayList<Property> propertyGroup = specsGroups.get(j);
                                            Property prop1 = new Property();
                                            prop1.propertyName = groupNames.get(j);
                                            properties.add(prop1);
                                            properties.addAll(propertyGroup);
                                        }
                                        // An empty result keeps the previous list. Any JSON error
                                        // discards the whole result silently.
                                        if (properties.size() > 0)
                                            ProductActivity.this.properties = properties;
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            propertiesLoading = false;
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            propertiesLoading = false;
                        }
                    });
        }
    }

    /**
     * Logs a content-view event through AppEventsLogger with the given type and id and a fixed
     * currency of "USD".
     */
    public void logFacebookContentView(String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content_id", contentId);
        params.putString("fb_currency", "USD");
        AppEventsLogger.b(this).logEvent("fb_mobile_content_view", params);
    }

    @Override
    public void onSwipeUp() {
        imageOverlay.setVisibility(View.GONE);
    }

    /**
     * Lets callers turn pager swiping on or off.
     */
    public void setSwipingEnabled(boolean enabled) {
        viewPager.setSwipingEnabled(enabled);
    }

    /**
     * Forwards prodId and price to the similar-products screen.
     */
    @Override
    public void openSimilarProducts(String prodId, long price, String pid, String guid) {
        SimilarProductActivity_.intent(this).withProductId(prodId).withPrice(price).start();
    }

    /**
     * Applies the alert screen's result. isAlert 0 sets the alert price to 0. Otherwise a non-null
     * price string is parsed, so "2500" becomes 2500. The guid and flag are stored, and when
     * productResponse is still null all of these go to the temp fields.
     */
    void handleAlertResult(Bundle extras) {
        if (extras != null) {
            int isAlert = extras.getInt("isAlert");
            String price = extras.getString("price");
            if (isAlert == 0) {
                if (productResponse != null) {
                    productResponse.isAlertPrice = 0;
                } else {
                    priceTemp = (long) 0;
                }
            } else {
                if (price != null) {
                    if (productResponse != null) {
                        productResponse.isAlertPrice = Long.parseLong(price);
                    } else {
                        priceTemp = Long.parseLong(price);
                    }
                }
            }
            if (productResponse != null) {
                productResponse.isAlertGUID = extras.getString("guid");
                productResponse.isAlertProduct = isAlert;
            } else {
                guidTemp = extras.getString("guid");
                alertTemp = isAlert;
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * The click position counts after the online offers: with 5 online details and i = 0 it is 6.
     */
    @Override
    public void openInternationalOptions(ArrayList<InternationalStore> internationalStores, int i) {
        hideLoading();
        getSettings().setClickPosition(Integer.valueOf(productResponse.productDetails.size() + i + 1).intValue());
        InternationalMoreOptionsActivity_.builder(this).withStores(internationalStores).withProductId(getProductId()).withSlug(slug).start();
    }

    /**
     * Passes the full productIds list rather than a single id.
     */
    @Override
    public void openMoreOptions(String store, String storeId, String focus, int id, int i, String origin) {
        hideLoading();
        MoreOptionsActivity_.intent(this).withStore(store).withProductIds(productIds).withStoreId(storeId).withFocus(focus).withId(id).withPosition(i).withOrigin(origin).start();
    }

    /**
     * Counts a store visit as unique per (productId, StoreID) with the same 30-minute window as
     * product views. It then fills the click settings, tracks the page and click payload, and
     * sends the store request with the store's url.
     */
    @Override
    public void goToInternationalStore(InternationalStore store, int pos, String tab) {
        getSettings().setClickValue("0.2");
        int productKey = 0;
        String pidNumber = LocalDataStore.getTripleValue(String.valueOf(this.productId), store.StoreID);
        if (TextUtils.isEmpty(pidNumber)) {
            LocalDataStore.addTripleValue(String.valueOf(this.productId), store.StoreID);
            productKey = 1;
        } else {
            long duration = System.currentTimeMillis() - Long.parseLong(pidNumber);
            if (duration > (1000 * 60 * 30)) {
                LocalDataStore.updateTripleValue(String.valueOf(this.productId), store.StoreID);
                productKey = 1;
            }
        }
        showLoading();

        String url = "/store/" + store.StoreID + "/" + this.productId + "/1/1/" + slug + "?src=" + slug + "-" + this.productId;
        trackPage(getSettings().getCountry() + "/" + getSettings().getLanguage() + url);
        // When productId is 0, the header id is used for the click product id and source.
        getSettings().setClickProductId(productId != 0 ? String.valueOf(productId) : productResponse.productHeader.id);
        getSettings().setClickRow(1);
        // Same position rule as openInternationalOptions: online details count plus pos plus 1.
        getSettings().setClickPosition(Integer.valueOf(productResponse.productDetails.size() + pos + 1).intValue());
        getSettings().setClickSource(slug + '-' + (productId != 0 ? productId : productResponse.productHeader.id));
        getSettings().setClickSlug(slug);
        getSettings().setClickUnique(productKey);
        getSettings().setClickStoreId(store.StoreID);
        getSettings().setClickOrigin(fromRelatedProducts ? "relatedproducts" : tab);
        trackClick(getSettings().getClickPayload());
        apiCall = getApi().goToStore(store.StoreID, getSettings().getClickProductId(), getUserId(), store.url, getLanguageCode(), getCountryCode(), "");
        enqueueCall(goToStoreCallback);
    }

    @Override
    public void goToStore2(String productId, String storeId, int id, int count, String displayName2, String pricePrefix) {
        // Starts as unique and drops to 0 only when a click happened within the last 30 minutes. A
        // first click is written to the store here.
        int productKey = 1;
        String pidNumber = LocalDataStore.getTripleValue(productId, storeId);
        if (TextUtils.isEmpty(pidNumber)) {
            LocalDataStore.addTripleValue(productId, storeId);
        } else {
            long duration = System.currentTimeMillis() - Long.parseLong(pidNumber);
            if (duration > (1000 * 60 * 30)) {
                LocalDataStore.updateTripleValue(productId, storeId);
            } else {
                productKey = 0;
            }
        }
        showLoading();
        getSettings().setClickValue(displayName2);
        getSettings().setClickStoreId(storeId);
        getSettings().setClickProductId(productId);
        // The row is id minus 1, while the tracked URL uses id itself. For example, id 2 and count
        // 3 give row 1 and ".../2/3/...".
        getSettings().setClickRow(id - 1);
        getSettings().setClickPosition(count);
        getSettings().setClickSource(slug + '-' + productId);
        getSettings().setClickSlug(slug);
        getSettings().setClickUnique(productKey);
        getSettings().setClickOrigin(fromRelatedProducts ? "relatedproducts" : pricePrefix);
        String url = "/store/" + storeId + "/" + productId + "/" + id + "/" + count + "/" + slug + "?src=" + slug + "-" + productId;
        trackPage(getSettings().getCountry() + "/" + getSettings().getLanguage() + url);
        trackClick(getSettings().getClickPayload());
        apiCall = getApi().goToStore(storeId, productId, getUserId(), null, getLanguageCode(), getCountryCode(), "");
        enqueueCall(goToStoreCallback);
    }

    /**
     * Opens the gallery at pos. The page listener redraws dots on each page change. Under an
     * Arabic locale the dot index is mirrored: with a() equal to 4, page 1 maps to dot 2.
     */
    @Override
    public void showImageGallery(String image, int pos) {
        imageOverlay.setVisibility(View.VISIBLE);
        imagePager.setAdapter(new FullscreenImagePagerAdapter(productResponse.images));
        imagePager.setSwipeUpCallback(this);
        imagePager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void b(int position) {
                updateImageDots(LocaleUtils.isArabic() ? (imagePager.getAdapter().a() - 1) - position : position);
            }

            @Override
            public void a(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // Dots are drawn for page 0 before setCurrentItem. Moving to pos then goes through the
        // listener above.
        updateImageDots(LocaleUtils.isArabic() ? imagePager.getAdapter().a() - 1 : 0);
        imagePager.setCurrentItem(pos);
    }

    /**
     * Keeps the player and maps fullscreen on to landscape and off to portrait. Its onLoaded calls
     * youTubePlayer.b(). A fresh player loads the video at videoIndex; a restored one calls
     * youTubePlayer.b().
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        youTubePlayer = player;
        youTubePlayer.setOnFullscreenListener(fullscreen -> {
            if (fullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

            @Override
            public void onLoaded(String s) {
                youTubePlayer.b();
            }

            @Override
            public void a() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }
        });
        if (!restored) {
            youTubePlayer.a(productResponse.videoDetails.get(videoIndex).id);
        } else {
            youTubePlayer.b();
        }
    }

    /**
     * Applies the filter screen's result in one of three ways. A "buttonText" different from
     * defaultVariation resets state and reloads details for the new pid. The same variation with a
     * changed city or retailer only rebuilds the tabs. No "buttonText" sets city and retailer
     * directly and rebuilds.
     */
    void applyFilters(Bundle extras) {
        if (extras == null)
            return;
        if (extras.getString("buttonText") != null) {
            if (!TextUtils.equals(extras.getString("buttonText"), defaultVariation)) {
                pagerAdapter = null;
                defaultVariation = extras.getString("buttonText");
                city = extras.getString("city");
                retailer = extras.getString("retailer");
                // The localized all-cities label becomes "" unless clearAll asks for
                // resetCitySelection, which needs a loaded productResponse.
                if (TextUtils.equals(city, getString(R.string.all_cities))) {
                    if (extras.getBoolean("clearAll")) {
                        resetCitySelection();
                    } else {
                        city = "";
                    }
                }
                if (!TextUtils.isEmpty(retailer) && retailer.equals(getString(R.string.all_retailers))) {
                    retailer = "";
                }
                // From here on, ids come from productIds, and the next load logs its view again.
                usingProductIds = true;
                imagesLoaded = false;
                hasAlerts = false;
                variations = null;
                priceSummaries = null;
                properties = null;
                storeGroups = new ArrayList<>();
                if (extras.getString("slug") != null)
                    slug = extras.getString("slug");
                String pid = extras.getString("pid");
                productIds = pid;
                // Details are fetched only for an already loaded product. Otherwise the pid waits
                // in productIds for the next productCallback.
                if (productResponse != null) {
                    ProductActivity.this.apiCall = getApi().getProductDetails(pid, "true", 4, getCountryCode(), getLanguageCode());
                    enqueueCall(detailsCallback);
                } else {
                    productIds = pid;
                }
            } else {
                String dcity = extras.getString("city");
                String dretailer = extras.getString("retailer");
                // Nothing changes unless a non-null city or retailer differs from the current
                // value.
                if ((dcity != null && !dcity.equals(city)) || (dretailer != null && !dretailer.equals(retailer))) {
                    if (extras.getBoolean("clearAll")) {
                        resetCitySelection();
                    } else {
                        if (TextUtils.equals(dcity, getString(R.string.all_cities))) {
                            city = "";
                        } else {
                            city = dcity;
                        }
                    }
                    // The localized all-retailers label becomes "".
                    if (TextUtils.equals(dretailer, getString(R.string.all_retailers))) {
                        retailer = "";
                    } else {
                        retailer = dretailer;
                    }
                    if (productResponse != null) {
                        pagerAdapter = null;
                        setupImagePager();
                    }
                }
            }
        } else {
            // Without a variation, the raw extras are used as given. Labels are not translated to
            // "" on this path.
            if (extras.getBoolean("clearAll")) {
                resetCitySelection();
            } else {
                city = extras.getString("city");
            }
            retailer = extras.getString("retailer");
            if (productResponse != null) {
                pagerAdapter = null;
                setupImagePager();
            }
        }

    }

    /**
     * Saves the coordinates and then reverse-geocodes once in English and once with the "ar"
     * locale, storing the country code in lower case along with the city names. Geocoder failures
     * are ignored.
     */
    private void updateLocation(Location location) {
        getSettings().setLatitude(String.valueOf(location.getLatitude()));
        getSettings().setLongitude(String.valueOf(location.getLongitude()));
        Geocoder gcd = new Geocoder(this, new Locale("en"));
        Geocoder gcdAr = new Geocoder(this, new Locale("ar"));
        List<Address> addresses;
        List<Address> addressesAr;
        try {
            // Each lookup asks for at most one address. An IOException from either lookup skips
            // all settings after the coordinates.
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            addressesAr = gcdAr.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.size() > 0) {
                if (addresses.get(0).getCountryCode() != null) {
                    getSettings().setCountryCode(addresses.get(0).getCountryCode().toLowerCase(Locale.ENGLISH));
                } else {
                    // A null country code is stored as null.
                    getSettings().setCountryCode(addresses.get(0).getCountryCode());
                }
                getSettings().setCity(addresses.get(0).getLocality());
            }
            if (addressesAr.size() > 0) {
                getSettings().setCityAr(addressesAr.get(0).getLocality());
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    void initViews() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Builds the tab list once, in a fixed order: online (always first), then nearby, ratings,
     * review, specs and insights, each only when its condition holds. Example: no offline stores,
     * two ratings and a price give online, ratings, specs, plus insights if its flags allow.
     */
    private class ProductTabsAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> tabKeys;

        public ProductTabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            productResponse.review.isEmpty();
            // Specs appear when the product has a price or a non-empty store or SEO description.
            boolean hasSpecs = productResponse.product_has_price != 0 || !productResponse.productHeader.DescriptionStore.isEmpty() || !productResponse.productHeader.DescriptionSEO.isEmpty();
            // Insights need a non-zero minPrice, an active product and a non-zero
            // showInsightsAndAlerts.
            boolean hasInsights = productResponse.minPrice != 0 && productResponse.isActiveProduct != 0;
            if (hasInsights)
                hasInsights = productResponse.showInsightsAndAlerts != 0;

            boolean hasRatings = productResponse.ratingsDetails.size() > 0;
            tabKeys = new ArrayList<>();
            tabKeys.add("online");
            if (!noOfflineDetails)
                tabKeys.add("nearby");

            if (hasRatings)
                tabKeys.add("ratings");

            if (!TextUtils.isEmpty(productResponse.review))
                tabKeys.add("review");

            if (hasSpecs)
                tabKeys.add("specs");

            if (hasInsights)
                tabKeys.add("insights");
        }

        /**
         * Returns the last matching index, or 0 when the key is missing, which is the online tab.
         */
        public int indexOfTab(String tabKey) {
            int i = 0;
            for (int k = 0; k < tabKeys.size(); k++)
                if (TextUtils.equals(tabKeys.get(k), tabKey))
                    i = k;

            return i;
        }

        /**
         * Creates a new fragment for the key at position. Only the specs fragment is given the
         * slug.
         */
        @Override
        public Fragment c(int position) {
            Fragment fragment = null;
            switch (tabKeys.get(position)) {
                case "online":
                    fragment = OnlineStoresTabFragment.builder().build();
                    break;
                case "nearby":
                    fragment = NearbyStoresTabFragment.builder().build();
                    break;
                case "review":
                    fragment = ReviewTabFragment.builder().build();
                    break;
                case "ratings":
                    fragment = RatingsTabFragment.builder().build();
                    break;
                case "insights":
                    fragment = PriceInsightsTabFragment.builder().build();
                    break;
                case "specs":
                    SpecsTabFragment.SpecsTabFragmentBuilder builder = SpecsTabFragment.builder();
                    builder.withSlug(slug);
                    fragment = builder.build();
                    break;
            }
            return fragment;
        }

        /**
         * Tab count, which setupImagePager also uses as the offscreen page limit.
         */
        @Override
        public int a() {
            return tabKeys.size();
        }

        /**
         * The online title counts all online offers, and the nearby title counts stores matching
         * the current city and retailer. The ratings title uses the singular string only for
         * exactly one rating, so three ratings read as the plural string with "(3)".
         */
        @Override
        public CharSequence a(int position) {
            String title = null;
            switch (tabKeys.get(position)) {
                case "online":
                    title = String.format(LocaleUtils.getLocale(), "%s (%d)", getString(R.string.online_stores),
                            productResponse.productDetails.size());
                    break;
                case "nearby":
                    title = String.format(LocaleUtils.getLocale(), "%s (%d)", getString(R.string.nearby_stores),
                            productResponse.getStoresByCityAndRetailer(city, retailer).size());
                    break;
                case "review":
                    title = getString(R.string.pricena_review);
                    break;
                case "ratings":
                    title = String.format(LocaleUtils.getLocale(), "%s (%d)", getString(productResponse.ratingsDetails.size() == 1 ? R.string.Review
                                    : R.string.Reviews),
                            productResponse.ratingsDetails.size());
                    break;
                case "insights":
                    title = getString(R.string.price_insights);
                    break;
                case "specs":
                    title = getString(R.string.specs);
                    break;
            }
            return title;
        }

        @Override
        public Parcelable b() {
            return null;
        }
    }
}
