/*
 * Shows one product's prices, stores, tabs, images and video reviews, and sends the user on to a
 * chosen store. onStart calls setupData, which either requests the product or redraws from the
 * product already held. From there a chain of Retrofit callbacks runs: product, then either
 * related products for an unlucky product, or details and images for a chosen variation, or
 * favourite and alert state, before refresh builds the tab pager and logs the view once. State is
 * shared across these steps and kept across recreation through @InstanceState fields: the
 * variation string, productIDs, city, retailer, the selected tab and pending login actions.
 * Location updates, YouTube player setup, feedback prompts, favourite and alert menu actions and
 * results from child activities all write into the same fields.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.adapters.FullScreenImagePagerAdapter;
import com.norsabex.pricena.adapters.ProductNotAvailableAdapter;
import com.norsabex.pricena.adapters.VideoReviewsAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.AlertResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.PriceSummary;
import com.norsabex.pricena.api.entities.ProductDetailsResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.api.entities.Property;
import com.norsabex.pricena.api.entities.StoreResponse;
import com.norsabex.pricena.callbacks.FullScreenImageSwipeUpCallback;
import com.norsabex.pricena.callbacks.InternationalMoreOptionsSelectedCallback;
import com.norsabex.pricena.callbacks.InternationalOfferSelectedCallback;
import com.norsabex.pricena.callbacks.OfferSelectedCallback;
import com.norsabex.pricena.callbacks.PagerImageSelectedCallback;
import com.norsabex.pricena.callbacks.ProductMoreOptionsSelectedCallback;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.location.LocationManager;
import com.norsabex.pricena.location.locationmanager.LocationConfiguration;
import com.norsabex.pricena.location.locationmanager.LocationReceiver;
import com.norsabex.pricena.tabs.BaseFragment;
import com.norsabex.pricena.tabs.NearbyStoresTab_;
import com.norsabex.pricena.tabs.OnlineStoresTab_;
import com.norsabex.pricena.tabs.PriceInsightTab_;
import com.norsabex.pricena.tabs.PricenaReviewTab_;
import com.norsabex.pricena.tabs.RatingsTab_;
import com.norsabex.pricena.tabs.SpecsTab_;
import com.norsabex.pricena.tabs.UsedProductsTab_;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.DotsScrollBar;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.SwipeDisabledViewPager;
import com.norsabex.pricena.views.draggableview.DraggableListener;
import com.norsabex.pricena.views.draggableview.DraggableView;
import com.norsabex.pricena.views.imagezoom.HackyViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_product_details)
@OptionsMenu(R.menu.product_details_menu)
public class ProductDetailsActivity extends BaseActivity implements
		ProductSelectedCallback,
		InternationalOfferSelectedCallback,
		OfferSelectedCallback,
		PagerImageSelectedCallback,
		InternationalMoreOptionsSelectedCallback,
		ProductMoreOptionsSelectedCallback,
		LocationListener,
		FullScreenImageSwipeUpCallback,
		YouTubePlayer.OnInitializedListener{

	/**
	 * Key of a boolean in the product options result; when true, handleProductOptionSelection
	 * recomputes the city through setupUserCity instead of taking the city from the result.
	 */
	public static final String CLEAR_ALL = "clearAll";

	/**
	 * Key of the retailer string in the product options result bundle, read by
	 * handleProductOptionSelection.
	 */
	public static final String RETAILER = "retailer";

	/**
	 * Request code whose RESULT_OK extras are passed to handleProductOptionSelection in
	 * onActivityResult.
	 */
	public static final int PRODUCT_OPTIONS_REQUEST = 10000;

	/**
	 * Request code used when NotifyMeActivity_ is started from openNotify; its result extras go to
	 * handleSubscribeNotification.
	 */
	static final int SUBSCRIBE_ALERT_REQUEST_CODE = 20000;

	/**
	 * onActivityResult re-initializes the YouTube fragment for this code whatever the result code
	 * is.
	 */
	private static final int RECOVERY_REQUEST = 30000;

	/**
	 * Value of afterLoginActionCode meaning favorite() should run again when the activity resumes
	 * after login.
	 */
	static final int ADD_TO_FAV = 1;

	/**
	 * Value of afterLoginActionCode meaning openNotify() should run again when the activity
	 * resumes after login.
	 */
	static final int ADD_ALERT = 2;

	/**
	 * Product id passed in; 0 is treated as "no id", for example the share link and the
	 * international store slug then use productHeader.id or drop the suffix.
	 */
	@Extra
	public long pid;

	/**
	 * Product slug passed in; handleProductOptionSelection may replace it with the slug of a
	 * chosen variation.
	 */
	@Extra
	public String slug;


	/**
	 * Stays null until getProductsCallback parses a product; the menu, favourite, alert and share
	 * paths all check for null before using it.
	 */
	public ProductResponse productResponse;

	@ViewById
	public AppBarLayout app_bar;

	@ViewById
	Toolbar toolbar;

	@ViewById
	TabLayout tabs;

	@ViewById
	SwipeDisabledViewPager pager;

	@ViewById
	LinearLayout dotsLayout;

	@ViewById
	FrameLayout videoLayout;

	@ViewById
	RecyclerView videosList;

	@ViewById
	DraggableView draggableView;

	@ViewById
	HackyViewPager fullScreenPager;

	/**
	 * Alert GUID kept here only when an alert result arrives before productResponse exists;
	 * otherwise the value goes straight into productResponse.
	 */
	@InstanceState
	String isAlertGUID;

	@InstanceState
	Integer isAlertProduct;

	@InstanceState
	Long isAlertPrice;

	@ViewById
	RelativeLayout fullScreenImageLayout;

	@ViewById
	ImageView fullScreenImage;

	@ViewById
	RelativeLayout tooltip;

	@ViewById
	FontButton feedbackYes, feedbackNo, likeYes, likeNo, rateYes, rateNo, rateLater;

	@ViewById
	RelativeLayout reviewLayout;

	@ViewById
	LinearLayout doYouLikeLayout, feedbackLayout, rateUsLayout;

	@FragmentById
	YouTubePlayerFragment youtubeFragment;

	private YouTubePlayer player;

	private Animation mShowAnimation, mHideAnimation;

	/**
	 * Holds ADD_TO_FAV, ADD_ALERT or 0; it survives recreation, so the action is retried in
	 * onResume after returning from the login screen.
	 */
	@InstanceState
	int afterLoginActionCode;

	@ViewById
	FrameLayout youtubeViewContainer;

	private ViewPagerAdapter adapter;

	/**
	 * Index of the tab to show, written by tabSelectedListener and clamped in
	 * invalidateSelectedTab before a pager rebuild selects it again.
	 */
	@InstanceState
	public int selectedTabIndex;

	public String graphJson;

	@ViewById
	RecyclerView unluckyList;

	/**
	 * Label of the chosen variation; when null and the product is a model, getProductsCallback
	 * fills it with the product's default variation.
	 */
	@InstanceState
	public String variationString;

	/**
	 * When true, getPid reads the first id of productIDs instead of productHeader.id, and a fresh
	 * product load fetches details for those ids.
	 */
	@InstanceState
	boolean variationSelected;

	/**
	 * Comma-separated product ids; getPid parses only the first, so "123,456" gives 123.
	 */
	@InstanceState
	public String productIDs;

	/**
	 * Stops refresh from logging the product view more than once per variation;
	 * handleProductOptionSelection clears it so a new variation is logged.
	 */
	@InstanceState
	boolean viewLogged;

	/**
	 * Index into productResponse.videoDetails of the video to cue; startVideo only cues again when
	 * the index changes.
	 */
	@InstanceState
	int selectedVideoPosition;

	/**
	 * Not saved with instance state; onResume uses it to show the video panel again if the panel
	 * was hidden.
	 */
	boolean isVideoReviewShowing;

	@InstanceState
	public String retailer;

	public ArrayList<ProductGroup> relatedProducts;

	public ArrayList<PriceSummary> productSummary;

	public ArrayList<Property> productProperties;

	public ArrayList<ArrayList<InternationalStore>> internationalStoreProducts;

	public boolean internationalProductsLoaded;

	/**
	 * True when the product has no offline store entries, which leaves the nearby tab out of
	 * ViewPagerAdapter.
	 */
	@InstanceState
	boolean hideOfflineStoresTab;

	@InstanceState
	boolean hideUsedTab;

	/**
	 * Null until setupUserCity or an options result sets it; an empty string stands for all
	 * cities.
	 */
	@InstanceState
	public String city;

	/**
	 * Passed to getProducts; onStart sets it to null before every product request.
	 */
	@InstanceState
	String cache;

	/**
	 * Main-thread handler used by initTabs so that the pager is built after the current message
	 * has finished.
	 */
	private Handler handler = new Handler();

	@InstanceState
	@SuppressWarnings("SpellCheckingInspection")
	public boolean locationFailed;

	/**
	 * Built in onCreate and driven by onPause, onResume, onDestroy and the permission and activity
	 * results; its updates arrive through locationReceiver.
	 */
	private LocationManager locationManager;

	/**
	 * Handles the redirect lookup after a store offer is picked: the loader is hidden only on HTTP
	 * success, and the store, target and deep-link URLs are saved to preferences only when the
	 * parsed status is 200, right before gotoStore reads them.
	 */
	private final Callback<String> goToStoreCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				hideLoader();

				StoreResponse storeResponse = ResponseParser.parseStoreResponse(response.body());

				if (storeResponse.status == 200) {
					getPreferences().storeUrl().put(storeResponse.StoreURL);
					getPreferences().targetUrl().put(storeResponse.TargetURL);
					getPreferences().targetDeepLink().put(storeResponse.DeepLink);

					gotoStore();
				}
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * After the server accepts a product view, asks whether to show the rating prompt, with "1" as
	 * the trigger type; setFavoriteCallback uses "2" for the same request.
	 */
	private final Callback<String> logProductViewCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				apiCall = getApi().checkForReviewPrompt(getDeviceId_2(), "1"
						, getEncryptedTimestamp()
						, getToken());
				startApiCall(checkPromptCallback);
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Shows the review overlay only when the parsed showRatingPrompt equals "1"; any other value
	 * leaves the overlay as it was.
	 */
	private final Callback<String> checkPromptCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				if (ResponseParser.parsePromptResponse(response.body()).showRatingPrompt.equals("1")) {
					reviewLayout.setVisibility(View.VISIBLE);
				}
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Copies the server's favourite and alert flags into productResponse and rebuilds the menu so
	 * that the favourite and alert icons match them.
	 */
	private final Callback<String> getFavAlertCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				AlertResponse alertResponse = ResponseParser.parseAlertResponse(response.body());
				productResponse.isAlertGUID = alertResponse.isAlertGUID;
				productResponse.isAlertProduct = alertResponse.isAlertProduct;
				productResponse.isFavoriteProduct = alertResponse.isFavoriteProduct;
				productResponse.isAlertPrice = alertResponse.isAlertPrice;
				invalidateOptionsMenu();
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Entry point of the product load started by setupData; decides between the related-products
	 * view, a variation details reload and the normal tab view.
	 */
	private final Callback<String> getProductsCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {

				String body = response.body();

				// The 404 case is found by looking for a status text in the raw body, before any
				// parsing.
				if (body == null || body.contains("\"status\":404")) {
					showInfoDialogAndFinish("", getString(R.string.product_not_found));
					return;
				}

				ProductResponse productResponse = ResponseParser.parseProductResponse(body);

				if (productResponse == null) {
                    showInfoDialogAndFinish("", getString(R.string.cant_load_product_info));
                    return;
				}

                    // A new product load clears the stored offline variation choice.
                    getPreferences().offlineVariationSelected().put(false);

                    ProductDetailsActivity.this.productResponse = productResponse;
                    ProductDetailsActivity.this.productResponse.formatRatingScore();
                    ProductDetailsActivity.this.productResponse.initProductImages();

                    // Only a model product (IsModel "1") gets a default variation string, and only
                    // when none was restored or chosen; whether pid is non-zero is passed on.
                    if (variationString == null && TextUtils.equals(ProductDetailsActivity.this.productResponse.productHeader.IsModel, "1"))
                        variationString = ProductDetailsActivity.this.productResponse.getDefaultVariationString(pid != 0);

                    // A variation chosen earlier keeps its own productIDs instead of the ids from
                    // the new response.
                    if (!variationSelected)
                        productIDs = ProductDetailsActivity.this.productResponse.productIDs;

                    // Empty offline or used lists hide the nearby or used tab, since
                    // ViewPagerAdapter reads these flags when it builds its tab list.
                    hideOfflineStoresTab = ProductDetailsActivity.this.productResponse.productDetailsOffline.size() == 0;
                    hideUsedTab = (ProductDetailsActivity.this.productResponse.productDetailsUsed.size() == 0);

                    // An unlucky product gets no tabs; related products are fetched and shown in
                    // unluckyList by getRelatedCallback.
                    if (ProductDetailsActivity.this.productResponse.isUnluckyProduct()) {
                        apiCall = getApi().getRelatedProducts(getToken()
                                , Long.parseLong(ProductDetailsActivity.this.productResponse.productHeader.id), getEncryptedTimestamp());

                        startApiCall(getRelatedCallback);
                    } else {
                        unluckyList.setVisibility(View.GONE);

                        // Dropping the adapter makes initTabs build a new ViewPagerAdapter from
                        // the new response.
                        adapter = null;
                        // With a variation chosen, details are fetched for productIDs, and
                        // getProductDetailsCallback then loads images and calls refresh; otherwise
                        // refresh runs at once on the loaded data.
                        if (variationSelected) {
                            apiCall = getApi().getProductDetails(ProductDetailsActivity.this.productIDs, "true", 4
                                    , getToken(), getEncryptedTimestamp());

                            startApiCall(getProductDetailsCallback);
                        } else {
                            getFavAlertInfo();

                            // The city is worked out only once; a restored or chosen city is kept.
                            if (city == null)
                                setupUserCity();

                            refresh();
                        }

                    }

                    // Runs for both unlucky and normal products, after the branch above.
                    showTooltipIfNeeded();

			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Replaces the tabs with a list of related products; the loader is hidden before the response
	 * is checked, so it closes on HTTP errors too.
	 */
	private final Callback<String> getRelatedCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			hideLoader();

			if (response.isSuccessful()) {
				relatedProducts = ResponseParser.parseProductGroups(response.body());

				invalidateOptionsMenu();

				tabs.setVisibility(View.GONE);
				unluckyList.setVisibility(View.VISIBLE);
				unluckyList.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this));
				unluckyList.setAdapter(new ProductNotAvailableAdapter(productResponse, relatedProducts));
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Overwrites the online, offline and used store lists, counts and prices of the current
	 * product with those of the chosen variation, then requests images for that variation.
	 */
	private final Callback<String> getProductDetailsCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				ProductDetailsResponse details = ResponseParser.parseProductDetails(response.body());

				productResponse.productDetails = details.online;
				productResponse.productDetailsOffline = details.offline;
				productResponse.productDetailsUsed = details.used;

				productResponse.storeCount = details.online.size();
				productResponse.usedStoreCount = details.used.size();
				productResponse.minPrice = details.minPrice;
				productResponse.maxPrice = details.maxPrice;
				productResponse.minPriceUsed = details.minPriceUsed;
				productResponse.product_has_price = details.product_has_price;

				// After a variation reload both flags are false, so the nearby and used tabs are
				// always built even if their lists are empty.
				hideOfflineStoresTab = false;
				hideUsedTab = false;

				// The listener stays off until invalidateSelectedTab adds it again after the
				// rebuild, so tab changes made while the pager is replaced don't overwrite
				// selectedTabIndex.
				tabs.removeOnTabSelectedListener(tabSelectedListener);

				// getPid here already reads the first id of productIDs, because variationSelected
				// is true on this path.
				apiCall = getApi().getImages(getToken(), slug, getPid(), getEncryptedTimestamp());

				startApiCall(getProductImagesCallback);
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};


	/**
	 * Final step of a variation reload: stores the new images, forces a new pager and refreshes,
	 * then reloads favourite and alert state for the variation id.
	 */
	private final Callback<String> getProductImagesCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				hideLoader();

				ArrayList<Image> imagesList = new ArrayList<>();
				imagesList.addAll(ResponseParser.parseProductImages(response.body()));

				productResponse.images = imagesList;

				adapter = null;

				refresh();

				getFavAlertInfo();
			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * Once a favourite is added, asks again whether to show the rating prompt, this time with
	 * trigger type "2".
	 */
	private final Callback<String> setFavoriteCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.isSuccessful()) {
				ResponseParser.parseStatus(response.body());

				apiCall = getApi().checkForReviewPrompt(getDeviceId_2(), "2"
						, getEncryptedTimestamp()
						, getToken());
				startApiCall(checkPromptCallback);


			} else {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};

	/**
	 * On success nothing more is done: favorite() has already flipped the local flag and the icon.
	 */
	private final Callback<String> removeFavoriteCallback = new Callback<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (!response.isSuccessful()) {
				handleApiError(response.code(), this);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			handleApiError(t, this);
		}
	};


	/**
	 * onStart runs on every return to the activity, so the product is requested again whenever
	 * none is held yet.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Turns off nested scrolling of the video list so that the list inside the draggable video
		// panel does not pass its scroll to the outer layout.
		ViewCompat.setNestedScrollingEnabled(videosList, false);
		cache = null;
		setupData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is built once per instance, with this activity as its host and
		// locationReceiver as its listener.
		locationManager = new LocationManager(getLocationConfiguration())
				.on(this)
				.notify(locationReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Favourite, alert and share items stay hidden until a product has loaded;
		// invalidateOptionsMenu is called after each change to the flags read here.
		super.onCreateOptionsMenu(menu);

		MenuItem fav = menu.findItem(R.id.favorite);
		MenuItem notify = menu.findItem(R.id.notify);
		MenuItem share = menu.findItem(R.id.share);

		if (productResponse != null) {
			fav.setVisible(true);
			notify.setVisible(true);
			share.setVisible(true);

			// Icons reflect the favourite and alert state only when the product has stores, or has
			// none but is still active; otherwise the layout's default icons stay.
			if (productResponse.availablestores > 0 || (productResponse.availablestores == 0 && productResponse.isActiveProduct == 1)) {
				fav.setIcon(productResponse.isFavoriteProduct == 1 ? R.drawable.product_fav_active : R.drawable.product_fav);
				notify.setIcon(productResponse.isAlertProduct == 1 ? R.drawable.product_alert_active : R.drawable.product_alert);
			}
		} else {
			fav.setVisible(false);
			notify.setVisible(false);
			share.setVisible(false);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		try {
			super.onSaveInstanceState(outState, outPersistentState);
		} catch (IllegalStateException e) {
			// ignore the error
		}
	}

	/**
	 * In landscape the pager, toolbar and tabs go invisible so that only the video shows; back in
	 * portrait they return and the player leaves fullscreen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pager.setVisibility(View.INVISIBLE);
			toolbar.setVisibility(View.INVISIBLE);
			tabs.setVisibility(View.INVISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			pager.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.VISIBLE);

			if (player != null)
				player.setFullscreen(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detached while paused; invalidateSelectedTab adds it again when the tabs are next built.
		tabs.removeOnTabSelectedListener(tabSelectedListener);

		locationManager.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		locationManager.onDestroy();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onResume() {
		// Resumes the YouTube fragment by hand; any exception it throws is ignored.
		super.onResume();

		try {
			if (youtubeFragment != null)
				youtubeFragment.onResume();
		} catch (Exception ignore) {
		}

		// Shows the video panel again if it was open before but has been hidden.
		if (isVideoReviewShowing && videoLayout.getVisibility() == View.GONE)
			videoLayout.setVisibility(View.VISIBLE);

		locationManager.onResume();

		// Retries the action that needed a login; if the user is still logged out, favorite() or
		// openNotify() resets the code instead of opening login again.
		if (afterLoginActionCode == ADD_TO_FAV)
			favorite();
		if (afterLoginActionCode == ADD_ALERT)
			openNotify();
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			if (youtubeFragment != null)
				youtubeFragment.onStop();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the toolbar up as the action bar with an up button and no title, then either starts the
	 * product request or redraws from the product already held.
	 */
	private void setupData() {
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		if (productResponse == null) {
			showLoader();

			// The trailing 2, "true" and 4 are fixed arguments of this request, passed as they
			// stand.
			apiCall = getApi().getProducts(getToken()
					, slug
					, getDeviceId_2()
					, pid, cache, getEncryptedTimestamp(), 2, "true", 4);

			startApiCall(getProductsCallback);
		} else
			refresh();
	}

	/**
	 * Location settings: GPS is not asked to be enabled, tracking continues, and a suspended
	 * settings API or connection counts as a failure; the same message is used for GPS and
	 * rationale.
	 */
	private LocationConfiguration getLocationConfiguration() {
		return new LocationConfiguration()
				.askForEnableGPS(false)
				.keepTracking(true)
				.failOnSettingsApiSuspended(true)
				.failOnConnectionSuspended(true)
				.setGPSMessage(getString(R.string.enable_gps_message))
				.setRationalMessage(getString(R.string.enable_gps_message));
	}

	/**
	 * Returns the current variation's id: the first of the comma-separated productIDs once a
	 * variation is chosen, else the header id; both are parsed with Long.parseLong.
	 */
	public long getPid() {
		return variationSelected ? Long.parseLong(productIDs.split(",")[0]) : Long.parseLong(productResponse.productHeader.id);
	}

	/**
	 * When the app country equals the located country, the located city in the UI language is used
	 * only if the product has stores there for the current retailer; otherwise the country's
	 * configured default city for the current direction is taken.
	 */
	private void setupUserCity() {
		if (getPreferences().countryCode().get().equals(getPreferences().locationCountryCode().get())) {
			String cityCurrent = (SystemHelpers.isRTL() ? getPreferences().locationCityAr() : getPreferences().locationCityEn()).get();

			// need to check this product has stores in current city
			if (productResponse.getStoresByCityAndRetailer(cityCurrent, retailer).size() > 0)
				city = cityCurrent;
		} else {
			ConfigSettings configSettings = PreferencesManager.getCurrentCountryConfigs();
			if (SystemHelpers.isRTL() && !TextUtils.isEmpty(configSettings.default_city_ar))
				city = configSettings.default_city_ar;

			if (!SystemHelpers.isRTL() && !TextUtils.isEmpty(configSettings.default_city))
				city = configSettings.default_city;
		}
	}

	/**
	 * Requests favourite and alert state for the current variation id; getFavAlertCallback applies
	 * the result.
	 */
	private void getFavAlertInfo() {
		apiCall = getApi().getFavAlert(String.valueOf(getPid()), getDeviceId_2(), getToken(), getEncryptedTimestamp());
		startApiCall(getFavAlertCallback);
	}

	/**
	 * Unlucky products are skipped, since their view is built by getRelatedCallback. For others
	 * the tabs are built, the menu is refreshed and the view is logged once, flagged unique when
	 * the variation was not seen in the last 30 minutes.
	 */
	private void refresh() {
		if (!productResponse.isUnluckyProduct()) {
			initTabs();

			invalidateOptionsMenu();

			int isUnique = 0;

			// The viewed-timestamp is looked up and written by the variation id from getPid().
			String variationAsPid = String.valueOf(getPid());

			String productViewed = PreferencesManager.productViewed(variationAsPid);

			// A first view records the current time; a later view counts as unique only when the
			// stored time is more than 1,800,000 ms old, e.g. seen at t and now t+1,900,000, so
			// the time is updated and isUnique becomes 1.
			if (TextUtils.isEmpty(productViewed)) {
				PreferencesManager.addProductViewed(variationAsPid);

				isUnique = 1;
			} else {
				// 30 minutes
				if (System.currentTimeMillis() - Long.parseLong(productViewed) > 1800000L) {
					PreferencesManager.updateTimestampForViewedProduct(variationAsPid);

					isUnique = 1;
				}
			}

			if (!viewLogged) {
				viewLogged = true;

				logProductView(isUnique);
			}
		}
	}

	/**
	 * Records only which tab is selected; reselection and unselection are ignored.
	 */
	private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			selectedTabIndex = tab.getPosition();
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}
	};

	/**
	 * Clamps the saved index to the current tab count, e.g. index 5 with 3 tabs selects tab 2,
	 * selects it, then reattaches the listener so later taps are saved.
	 */
	private void invalidateSelectedTab() {
		if (selectedTabIndex >= tabs.getTabCount())
			selectedTabIndex = tabs.getTabCount() - 1;
		tabs.getTabAt(selectedTabIndex).select();
		tabs.addOnTabSelectedListener(tabSelectedListener);
	}

	/**
	 * Posted to the handler, so the pager is built after the current callback finishes. A new
	 * adapter is made only when adapter was set to null; keeping every page offscreen keeps all
	 * tab fragments alive.
	 */
	private void initTabs() {
		handler.post(() -> {
            if (adapter == null) {
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(adapter);
                pager.setOffscreenPageLimit(adapter.getCount());

                tabs.setupWithViewPager(pager);
            }

            invalidateSelectedTab();

            hideLoader();
        });
	}

	/**
	 * Logs the view to Facebook app events and to the server; the server's success response leads
	 * on to the rating prompt check.
	 */
	private void logProductView(int isUnique) {
		logViewedContentEvent("product_viewed", String.valueOf(getPid()));
		apiCall = getApi().logProductView(String.valueOf(getPid()), getDeviceId_2()
				, isUnique, 4, getEncryptedTimestamp(), getToken());
		startApiCall(logProductViewCallback);
	}

	/**
	 * Logs a viewed-content event to Facebook app events.
	 *
	 * @param eventName content type
	 * @param productId product id
	 */
	public void logViewedContentEvent(String eventName, String productId) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, eventName);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		// The currency parameter is always "USD" for this event.
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");

		AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
	}

	@Override
	public void onProductSelected(String slug, long pid, String url, String tile) {
		SimilarProductActivity_.intent(this).slug(slug).pid(pid).start();
	}

	@Override
	public void onInternationalMoreOptionsSelected(ArrayList<InternationalStore> stores, int position) {
		hideLoader();

		// snum counts international offers after all online offers, e.g. 8 online offers and
		// position 2 give 11.
		getPreferences().snum().put(productResponse.productDetails.size() + position + 1);

		InternationalMoreOptionsActivity_.intent(this).internationalStores(stores).pid(getPid()).slug(slug).start();
	}

	@Override
	public void onProductMoreOptionsSelected(String pid, String tag, String slug, int srank, int snum, String responseString) {
		hideLoader();
		MoreOptionsActivity_.intent(this).pid(pid).pids(productIDs).slug(tag).sid(slug).srank(srank)
				.snum(snum)
				.productType(responseString)
				.start();
	}

	/**
	 * Records whether this store was seen for the product in the last 30 minutes, saves the click
	 * context to preferences and asks the server for the store redirect; goToStoreCallback then
	 * opens the store.
	 */
	@Override
	public void onInternationalOfferSelected(InternationalStore store, int position) {
		getPreferences().CPCChargeFeatured().put("0.2");

		int unique = 0;

		// Keyed by the pid extra, not by getPid, so a chosen variation is tracked under the id
		// passed in.
		String sidviewed = PreferencesManager.storeViewed(String.valueOf(pid), store.StoreID);

		if (TextUtils.isEmpty(sidviewed)) {
			PreferencesManager.addStoreViewed(String.valueOf(pid), store.StoreID);

			unique = 1;
		} else {

			// 30 minutes
			if (System.currentTimeMillis() - Long.parseLong(sidviewed) > 1800000L) {
				PreferencesManager.updateTimestampForViewedStore(String.valueOf(pid), store.StoreID);

				unique = 1;
			}
		}

		showLoader();

		String src = "src=" + slug + "-" + pid;

		// International offers always use rank 1 and page 1 in the logged path.
		String productPath = "/store/" + store.StoreID + "/" + pid + "/1/1/" + slug + "?" + src;

		logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + productPath);

		// Falls back to the header id when the activity was opened without a pid.
		getPreferences().pid().put(pid != 0 ? String.valueOf(pid) : productResponse.productHeader.id);

		getPreferences().srank().put(1);
		getPreferences().snum().put(productResponse.productDetails.size() + position + 1);
		getPreferences().slug().put(slug + "-" + ((pid != 0) ? pid : productResponse.productHeader.id));
		getPreferences().pslug().put(slug);
		getPreferences().unique().put(unique);

		getPreferences().storeId().put(store.StoreID);

		getPreferences().ref().put("");

		apiCall = getApi().goToStore(store.StoreID, getPreferences().pid().get(), getDeviceId_2(), store.url, getEncryptedTimestamp(), getToken(), null);
		startApiCall(goToStoreCallback);
	}

	/**
	 * unique starts at 1; it drops to 0 only when the store was seen for this pid less than 30
	 * minutes ago, and an older record just gets a new timestamp.
	 */
	@Override
	public void onOfferSelected(String pid, String sid, int srank, int snum, String cpcCharge) {
		int unique = 1;

		String sidviewed = PreferencesManager.storeViewed(pid, sid);

		if (!TextUtils.isEmpty(sidviewed)) {
			// 30 minutes
			if (System.currentTimeMillis() - Long.parseLong(sidviewed) > 1800000L)
				PreferencesManager.updateTimestampForViewedStore(pid, sid);
			else
				unique = 0;
		} else
			PreferencesManager.addStoreViewed(pid, sid);

		showLoader();

		getPreferences().CPCChargeFeatured().put(cpcCharge);
		getPreferences().storeId().put(sid);
		getPreferences().pid().put(pid);

		// The rank is stored one lower than given, while the logged path below uses the rank as
		// given, e.g. srank 3 is saved as 2 and logged as /3/.
		getPreferences().srank().put(srank - 1);
		getPreferences().snum().put(snum);
		getPreferences().slug().put(slug + "-" + pid);
		getPreferences().pslug().put(slug);
		getPreferences().unique().put(unique);

		getPreferences().ref().put("");

		String src = "src=" + slug + "-" + pid;

		String productPath = "/store/" + sid + "/" + pid + "/" + srank + "/" + snum + "/" + slug + "?" + src;

		logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + productPath);

		// Unlike the international path, no store URL is sent with this request.
		apiCall = getApi().goToStore(sid, pid, getDeviceId_2(), null, getEncryptedTimestamp(), getToken(), null);
		startApiCall(goToStoreCallback);
	}

	/**
	 * Selects the first tab, which ViewPagerAdapter always fills with online stores.
	 */
	public void showOnlineShops() {
		selectedTabIndex = 0;
		invalidateSelectedTab();
	}

	/**
	 * Logs the video reviews page, opens the draggable video panel with the video list, and starts
	 * or cues the player on the selected video.
	 */
	public void showVideoReviews() {
		String productPath = "/product/" + slug;
		// A zero id leaves the id suffix off the logged path.
		if (getPid() != 0)
			productPath += "-" + getPid();

		logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + productPath + "#video-reviews");
		videoLayout.setVisibility(View.VISIBLE);

		videosList.setLayoutManager(new LinearLayoutManager(this));
		videosList.setAdapter(new VideoReviewsAdapter(productResponse.videoDetails));

		hookDraggableViewListener();

		// With no player yet the fragment is initialized and onInitializationSuccess cues the
		// video; an IllegalStateException from a stale player leads to a fresh initialization.
		try {
			if (player == null)
				youtubeFragment.initialize(getString(R.string.youtube_key), this);
			else
				player.cueVideo(productResponse.videoDetails.get(selectedVideoPosition).id);
		} catch (IllegalStateException e) {
			youtubeFragment.initialize(getString(R.string.youtube_key), this);
		}

		draggableView.maximize();
		isVideoReviewShowing = true;
	}

	/**
	 * If there is no ratings tab, getTabPositionByTag returns 0 and the first tab is shown.
	 */
	public void openRatingsTab() {
		pager.setCurrentItem(adapter.getTabPositionByTag(ViewPagerAdapter.RATINGS));
	}

	/**
	 * Opens the full-screen image pager at the tapped image; swiping up closes it through
	 * onImageSwipedUp.
	 */
	@Override
	public void onPagerImageSelected(String url, int position) {
		fullScreenImageLayout.setVisibility(View.VISIBLE);

		fullScreenPager.setAdapter(new FullScreenImagePagerAdapter(productResponse.images));
		fullScreenPager.setSwipeUpCallback(this);

		fullScreenPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// In right-to-left layouts the dot index is mirrored, e.g. 5 images and page 1
				// give dot 5 - 1 - 1 = 3.
				updateImageIndicator(SystemHelpers.isRTL() ? (fullScreenPager.getAdapter().getCount() - 1 - position) : position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Draws the first dot before the jump to the tapped image; the page listener then updates
		// it.
		updateImageIndicator(SystemHelpers.isRTL() ? (fullScreenPager.getAdapter().getCount() - 1) : 0);

		fullScreenPager.setCurrentItem(position);
	}

	private void updateImageIndicator(int position) {
		dotsLayout.removeAllViews();

		// No dots are drawn for one image or none.
		if (productResponse.images.size() > 1)
			DotsScrollBar.createDotScrollBar(this, dotsLayout, position, productResponse.images.size());
	}

	@SuppressWarnings("unused")
	public void setSwipingEnabled(boolean isEnabled) {
		pager.setSwipingEnabled(isEnabled);
	}

	/**
	 * Closing the panel to either side pauses the video and hides the panel; maximizing and
	 * minimizing do nothing.
	 */
	private void hookDraggableViewListener() {
		draggableView.setDraggableListener(new DraggableListener() {
			@Override
			public void onMaximized() {
			}

			@Override
			public void onMinimized() {
			}

			@Override
			public void onClosedToLeft() {
				pauseYoutubeVideo();
				videoLayout.setVisibility(View.GONE);
				isVideoReviewShowing = false;
			}

			@Override
			public void onClosedToRight() {
				pauseYoutubeVideo();
				videoLayout.setVisibility(View.GONE);
				isVideoReviewShowing = false;

			}
		});
	}

	@Override
	public void onImageSwipedUp() {
		fullScreenImageLayout.setVisibility(View.GONE);
	}

	void pauseYoutubeVideo() {
		try {
			if (player != null)
				player.pause();
		} catch (IllegalStateException ignore) {
		}
	}

	/**
	 * Cues a new video only when the index changes; if player is still null the call throws and
	 * the catch initializes the fragment, whose success callback cues the saved index.
	 */
	public void startVideo(int position) {
		try {
			if (position != selectedVideoPosition) {
				selectedVideoPosition = position;

				player.cueVideo(productResponse.videoDetails.get(selectedVideoPosition).id);
			}
		} catch (Exception e) {
			youtubeFragment.initialize(getString(R.string.youtube_key), this);
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// The player's fullscreen listener turns the screen to landscape or portrait;
		// onConfigurationChanged then hides or shows the rest of the UI.
		this.player = player;

		player.setOnFullscreenListener(isFullscreen -> {
            if (isFullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

		player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
			@Override
			public void onLoading() {
			}

			@Override
			public void onLoaded(String s) {
				// A cued video starts playing as soon as it has loaded.
				ProductDetailsActivity.this.player.play();
			}

			@Override
			public void onAdStarted() {
			}

			@Override
			public void onVideoStarted() {
			}

			@Override
			public void onVideoEnded() {
			}

			@Override
			public void onError(YouTubePlayer.ErrorReason errorReason) {
			}
		});

		// A new player cues the selected video; a restored one resumes playback.
		if (!wasRestored)
			player.cueVideo(productResponse.videoDetails.get(selectedVideoPosition).id);
		else
			player.play();
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

	}

	/**
	 * Passes the result to the location manager, then marks location as denied when the first
	 * result is a denial; an empty result changes nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			getPreferences().locationPermissionDenied().put(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The location manager sees every result first, then the YouTube recovery code, then the
		// options and alert results, which are used only with RESULT_OK and data.
		locationManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RECOVERY_REQUEST)
			youtubeFragment.initialize(getString(R.string.youtube_key), this);
		else if (resultCode == RESULT_OK && data != null) {
			Bundle extras = data.getExtras();

			if (requestCode == PRODUCT_OPTIONS_REQUEST)
				handleProductOptionSelection(extras);

			if (requestCode == SUBSCRIBE_ALERT_REQUEST_CODE)
				handleSubscribeNotification(extras);
		}
	}

	/**
	 * Shows the alert tooltip once per install, two seconds after loading, with a scale-up
	 * animation; the preference is set so it is not shown again.
	 */
	void showTooltipIfNeeded() {
		if (!getPreferences().alertTooltipShown().get()) {
			new Handler().postDelayed(() -> {
                getPreferences().alertTooltipShown().put(true);

                mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
                mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);

                tooltip.startAnimation(mShowAnimation);
                tooltip.setVisibility(View.VISIBLE);

                getPreferences().alertTooltipShown().put(true);
            }, 2000);
		}
	}

	/**
	 * Applies the alert screen's result: isAlert 0 clears the alert price, otherwise a given price
	 * is parsed as a long; values go into productResponse, or into the saved fields when no
	 * product is held.
	 */
	void handleSubscribeNotification(Bundle data) {
		if (data != null) {
			int isAlert = data.getInt("isAlert");

			String price = data.getString("price");

			if (isAlert == 0) {
				if (productResponse != null)
					productResponse.isAlertPrice = 0;
				else isAlertPrice = 0L;
			} else {
				if (price != null) {
					if (productResponse != null)
						productResponse.isAlertPrice = Long.parseLong(price);
					else isAlertPrice = Long.parseLong(price);
				}
			}

			if (productResponse != null) {
				productResponse.isAlertGUID = data.getString("guid");
				productResponse.isAlertProduct = isAlert;
			} else {
				isAlertGUID = data.getString("guid");
				isAlertProduct = isAlert;
			}

			invalidateOptionsMenu();
		}
	}

	/**
	 * A new variation label resets all per-variation data and reloads details for the new ids. The
	 * same label with a changed city or retailer only rebuilds the tabs. "All cities" and "all
	 * retailers" become empty strings.
	 */
	void handleProductOptionSelection(Bundle data) {
		if (data != null && data.getString("buttonText") != null) {
			String variationString = data.getString("buttonText");
			if (!TextUtils.equals(variationString, this.variationString)) {
				adapter = null;

				this.variationString = variationString;

				city = data.getString("city");
				retailer = data.getString(RETAILER);

				// With "all cities" chosen, CLEAR_ALL recomputes the user's city; without it the
				// city becomes empty, meaning no city filter.
				if (TextUtils.equals(city, getString(R.string.all_cities))) {
					if (data.getBoolean(CLEAR_ALL))
						setupUserCity();
					else
						city = "";
				}

				if (!TextUtils.isEmpty(retailer) && retailer.equals(getString(R.string.all_retailers)))
					retailer = "";

				variationSelected = true;
				// Clearing viewLogged lets refresh log a view for the new variation.
				viewLogged = false;
				internationalProductsLoaded = false;
				graphJson = null;
				productSummary = null;
				productProperties = null;
				internationalStoreProducts = new ArrayList<>();

				if (data.getString("slug") != null)
					slug = data.getString("slug");

				productIDs = data.getString("pid");

				// Without a product yet, only the ids are kept; getProductsCallback fetches their
				// details later because variationSelected is now true.
				if (productResponse != null) {
					apiCall = getApi().getProductDetails(productIDs, "true", 4
							, getToken(), getEncryptedTimestamp());

					startApiCall(getProductDetailsCallback);
				} else
					productIDs = data.getString("pid");
			} else {
				String city = data.getString("city");
				String retailer = data.getString(RETAILER);

				// Compares against the current filter; a null city or retailer in the result
				// counts as unchanged.
				if ((city != null && !city.equals(this.city)) || (retailer != null && !retailer.equals(this.retailer))) {
					if (data.getBoolean(CLEAR_ALL))
						setupUserCity();
					else if (TextUtils.equals(city, getString(R.string.all_cities)))
						this.city = "";
					else
						this.city = city;

					if (TextUtils.equals(retailer, getString(R.string.all_retailers)))
						this.retailer = "";
					else
						this.retailer = retailer;

					// Rebuilding the adapter refreshes the nearby tab title and contents for the
					// new city and retailer.
					if (productResponse != null) {
						adapter = null;
						initTabs();
					}
				}
			}
		} else {
			// Reached when the result has no "buttonText"; the city and retailer are taken from
			// the result directly.
			if (data.getBoolean(CLEAR_ALL))
				setupUserCity();
			else
				city = data.getString("city");
			retailer = data.getString(RETAILER);

			if (productResponse != null) {
				adapter = null;
				initTabs();
			}
		}
	}

	/**
	 * A real location is saved and reverse-geocoded, and location is marked as changed and
	 * permitted.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			handleLocation(location);

			getPreferences().locationChanged().put(true);
			getPreferences().locationPermissionDenied().put(false);
		}
	}

	/**
	 * The failure type is not used; any failure marks location as failed and denied.
	 */
	private void onLocationFailed(int type) {
		locationFailed = true;
		getPreferences().locationPermissionDenied().put(true);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Saves the coordinates, then looks up one address in English and one in Arabic; if the lookup
	 * throws IOException the earlier country and city preferences stay as they were.
	 */
	private void handleLocation(Location location) {
		getPreferences().latitude().put(String.valueOf(location.getLatitude()));
		getPreferences().longitude().put(String.valueOf(location.getLongitude()));

		Geocoder geocoderEn = new Geocoder(this, new Locale("en"));
		Geocoder geocoderAr = new Geocoder(this, new Locale("ar"));

		try {
			List<Address> enAddressesList = geocoderEn.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			List<Address> arAddressesList = geocoderAr.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			if (enAddressesList.size() > 0) {
				// The country code is saved in lower case, as setupUserCity compares it with the
				// app's country code.
				if (enAddressesList.get(0).getCountryCode() != null)
					getPreferences().locationCountryCode().put(enAddressesList.get(0).getCountryCode().toLowerCase(Locale.ENGLISH));
				else
					getPreferences().locationCountryCode().put(enAddressesList.get(0).getCountryCode());

				getPreferences().locationCityEn().put(enAddressesList.get(0).getLocality());
			}

			if (arAddressesList.size() > 0)
				getPreferences().locationCityAr().put(arAddressesList.get(0).getLocality());
		} catch (IOException ignore) {
		}
	}

	/**
	 * Asks the manager for a location and clears the failure flag; results arrive through
	 * locationReceiver.
	 */
	public void getLocation() {
		if (locationManager != null)
			locationManager.get();

		locationFailed = false;
	}

	/********************************* Region Feedback views ******************************************/
	@Click
	void likeYes() {
		// Answering yes to "do you like" highlights the button, then after 100 ms switches to the
		// rate-us panel and records like as 1.
		likeYes.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		likeYes.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            doYouLikeLayout.setVisibility(View.GONE);
            rateUsLayout.setVisibility(View.VISIBLE);

            like = 1;
        }, 100);
	}

	@Click
	void likeNo() {
		// Answering no records like as 0 and switches to the feedback panel after 100 ms.
		likeNo.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		likeNo.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            like = 0;

            doYouLikeLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
        }, 100);
	}

	@Click
	void rateYes() {
		// Rate 1 is logged at once, together with the earlier like answer; after 100 ms the
		// overlay closes and the app's store page opens, falling back to its web page when no app
		// handles the market URI.
		rateYes.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		rateYes.setTextColor(Color.WHITE);

		rate = 1;

		apiCall = getApi().logRate(getDeviceId_2(), rate, like, getEncryptedTimestamp(), getToken());
		startApiCall(logRateCallback);

		new Handler().postDelayed(() -> {
            reviewLayout.setVisibility(View.GONE);
            rateUsLayout.setVisibility(View.GONE);

            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }, 100);
	}

	@Click
	void rateNo() {
		// Rate 0 is logged and the overlay closed after 100 ms.
		rateNo.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		rateNo.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            rate = 0;

            apiCall = getApi().logRate(getDeviceId_2(), rate, like, getEncryptedTimestamp(), getToken());
            startApiCall(logRateCallback);

            reviewLayout.setVisibility(View.GONE);
        }, 100);
	}

	@Click
	void rateLater() {
		// Rate 2 marks "later"; it is logged and the overlay closed after 100 ms.
		rateLater.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		rateLater.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            rate = 2;
            apiCall = getApi().logRate(getDeviceId_2(), rate, like, getEncryptedTimestamp(), getToken());
            startApiCall(logRateCallback);

            reviewLayout.setVisibility(View.GONE);
        }, 100);
	}

	@Click
	void feedbackYes() {
		// Logs rate 1 after 100 ms, closes the feedback and review panels and opens an email for
		// app feedback.
		feedbackYes.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		feedbackYes.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            rate = 1;
            apiCall = getApi().logRate(getDeviceId_2(), rate, like, getEncryptedTimestamp(), getToken());
            startApiCall(logRateCallback);

            feedbackLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);

            sendEmail(getString(R.string.app_feedback), "feedback@mail.example", null);
        }, 100);
	}

	@Click
	void feedbackNo() {
		// Logs rate 0 and closes the overlay after 100 ms; the feedback panel itself is left as it
		// is.
		feedbackNo.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
		feedbackNo.setTextColor(Color.WHITE);

		new Handler().postDelayed(() -> {
            rate = 0;

            apiCall = getApi().logRate(getDeviceId_2(), rate, like, getEncryptedTimestamp(), getToken());
            startApiCall(logRateCallback);

            reviewLayout.setVisibility(View.GONE);
        }, 100);
	}

	@Click(R.id.reviewLayout)
	void reviewLayoutClick() {
		// consumes clicks on the review overlay
	}
	/********************************* END Region Feedback views **************************************/

	@Click(R.id.tooltip)
	void hideTooltip() {
		// A tap anywhere on the tooltip hides it.
		tooltip.setVisibility(View.GONE);
	}

	@OptionsItem(R.id.share)
	void share() {
		// Shares a text with a product link built from the country code, app locale, slug and
		// current variation id; an id of "0" leaves the suffix off.
		if (productResponse != null) {
			String variation = String.valueOf(getPid()); // select variation in case of grouped product to be shared

			String shareBody = "http://" + getPreferences().countryCode().get() + ".compare-prices.example/" + getPreferences().appLocale().get() +
					"/product/" + slug + (variation.equals("0") ? "" : "-" + variation);
			String text = "Check out which store has the best price for " + productResponse.productHeader.ProductName + ".\n" +
					"Compare prices for hundreds of Mobile Phones hassle-free and save money.\n\n" + shareBody;

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, productResponse.productHeader.ProductName);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

			// The same flag is added on every SDK level.
			if (Build.VERSION.SDK_INT >= 21) {
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			} else {
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			}
			startActivity(Intent.createChooser(sharingIntent, "Share"));
		}
	}

	@OptionsItem(R.id.favorite)
	void favorite() {
		// When logged out, the first tap opens login and records ADD_TO_FAV, and a second call
		// with the code already set just clears it. When logged in, the flag and icon flip before
		// the request is sent.
		if (productResponse != null) {
			if (getPreferences().userName().get().isEmpty()) {
				if (afterLoginActionCode == 0) {
					afterLoginActionCode = ADD_TO_FAV;
					LoginSignUpActivity_.intent(this).startActivityCode(-1).start();
				} else
					afterLoginActionCode = 0;
			} else {
				if (productResponse.isFavoriteProduct == 1) {
					productResponse.isFavoriteProduct = 0;
					invalidateOptionsMenu();
					// Both requests use the header id, not the variation id from getPid.
					apiCall = getApi().removeFavorite(productResponse.productHeader.id, getDeviceId_2(), getEncryptedTimestamp(), getToken());
					startApiCall(removeFavoriteCallback);
				} else {
					productResponse.isFavoriteProduct = 1;
					invalidateOptionsMenu();
					apiCall = getApi().addFavorite(productResponse.productHeader.id, getDeviceId_2(), getEncryptedTimestamp(), getToken());
					startApiCall(setFavoriteCallback);
				}

				afterLoginActionCode = 0;
			}
		}
	}

	@OptionsItem(R.id.notify)
	void openNotify() {
		// Uses the same login-retry rule as favorite(); logged-in users get the alert screen,
		// given the lowest price only when the product has a price.
		if (productResponse != null) {
			if (getPreferences().userName().get().isEmpty()) {
				if (afterLoginActionCode == 0) {
					afterLoginActionCode = ADD_ALERT;
					LoginSignUpActivity_.intent(this).startActivityCode(-1).start();
				} else
					afterLoginActionCode = 0;
			} else {
				afterLoginActionCode = 0;
				NotifyMeActivity_
						.intent(this)
						.hasPrice(productResponse.product_has_price)
						.price(productResponse.product_has_price == 0 ? 0 : (long) productResponse.minPrice)
						.hasAlert(productResponse.isAlertProduct == 1)
						.alertPrice((long) productResponse.isAlertPrice)
						.guid(productResponse.isAlertGUID)
						.pid(String.valueOf(getPid()))
						.startForResult(SUBSCRIBE_ALERT_REQUEST_CODE);
			}
		}
	}

	@Override
	@OptionsItem(android.R.id.home)
	public void onBackPressed() {
		// Back closes layers in order: full-screen image, then landscape video (leaving fullscreen
		// while playing, else forcing portrait), then the video panel, and only then the activity.
		if (fullScreenImageLayout.getVisibility() != View.GONE) {
			fullScreenImageLayout.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (player != null && player.isPlaying()) {
				player.setFullscreen(false);
			} else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (videoLayout.getVisibility() == View.VISIBLE) {
			pauseYoutubeVideo();
			videoLayout.setVisibility(View.GONE);
			isVideoReviewShowing = false;
		} else
			super.onBackPressed();
	}


	/**
	 * Passes each location event from the location manager to the matching method of the activity.
	 */
	private final LocationReceiver locationReceiver = new LocationReceiver() {

		@Override
		public void onLocationChanged(Location location) {
			ProductDetailsActivity.this.onLocationChanged(location);
		}

		@Override
		public void onLocationFailed(int type) {
			ProductDetailsActivity.this.onLocationFailed(type);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			ProductDetailsActivity.this.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			ProductDetailsActivity.this.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			ProductDetailsActivity.this.onProviderDisabled(provider);
		}
	};

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Builds the tab list once from the current product: online always first, then nearby, used,
	 * ratings, review, specs and insights in that order, each only when its condition holds. The
	 * pager gets a new instance whenever adapter is set to null.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private static final String ONLINE = "online";
		private static final String NEARBY = "nearby";
		private static final String USED = "used";
		private static final String SPECS = "specs";
		private static final String REVIEW = "review";
		private static final String INSIGHTS = "insights";
		private static final String RATINGS = "ratings";

		private ArrayList<String> tags;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);

			boolean hasReview = !productResponse.review.isEmpty();
			// Specs show when the product has a price or a non-empty description; insights need a
			// non-zero lowest price and an active product.
			boolean hasSpecs = productResponse.product_has_price != 0 || !productResponse.productHeader.ProductDescription.isEmpty();
			boolean hasPriceInsights = productResponse.minPrice != 0 && productResponse.isActiveProduct != 0;
			boolean hasRatings = productResponse.ratingsDetails.size() > 0;

			tags = new ArrayList<>();

			tags.add(ONLINE);

			if (!hideOfflineStoresTab)
				tags.add(NEARBY);

			if (!hideUsedTab)
				tags.add(USED);

			if (hasRatings)
				tags.add(RATINGS);

			// The review tab depends on a non-empty review text.
			if (!TextUtils.isEmpty(productResponse.review))
				tags.add(REVIEW);

			if (hasSpecs)
				tags.add(SPECS);

			if (hasPriceInsights)
				tags.add(INSIGHTS);
		}

		/**
		 * Returns the index of the last tab with the tag, or 0 when no tab has it.
		 */
		public int getTabPositionByTag(String tag) {
			int position = 0;
			for (int i = 0; i < tags.size(); i++)
				if (TextUtils.equals(tags.get(i), tag))
					position = i;
			return position;
		}

		@SuppressWarnings("Convert2MethodRef")
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;

			// Each call builds a new fragment for the tag; only the specs tab gets the slug.
			switch (tags.get(position)) {
				case ONLINE:
					fragment = OnlineStoresTab_.builder().build();
					break;
				case NEARBY:
					fragment = NearbyStoresTab_.builder().build();
					break;
				case RATINGS:
					fragment = RatingsTab_.builder().build();
					break;
				case USED:
					fragment = UsedProductsTab_.builder().build();
					break;
				case REVIEW:
					fragment = PricenaReviewTab_.builder().build();
					break;
				case SPECS:
					fragment = SpecsTab_.builder().slug(slug).build();
					break;
				case INSIGHTS:
					fragment = PriceInsightTab_.builder().build();
					break;
			}

			return fragment;
		}

		/**
		 * Returning null means the adapter saves no fragment state, so after a restore each page
		 * is built again through getItem.
		 */
		@Override
		public Parcelable saveState() {return null;}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;

			switch (tags.get(position)) {
				case ONLINE:
					// Counted tabs show their item count in brackets in the app locale; the nearby
					// count uses the current city and retailer filter.
					title = String.format(SystemHelpers.getCurrentAppLocale(), "%s (%d)", getString(R.string.online_stores), productResponse.productDetails.size());
					break;
				case NEARBY:
					title = String.format(SystemHelpers.getCurrentAppLocale(), "%s (%d)", getString(R.string.nearby_stores), productResponse.getStoresByCityAndRetailer(city, retailer).size());
					break;
				case RATINGS:
					// One rating gives the singular label, any other count the plural.
					title = String.format(SystemHelpers.getCurrentAppLocale(), "%s (%d)", getString(productResponse.ratingsDetails.size() == 1 ? R.string.Review : R.string.Reviews), productResponse.ratingsDetails.size());
					break;
				case USED:
					title = String.format(SystemHelpers.getCurrentAppLocale(), "%s (%d)", getString(R.string.used_refurbished), productResponse.productDetailsUsed.size());
					break;
				case REVIEW:
					title = getString(R.string.pricena_review);
					break;
				case SPECS:
					title = getString(R.string.specs);
					break;
				case INSIGHTS:
					title = getString(R.string.price_insights);
					break;
			}

			return title;
		}
	}
}
