/*
 * Drives the home screen: toolbar, navigation drawer, a search overlay with autocomplete, and a
 * RecyclerView of home rows built from data cached in PreferencesManager. Each onResume either
 * routes a pending push or deep-link intent, or sets up home by fetching countries, asking for a
 * country, reloading stale data or drawing the cached rows. Loading is a chain of Retrofit
 * callbacks, each storing its result and starting the next through apiCall and startApiCall:
 * token, configs, sliders, product group page 0, stores, coupons, recently viewed, push
 * registration, feed, then categories in both languages. Paging state (isPaginating, the
 * homeSlidersPage preference and scrollListener) is shared with HomeScrollListener and
 * getProductGroupsCallBack.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.activities.profile.MyProfileActivity_;
import com.norsabex.pricena.adapters.AutocompleteAdapter;
import com.norsabex.pricena.adapters.CountriesAdapter;
import com.norsabex.pricena.adapters.HomeScreenAdapter;
import com.norsabex.pricena.adapters.LanguagesAdapter;
import com.norsabex.pricena.adapters.SearchHistoryAdapter;
import com.norsabex.pricena.adapters.TutorialPagerAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.AutocompleteResponse;
import com.norsabex.pricena.api.entities.Feed;
import com.norsabex.pricena.api.entities.HitEntity;
import com.norsabex.pricena.api.entities.HitSource;
import com.norsabex.pricena.api.entities.HomeScreenSliderContainer;
import com.norsabex.pricena.api.entities.ImageSlider;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.PushMessage;
import com.norsabex.pricena.api.entities.PushRegistrationResponse;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.api.entities.StoreResponse;
import com.norsabex.pricena.api.entities.TokenResponseEntity;
import com.norsabex.pricena.callbacks.AutocompleteSelectedCallback;
import com.norsabex.pricena.callbacks.SearchHistorySelectedCallback;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.EncryptionHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.AppUpdater;
import com.norsabex.pricena.utils.DeepLinkingUtils;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.BadgeDrawerArrowDrawable;
import com.norsabex.pricena.views.DotsScrollBar;
import com.norsabex.pricena.views.FontTextView;
import com.norsabex.pricena.views.MaterialBadgeTextView;
import com.norsabex.pricena.views.SwipeOutViewPager;
import com.norsabex.pricena.views.search.MaterialSearchView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AutocompleteSelectedCallback, SearchHistorySelectedCallback, NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, AppUpdater.AppUpdaterCallback {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView list;

    @ViewById
    DrawerLayout drawer;

    @ViewById
    NavigationView navigationView;

    @ViewById
    RelativeLayout tooltip, tutorialLayout;

    @ViewById
    LinearLayout alert, tutorialsDotsLayout;

    @ViewById
    FontTextView alertText, nowBrowsing, searchPlaceholder;

    @ViewById
    View splashLayout;

    @ViewById
    ImageView barcodeIcon;

    /**
     * tutorialImagesPager pages through the tutorial; a swipe-out on it closes the tutorial the
     * same way the close button does.
     */
    @ViewById
    SwipeOutViewPager tutorialImagesPager, imagesPager;

    @ViewById
    SwipeRefreshLayout swipeRefresh;

    @ViewById
    View alertBackground;

    @ViewById
    MaterialSearchView searchView;

    @InstanceState
    int listScrollPosition;

    /**
     * True while a next-page request is in flight. HomeScrollListener sets it, and both outcomes
     * of getProductGroupsCallBack clear it, which keeps duplicate page requests from starting.
     */
    @InstanceState
    boolean isPaginating;

    /**
     * Loaded only when the barcode tooltip is first shown.
     */
    private Animation mShowAnimation;
    private Animation mHideAnimation;

    /**
     * Replaced on every setupMenu call and then registered with the drawer.
     */
    private ActionBarDrawerToggle toggle;
    /**
     * Created only when the feed count is non-zero; it replaces the toggle's default arrow so that
     * a badge shows on the menu icon.
     */
    private BadgeDrawerArrowDrawable badgeDrawable;
    /**
     * Package-visible so HomeScrollListener can switch on the loading row. A null value makes the
     * next setAdapter build a fresh adapter and restore the scroll position. cleanupCachedData and
     * getSlidersCallBack set it to null to force that.
     */
    HomeScreenAdapter adapter;

    /**
     * The latest autocomplete request. It is cancelled before a newer one starts and on pause, so
     * only the newest query can fill the results list.
     */
    private GetAutocompleteTask autocompleteTask;

    /**
     * Runs after view injection: sets up the toolbar, list layout, search and pull-to-refresh,
     * applies the one-time view-mode reset, then starts the app version check.
     */
    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        list.setLayoutManager(new LinearLayoutManager(this));
        initSearch();
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
        resetToListModeOnce();

        checkForNewAppVersion();
    }

    /**
     * Sets preferred view mode 2 only while switchedToListModeOnce is unset, then sets that flag,
     * so a later choice by the user is not overwritten.
     */
    private void resetToListModeOnce() {
        if (!getPreferences().switchedToListModeOnce().getOr(false)) {
            getPreferences().prefferedViewMode().put(2);
            getPreferences().switchedToListModeOnce().put(true);
        }
    }

    @Click(R.id.barcodeIcon)
    void scanBarcode() {
        BarcodeScanActivity_.intent(this).start();
    }

    /**
     * Shows the tooltip at most once. It needs the tooltip never shown before, barcode enabled
     * ("1") in the current country's config, and a visible barcode icon. The shown flag is written
     * right away.
     */
    private void showBarcodeTooltip() {
        if (!getPreferences().barcodeTooltipShown().get() && TextUtils.equals(PreferencesManager.getCurrentCountryConfigs().enable_barcode, "1") && barcodeIcon.getVisibility() == View.VISIBLE) {
            mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
            mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
            tooltip.startAnimation(mShowAnimation);
            tooltip.setVisibility(View.VISIBLE);
            getPreferences().barcodeTooltipShown().put(true);
        }
    }

    /**
     * Rebuilds the drawer from scratch on every call (home setup, logout, feed refresh). It picks
     * the logged-in or logged-out menu from whether a user name is stored, styles and badges the
     * items, loads the header image and attaches a new toggle.
     */
    private void setupMenu() {
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.app_name, R.string.app_name);

        navigationView.setNavigationItemSelectedListener(this);

        // Clearing first keeps the next inflate from appending a second copy of every item.
        navigationView.getMenu().clear();
        String userName = getPreferences().userName().get();
        navigationView.inflateMenu(userName.isEmpty() ? R.menu.menu_main_logged_out : R.menu.menu_main_logged_in);
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {
            MenuItem menuItem = nav_Menu.getItem(i);
            if (menuItem.getItemId() == R.id.feed) {
                menuItem.setActionView(R.layout.menu_bage);
                MaterialBadgeTextView bage = (MaterialBadgeTextView) menuItem.getActionView().findViewById(R.id.badge);
                // Example: a feed count of 150 shows "99+" on the toolbar icon while the item
                // badge gets the full count; 7 shows "7"; 0 sets the item badge to 0 and leaves
                // the default arrow.
                int count = getPreferences().feedCount().get();

                if (count != 0 && getSupportActionBar() != null) {
                    badgeDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
                    toggle.setDrawerArrowDrawable(badgeDrawable);
                    badgeDrawable.setText(count > 99 ? "99+" : String.valueOf(count));
                    bage.setBadgeCount(count, true);
                } else {
                    bage.setBadgeCount(0, true);
                }
            } else if (menuItem.getItemId() == R.id.version) {
                SpannableString s = new SpannableString("v 4.3.1");
                s.setSpan(new TypefaceSpan("ProximaRegular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0 , s.length(), 0);
                menuItem.setTitle(s);
            }
            // The first item's title becomes the stored user name. With no user name the
            // logged-out menu keeps its own title.
            if (i == 0 && !userName.isEmpty()) {
                menuItem.setTitle(userName);
            }
            // Submenu titles are rebuilt as spans so each one gets the semibold typeface.
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    SpannableString s = new SpannableString(subMenuItem.getTitle());
                    s.setSpan(new TypefaceSpan("ProximaSemibold.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subMenuItem.setTitle(s);
                }
            }
        }

        // The header image is decoded in RGB_565, bypasses the memory cache and is scaled to at
        // most 304dp wide. A height of 0 keeps the aspect ratio, and onlyScaleDown prevents
        // upscaling.
        ImageView headerImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.headerImage);

        Picasso.with(this)
                .load(R.drawable.menu_header)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .resize((int) SystemHelpers.convertDpToPx(this, 304), 0)
                .onlyScaleDown()
                .into(headerImage);

        // syncState after adding the listener makes the toggle icon match the drawer's current
        // open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Copies the new action, data and extras onto the stored intent, because onResume() reads
     * getIntent() to decide between push, link and home handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        getIntent().replaceExtras(intent.getExtras());
        getIntent().setAction(intent.getAction());
        getIntent().setData(intent.getData());
    }

    /**
     * Shows the country picker unless a dialog held in materialDialog is already showing. It can
     * be cancelled only once a country code is stored, so the first launch must pick a country.
     */
    private void showCountriesList() {
        if (materialDialog == null || !materialDialog.isShowing()) {
            materialDialog = new MaterialDialog.Builder(this)
                    .cancelable(!getPreferences().countryCode().get().isEmpty())
                    .adapter(new CountriesAdapter(),
                            new LinearLayoutManager(this))
                    .build();
            // Skipped while the activity is finishing, because its window can no longer host a
            // dialog then.
            if (!isFinishing()) {
                materialDialog.show();
            }
        }
    }

    /**
     * Plaintext for the token request: the device id, the current Unix time in seconds and a fixed
     * suffix, joined by "|". It is encoded with EncryptionHelpers before it is sent.
     */
    private String getOriginalString() {
        return getDeviceId_2() + "|" + (System.currentTimeMillis() / 1000) + "|TOKEN_SECRET_PLACEHOLDER";
    }

    /**
     * The first selection stores the code and starts the chain at the token step. A different code
     * later also notifies the server, shows a "now browsing" banner, drops the cached home data
     * and restarts the chain. Picking the current code again only closes the dialog.
     */
    public void onCountrySelected(String countryCode) {
        materialDialog.dismiss();

        if (getPreferences().countryCode().get().isEmpty()) {
            getPreferences().countryCode().put(countryCode);
            // Runs after the new code is stored and before any request below is built.
            refreshApiBaseUrl();

            apiCall = getApi().getToken(EncryptionHelpers.generateEncodedString(getOriginalString()));
            startApiCall(getTokenCallBack);
        } else {
            if (!getPreferences().countryCode().get().equals(countryCode)) {
                // The server receives the old and new codes; its reply is ignored whatever the
                // outcome.
                getApi().changeCountry(getPreferences().countryCode().get(), countryCode, getToken(), getEncryptedTimestamp()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                getPreferences().countryCode().put(countryCode);
                refreshApiBaseUrl();
                // Banner text is the app name followed by the new country's name.
                showConfirmation(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.app_name), PreferencesManager.getCurrentCountryName()), true);
                cleanupCachedData();
                invalidateBarcodeIcon();

                apiCall = getApi().getToken(EncryptionHelpers.generateEncodedString(getOriginalString()));
                startApiCall(getTokenCallBack);
            }
        }
    }

    /**
     * Shows five tutorial pages with a dot indicator. In right-to-left layouts the page position
     * is mirrored (position 0 lights dot 4, position 4 lights dot 0), so the dots follow the
     * reading direction.
     */
    private void showTutorials() {
        tutorialLayout.setVisibility(View.VISIBLE);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter();
        tutorialImagesPager.setAdapter(adapter);
        tutorialImagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTutorialsIndicator(SystemHelpers.isRTL() ? 4 - position : position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        tutorialImagesPager.setOnSwipeOutListener(this::closeTutorial);
        updateTutorialsIndicator(SystemHelpers.isRTL() ? 4 : 0);
    }

    /**
     * Redraws all five dots from scratch, with index marking the current one.
     */
    private void updateTutorialsIndicator(int index) {
        tutorialsDotsLayout.removeAllViews();
        DotsScrollBar.createDotScrollBar(this, tutorialsDotsLayout, index, 5);
    }

    /**
     * Closing the tutorial is the point where the barcode tooltip can appear on first launch,
     * because setupList skips the tooltip while the tutorial is showing.
     */
    @Click(R.id.closeButton)
    void closeTutorial() {
        tutorialLayout.setVisibility(View.GONE);
        showBarcodeTooltip();
    }

    /**
     * Routes a push payload. An empty cc means the current country. A different cc switches
     * country first: the server is notified, the base URL refreshed and the cache dropped. The
     * type t then picks the screen.
     */
    private void handlePushNotification(final PushMessage pushMessage) {
        if (TextUtils.isEmpty(pushMessage.cc)) {
            pushMessage.cc = getPreferences().countryCode().get();
        }
        if (!TextUtils.isEmpty(pushMessage.cc) && !TextUtils.equals(pushMessage.cc, getPreferences().countryCode().get())) {
            getApi().changeCountry(getPreferences().countryCode().get(), pushMessage.cc, getToken(), getEncryptedTimestamp()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
            getPreferences().countryCode().put(pushMessage.cc);
            refreshApiBaseUrl();
            cleanupCachedData();
        }
        // A missing type becomes "0", which sends it through the default branch instead of making
        // parseInt throw on null.
        if (pushMessage.t == null) {
            pushMessage.t = "0";
        }
        int notificationType = Integer.parseInt(pushMessage.t);
        // Marks that a push is opening a screen. Only the default branch, which stays on home,
        // clears this flag again.
        getPreferences().openingPush().put(true);
        SearchParams params = new SearchParams();
        // Types 1 to 3 build search params from the category c and keyword k. Type 4 opens product
        // p with slug s. Types 11 to 13 need a stored user name and otherwise open login with
        // request codes 2, 1 and 3.
        switch (notificationType) {
            case 1:
                params.selectedCatid = pushMessage.c;
                params.keyword = pushMessage.k;
                ActivityHelpers.startSearchActivity(this, params);
                break;
            case 2:
                params.keyword = pushMessage.k;
                ActivityHelpers.startSearchActivity(this, params);
                break;
            case 3:
                params.selectedCatid = pushMessage.c;
                ActivityHelpers.startSearchActivity(this, params);
                break;
            case 4:
                ProductDetailsActivity_.intent(this).pid(Long.parseLong(pushMessage.p)).slug(pushMessage.s).start();
                break;
            case 5:
                ActivityHelpers.startSearchActivity(this, pushMessage.params);
                break;
            case 7:
                StoresActivity_.intent(this).start();
                break;
            case 8:
                StoreReviewActivity_.intent(this).storeId(pushMessage.params.stores).start();
                break;
            case 9:
                OffersActivity_.intent(this).start();
                break;
            case 10:
                MyFeedActivity_.intent(this).start();
                break;
            case 11:
                if (!getPreferences().userName().get().isEmpty()) {
                    FavoritesActivity_.intent(this).start();
                } else {
                    LoginSignUpActivity_.intent(this).startActivityCode(2).start();
                }
                break;
            case 12:
                if (!getPreferences().userName().get().isEmpty()) {
                    HistoryActivity_.intent(this).start();
                } else {
                    LoginSignUpActivity_.intent(this).startActivityCode(1).start();
                }
                break;
            case 13:
                if (!getPreferences().userName().get().isEmpty()) {
                    AlertsActivity_.intent(this).start();
                } else {
                    LoginSignUpActivity_.intent(this).startActivityCode(3).start();
                }
                break;
            case 15:
                openAppInGooglePlay();
                break;
            case 17:
                scanBarcode();
                break;
            // Unknown types, including "0", log a home view tagged ?ref=push and show the home
            // screen.
            default:
                logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "?ref=push");
                getPreferences().openingPush().put(false);
                setupHomeScreen();
        }
    }

    /**
     * Routes a parsed deep link like a push, with three differences: an empty or unknown country
     * falls back to the current one, most types reuse the prebuilt params, and type 18 starts the
     * store redirect.
     */
    private void handleDeepLink(final PushMessage pushMessage) {
        if (TextUtils.isEmpty(pushMessage.cc) || !PreferencesManager.countryExists(pushMessage.cc)) {
            pushMessage.cc = getPreferences().countryCode().get();
        }
        if (!TextUtils.isEmpty(pushMessage.cc) && !TextUtils.equals(pushMessage.cc, getPreferences().countryCode().get())) {
            getApi().changeCountry(getPreferences().countryCode().get(), pushMessage.cc, getToken(), getEncryptedTimestamp()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
            getPreferences().countryCode().put(pushMessage.cc);
            refreshApiBaseUrl();
            cleanupCachedData();
        }
        // Without a type, params carrying a slug open that product, any other params open a
        // search, and missing params open home.
        if (!TextUtils.isEmpty(pushMessage.t)) {
            int notificationType = Integer.parseInt(pushMessage.t);
            switch (notificationType) {
                case 1:
                    ActivityHelpers.startSearchActivity(this, pushMessage.params);
                    break;
                case 2:
                    ActivityHelpers.startSearchActivity(this, pushMessage.params);
                    break;
                case 3:
                    ActivityHelpers.startSearchActivity(this, pushMessage.params);
                    break;
                case 4:
                    ProductDetailsActivity_.intent(this).pid(Long.parseLong(pushMessage.params.pid)).slug(pushMessage.params.slug).start();
                    break;
                case 5:
                    ActivityHelpers.startSearchActivity(this, pushMessage.params);
                    break;
                case 7:
                    StoresActivity_.intent(this).start();
                    break;
                case 8:
                    StoreReviewActivity_.intent(this).storeId(pushMessage.params.stores).start();
                    break;
                case 9:
                    OffersActivity_.intent(this).start();
                    break;
                case 10:
                    MyFeedActivity_.intent(this).start();
                    break;
                case 11:
                    if (!getPreferences().userName().get().isEmpty()) {
                        FavoritesActivity_.intent(this).start();
                    } else {
                        LoginSignUpActivity_.intent(this).startActivityCode(2).start();
                    }
                    break;
                case 12:
                    if (!getPreferences().userName().get().isEmpty()) {
                        HistoryActivity_.intent(this).start();
                    } else {
                        LoginSignUpActivity_.intent(this).startActivityCode(1).start();
                    }
                    break;
                case 13:
                    if (!getPreferences().userName().get().isEmpty()) {
                        AlertsActivity_.intent(this).start();
                    } else {
                        LoginSignUpActivity_.intent(this).startActivityCode(3).start();
                    }
                    break;
                case 15:
                    openAppInGooglePlay();
                    break;
                case 17:
                    scanBarcode();
                    break;
                case 18: // deep link store
                    gotoStoreDeeplink(pushMessage);
                    break;
                default:
                    setupHomeScreen();
                    break;
            }
        } else {
            if (pushMessage.params != null) {
                if (!TextUtils.isEmpty(pushMessage.params.slug)) {
                    ProductDetailsActivity_.intent(this).slug(pushMessage.params.slug).pid(Long.parseLong(pushMessage.params.pid)).start();
                } else {
                    ActivityHelpers.startSearchActivity(this, pushMessage.params);
                }
            } else {
                setupHomeScreen();
            }
        }
    }

    /**
     * Dispatches on the intent action. "push" with a PushMessage extra goes to
     * handlePushNotification. An action containing VIEW with a parseable URI goes to
     * handleDeepLink. Anything missing or unparseable shows home.
     */
    private void handleIntentData() {
        Bundle extras = getIntent().getExtras();
        String action = getIntent().getAction();
        if (TextUtils.equals(action, "push") && extras != null) {
            PushMessage pushMessage = (PushMessage) extras.getSerializable("pushContent");
            if (pushMessage != null) {
                handlePushNotification(pushMessage);
            } else {
                setupHomeScreen();
            }
        } else if (action != null && action.contains("VIEW")) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                PushMessage pushMessage = DeepLinkingUtils.parseDeepLink(this, uri);
                if (pushMessage != null) {
                    if (pushMessage.params != null) {
                        pushMessage.params.deepLink = uri.toString();
                        // handle short deep links
                        if (pushMessage.params.deepLink.contains("app://shop.example/")) {
                            pushMessage.params.deepLink = pushMessage.params.deepLink.replace("app://shop.example/", "");
                            pushMessage.params.deepLink = String.format(Locale.ENGLISH, "%s/%s/%s", pushMessage.params.deepLink.substring(0, 2), getPreferences().appLocale().get(), pushMessage.params.deepLink.substring(3));
                        }
                        logStringToGA(pushMessage.params.deepLink);
                    }
                    handleDeepLink(pushMessage);
                    // A login link also opens login or the profile, on top of whatever
                    // handleDeepLink started.
                    if (uri.toString().contains("user/login")) {
                        loginOrShowProfile();
                    }
                } else {
                    logStringToGA(uri.toString());
                    setupHomeScreen();
                }
            } else {
                setupHomeScreen();
            }
        }
        // Resetting data and action to MAIN keeps the next onResume from handling the same push or
        // link a second time.
        getIntent().setData(null);
        getIntent().setAction(Intent.ACTION_MAIN);
    }

    /**
     * Logs a country/locale view unless a push opened the activity. Then it hides any banner left
     * from before, syncs the push setting in the background, and either handles the pending intent
     * or sets up home.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!getPreferences().countryCode().get().isEmpty() &&
                !TextUtils.equals(getIntent().getAction(), "push")) {
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get());
        }
        hideConfirmation();
        invalidatePushStatus();

        String action = getIntent().getAction();
        if (TextUtils.equals(action, "push") || TextUtils.equals(action, Intent.ACTION_VIEW)) {
            handleIntentData();
        } else {
            setupHomeScreen();
        }
    }

    /**
     * Picks the first missing prerequisite. No countries list shows the splash and requests
     * countries. No country code shows the splash and the picker. Stale or missing cache reloads
     * everything. Otherwise the list is built from cache.
     */
    private void setupHomeScreen() {
        setupMenu();

        if (PreferencesManager.getCountriesList() == null) {
            splashLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            apiCall = getApi().getCountries();
            startApiCall(getCountriesCallBack);
        } else if (PricenaApplication.getPreferences().countryCode().get().isEmpty()) {
            splashLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            showCountriesList();
        } else if (needToRefreshData()) {
            refreshData();
        } else {
            setupList(false);
        }

        // The login confirmation flag is consumed here, so the banner shows once, with the drawer
        // closed so it is visible.
        if (getPreferences().showLoginConfirmation().get()) {
            drawer.closeDrawer(Gravity.START);
            getPreferences().showLoginConfirmation().put(false);
            showConfirmation(getString(R.string.you_logged_in_successfully), false);
        }
    }

    /**
     * Runs off the main thread because execute() blocks. It acts only once a push id exists and
     * only when the stored flag disagrees with the system notification setting: it flips the flag
     * and tells the server to enable or disable pushes.
     */
    @Background
    void invalidatePushStatus() {
        try {
            if (!PricenaApplication.getPreferences().gcmId().get().isEmpty()) {
                boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                if (!getPreferences().pushesEnabled().get() && enabled) {
                    getPreferences().pushesEnabled().put(true);
                    getApi().enablePush(getPreferences().gcmId().get(), getEncryptedTimestamp(), getToken()).execute();
                } else if (getPreferences().pushesEnabled().get() && !enabled) {
                    getPreferences().pushesEnabled().put(false);
                    getApi().disablePush(getPreferences().gcmId().get(), getEncryptedTimestamp(), getToken()).execute();
                }
            }
        } catch (IOException e) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (list.getLayoutManager() != null) {
            // The saved row is the first fully visible one; setAdapter scrolls back to it when it
            // next creates an adapter.
            listScrollPosition = ((LinearLayoutManager)list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        // Cancelling keeps a pending lookup from writing results after the user has left the
        // screen.
        if (autocompleteTask != null) {
            autocompleteTask.cancel(true);
        }
    }

    /**
     * Drops every cached home list, resets paging to page 0 and the scroll position to the top,
     * and discards the adapter. Countries, configs and categories stay. The scroll listener stays
     * detached until setAdapter decides paging is possible again.
     */
    private void cleanupCachedData() {
        PreferencesManager.saveSliders(null);
        PreferencesManager.savePagginatedProductGroups(null);
        PreferencesManager.saveProductGroups(null);
        PreferencesManager.saveRecentlyViewedProducts(null);
        PreferencesManager.saveStores(null);
        PreferencesManager.saveCoupons(null);
        getPreferences().homeSlidersPage().put(0);
        listScrollPosition = 0;
        adapter = null;
        list.removeOnScrollListener(scrollListener);
    }

    /**
     * Reveals the list. The very first run shows the tutorial and leaves the tooltip until it
     * closes; later runs try the tooltip directly. Then it builds the rows and sets the barcode
     * icon for the current country.
     */
    private void setupList(boolean shouldAnimate) {
        splashLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        if (!getPreferences().tutorialShown().get()) {
            getPreferences().tutorialShown().put(true);
            showTutorials();
        } else {
            showBarcodeTooltip();
        }
        setAdapter(shouldAnimate);
        invalidateBarcodeIcon();
    }

    /**
     * With barcode disabled the icon is removed, and the search placeholder gets a 16dp end margin
     * in the space the icon used.
     */
    private void invalidateBarcodeIcon() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchPlaceholder.getLayoutParams();
        if (TextUtils.equals(PreferencesManager.getCurrentCountryConfigs().enable_barcode, "1")) {
            barcodeIcon.setVisibility(View.VISIBLE);
            params.setMarginEnd(0);
        } else {
            params.setMarginEnd((int) SystemHelpers.convertDpToPx(this, 16));
            barcodeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Once the activity is destroyed, setAdapter on later runs places the stores row after coupons
     * instead of at index 1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferences().storesTopShown().put(true);
    }

    @Click(R.id.tooltipClose)
    void hideTooltip() {
        tooltip.setVisibility(View.GONE);
    }

    /**
     * Builds the home rows from cache in a fixed order. The order is image sliders if any, the
     * first page of product groups, a shop-fashion row, coupons, stores, recently viewed, and
     * finally the paginated groups. An existing adapter is reused; otherwise a new one is created
     * and scrolled to the saved row.
     */
    private void setAdapter(boolean shouldAnimate) {
        // No row animation during pull-to-refresh, when the rows are being replaced under the
        // spinner.
        if (swipeRefresh.isRefreshing()) {
            shouldAnimate = false;
        }

        ArrayList<HomeScreenSliderContainer> dataSource = new ArrayList<>();

        HomeScreenSliderContainer slider = new HomeScreenSliderContainer();
        slider.imageSliders = PreferencesManager.getSliders();
        if (slider.imageSliders.size() > 0) {
            dataSource.add(slider);
        }

        for (ProductGroup productGroup : PreferencesManager.getProductGroups()) {
            HomeScreenSliderContainer productSlider = new HomeScreenSliderContainer();
            productSlider.productGroup = productGroup;
            dataSource.add(productSlider);
        }

        // Example: sliders plus one group make 2 rows, so the fashion row is added; with only one
        // row or none, it is not.
        if (dataSource.size() > 1) {
            HomeScreenSliderContainer slide = new HomeScreenSliderContainer();
            slide.isShopFashionSlider = true;
            slide.title = getString(R.string.shop_fashion);
            dataSource.add(slide);
        }

        if (PreferencesManager.getCoupons().size() > 0) {
            HomeScreenSliderContainer couponSliders = new HomeScreenSliderContainer();
            couponSliders.showSeeAll = true;
            couponSliders.coupons = PreferencesManager.getCoupons();
            couponSliders.title = getString(R.string.latest_coupons);
            dataSource.add(couponSliders);
        }

        StoreItem[] storeItems = PreferencesManager.getStores(false);
        if (storeItems != null && storeItems.length > 0) {
            HomeScreenSliderContainer storeSliders = new HomeScreenSliderContainer();
            storeSliders.showSeeAll = true;
            storeSliders.storeItems = storeItems;
            storeSliders.title = getString(R.string.stores_on_pricena);
            // Until storesTopShown is set (on back exit or destroy), stores sit at index 1, just
            // after the first row. An empty list has no index 1, so the size check falls back to
            // appending.
            if (!getPreferences().storesTopShown().get() && dataSource.size() != 0) {
                dataSource.add(1, storeSliders);
            } else {
                dataSource.add(storeSliders);
            }
        }

        ArrayList<Product> recentlyViewedProducts = PreferencesManager.getRecentlyViewedProducts();
        if (recentlyViewedProducts.size() > 0) {
            HomeScreenSliderContainer productSlider = new HomeScreenSliderContainer();
            productSlider.productGroup = new ProductGroup();
            productSlider.productGroup.name = getString(R.string.recently_viewed);
            productSlider.showSeeAll = true;
            productSlider.productGroup.products = recentlyViewedProducts;
            dataSource.add(productSlider);
        }

        // Later pages go last, so each loaded page extends the bottom of the list.
        for (ProductGroup productGroup : PreferencesManager.getPagginatedProductGroups()) {
            HomeScreenSliderContainer productSlider = new HomeScreenSliderContainer();
            productSlider.productGroup = productGroup;
            dataSource.add(productSlider);
        }

        // Paging stays on only while pages remain (index not -1) and the first page returned
        // groups. Otherwise the listener is removed so scrolling sends no requests.
        if (getPreferences().homeSlidersPage().get() != -1 && PreferencesManager.getProductGroups().size() > 0) {
            this.list.addOnScrollListener(scrollListener);
        } else {
            this.list.removeOnScrollListener(scrollListener);
        }

        if (adapter == null) {
            adapter = new HomeScreenAdapter(dataSource, shouldAnimate);
            this.list.setAdapter(adapter);
            // Only a newly created adapter restores the scroll position; an existing one keeps its
            // own.
            this.list.scrollToPosition(listScrollPosition);
        } else {
            adapter.setProductGroups(dataSource, shouldAnimate);
        }
    }

    /**
     * A single instance, so cleanupCachedData, setAdapter and the last-page branch can add and
     * remove the same listener.
     */
    RecyclerView.OnScrollListener scrollListener = new HomeScrollListener(this);

    /**
     * Fills the search results list with saved keywords and hides the keyboard when the user
     * scrolls down through them.
     */
    private void showSearchHistory() {
        searchView.getRecyclerView().setAdapter(new SearchHistoryAdapter(getSearchHistory()));
        searchView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Wires the search overlay. Submitting records the keyword, clears the field and opens the
     * search screen. An empty query shows history and any other text starts autocomplete. Opening
     * focuses the field and shows the keyboard, and closing hides it.
     */
    private void initSearch() {
        searchView.getSearchView().setHint(getString(R.string.search_millions_of_products));
        searchPlaceholder.setHint(searchView.getSearchView().getHint());

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                putKeywordToHistory(query);
                SearchParams params = new SearchParams();
                params.keyword = query;
                // Cleared before leaving, so the overlay is empty when the user comes back.
                searchView.setQuery("", false);
                ActivityHelpers.startSearchActivity(MainActivity.this, params);
                return false;
            }

            @Override
            public void onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    showSearchHistory();
                } else {
                    getAutocomplete(newText);
                }
            }
        });

        searchView.setSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewOpened() {
                searchView.getSearchView().requestFocus();
                showKeyboard(searchView.getSearchView());
                if (searchView.getCurrentQuery().isEmpty()) {
                    showSearchHistory();
                } else {
                    getAutocomplete(searchView.getCurrentQuery());
                }
            }

            @Override
            public void onSearchViewClosed() {
                hideKeyboard();
            }
        });

        searchView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Back closes search first, then the drawer, and only then leaves. Leaving sets storesTopShown
     * so the stores row moves below coupons next time.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            getPreferences().storesTopShown().put(true);
            super.onBackPressed();
        }
    }

    /**
     * Request code 42 is handled as a voice-input result. Its first recognised phrase becomes the
     * search text, and an empty phrase leaves the field unchanged. Any other code goes to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String text = results.get(0);
                if (!TextUtils.isEmpty(text)) {
                    searchView.getSearchView().setText(text);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Click(R.id.openSearch)
    void openSearch() {
        searchView.openSearch();
    }

    /**
     * Acts on the hit type. Models open the product by slug, brands and keywords start searches,
     * stores open the store review, and categories search by id. Rows of type "for" search the
     * typed keyword. Every type except stores and categories records a keyword in history.
     */
    @Override
    public void onAutocompleteSelected(HitEntity hit) {
        if (hit._type.equals("models")) {
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/search/s=" + hit._source.brandmodel);
            putKeywordToHistory(hit._source.brandmodel);
            ProductDetailsActivity_.intent(this).slug(hit._source.slug).start();

        }
        if (hit._type.equals("brands")) {
            SearchParams params = new SearchParams();
            params.brands = hit._source.brand;
            putKeywordToHistory(hit._source.brand);
            ActivityHelpers.startSearchActivity(this, params);
        }
        if (hit._type.equals("keywords")) {
            putKeywordToHistory(hit._source.keyword);
            ActivityHelpers.startSearchActivity(this, new SearchParams(hit._source.keyword));
        }
        if (hit._type.equals("stores")) {
            StoreReviewActivity_.intent(this).storeId(hit._id).start();
        }
        if (hit._type.equals("categories")) {
            SearchParams params = new SearchParams();
            params.selectedCatid = hit._id;
            params.categoryName = hit._source.cat;
            ActivityHelpers.startSearchActivity(this, params);
        }
        if (hit._type.equals("catbrand")) {
            // The id holds brand and category joined by "_": "foo_12" searches brand "foo" in
            // category "12", and "foo" goes into history.
            String[] info = hit._id.split("_");
            putKeywordToHistory(info[0]);
            SearchParams params = new SearchParams();
            params.selectedCatid = info[1];
            params.categoryName = hit._source.cat;
            params.brands = info[0];
            ActivityHelpers.startSearchActivity(this, params);
        }
        if (hit._type.equals("for")) {
            ActivityHelpers.startSearchActivity(this, new SearchParams(hit._source.keyword));
            putKeywordToHistory(hit._source.keyword);
        }
    }

    @Override
    public void onHistoryItemSelected(String keyword) {
        ActivityHelpers.startSearchActivity(this, new SearchParams(keyword));
    }

    /**
     * position indexes the cached slider list. A slider with a slug opens that product, one with
     * other params opens a search, and one without params does nothing.
     */
    public void onSliderSelected(int position) {
        ArrayList<ImageSlider> sliders = PreferencesManager.getSliders();
        if (sliders.size() > 0) {
            ImageSlider slider = sliders.get(position);
            if (slider.params != null) {
                if (slider.params.slug != null) {
                    ProductDetailsActivity_.intent(this).slug(slider.params.slug).pid(Long.parseLong(slider.params.pid)).start();
                } else {
                    ActivityHelpers.startSearchActivity(this, slider.params);
                }
            }
        }
    }
    /**
     * Picking the current language does nothing, not even close the dialog. Otherwise it stores
     * and applies the locale, refreshes the API base URL, tells the server, drops the cached home
     * data and restarts the activity with its current intent.
     */
    public void onLanguageSelected(String locale) {
        if (!TextUtils.equals(locale, getPreferences().appLocale().get())) {
            materialDialog.dismiss();
            getPreferences().appLocale().put(locale);
            ((PricenaApplication)getApplication()).setLocale();
            refreshApiBaseUrl();
            apiCall = getApi().changeLanguage(getToken(), getEncryptedTimestamp());
            startApiCall(changeLanguageCallback);
            cleanupCachedData();
            Intent i = getIntent();
            finish();
            startActivity(i);
        }
    }

    private void loginOrShowProfile() {
        if (getPreferences().userName().get().isEmpty()) {
            LoginSignUpActivity_.intent(this).start();
        } else {
            MyProfileActivity_.intent(this).start();
        }
    }

    /**
     * Closes the drawer, then routes the item. Account screens open login first when no user name
     * is stored, each with its own request code: 1 history, 2 favorites, 3 alerts, 4 reviews, 5
     * scans. Returning false keeps the tapped item from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(Gravity.START);
        int id = item.getItemId();
        switch (id) {
            // The home item opens the profile when a user name is stored and login otherwise.
            case R.id.home:
                loginOrShowProfile();
                break;
            case R.id.tutorial:
                showTutorials();
                break;
            case R.id.categories:
                CategoriesActivity_.intent(this).start();
                break;
            case R.id.feedback:
                sendEmail(getString(R.string.app_feedback), "feedback@shop.example", null);
                break;
            case R.id.rate:
                // Go to Google Play
                openAppInGooglePlay();
                break;
            case R.id.history:
                if (getPreferences().userName().get().isEmpty()) {
                    LoginSignUpActivity_.intent(this).startActivityCode(1).start();
                } else {
                    HistoryActivity_.intent(this).start();
                }
                break;
            case R.id.stores:
                StoresActivity_.intent(this).start();
                break;
            case R.id.feed:
                MyFeedActivity_.intent(this).start();
                break;
            case R.id.country:
                showCountriesList();
                break;
            case R.id.language:
                materialDialog = new MaterialDialog.Builder(this)
                        .adapter(new LanguagesAdapter(), new LinearLayoutManager(this))
                        .build();
                if (!isFinishing()) {
                    materialDialog.show();
                }
                break;
            case R.id.fav:
                if (!getPreferences().userName().get().isEmpty()) {
                    FavoritesActivity_.intent(this).start();
                } else {
                    LoginSignUpActivity_.intent(this).startActivityCode(2).start();
                }
                break;
            case R.id.reviews:
                if (getPreferences().userName().get().isEmpty()) {
                    LoginSignUpActivity_.intent(this).startActivityCode(4).start();
                } else {
                    ReviewsActivity_.intent(this).start();
                }
                break;
            case R.id.offers:
                OffersActivity_.intent(this).start();
                break;
            case R.id.alerts:
                if (!getPreferences().userName().get().isEmpty()) {
                    AlertsActivity_.intent(this).start();
                } else {
                    LoginSignUpActivity_.intent(this).startActivityCode(3).start();
                }
                break;
            case R.id.scan:
                if (getPreferences().userName().get().isEmpty()) {
                    LoginSignUpActivity_.intent(this).startActivityCode(5).start();
                } else {
                    MyScansActivity_.intent(this).start();
                }
                break;
            // The local logout and menu rebuild happen in logoutCallback, only after the server
            // accepts the logout.
            case R.id.logout:
                apiCall = getApi().logout(getEncryptedTimestamp(), getToken());
                startApiCall(logoutCallback);
                break;
        }
        return false;
    }

    /**
     * Cancels any earlier lookup before starting one for the new text, so results for stale text
     * cannot replace newer ones.
     */
    private void getAutocomplete(String keyword) {
        if (autocompleteTask != null) {
            autocompleteTask.cancel(true);
        }
        autocompleteTask = new GetAutocompleteTask(keyword);
        autocompleteTask.execute();
    }

    /**
     * Two-stage lookup. onPreExecute asks for the search body through getAutocompleteJson, and the
     * JsCallback methods store it in json. doInBackground waits for json, posts it to the
     * country's search index with basic auth, and groups the hits by type for AutocompleteAdapter.
     */
    class GetAutocompleteTask extends AsyncTask<Void, Void, ArrayList<HitEntity>> implements JsCallback {

        private final String keyword;

        public GetAutocompleteTask(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Written by the JsCallback methods and polled from the worker thread, hence volatile.
         * Null means not ready yet, and "" means the evaluator failed or returned nothing.
         */
        private volatile String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (json == null) {
                getAutocompleteJson(keyword, this);
            }
        }

        @Override
        protected ArrayList<HitEntity> doInBackground(Void... voids) {
            // Wait until the JS evaluator has delivered the query JSON
            while (true) {
                if (isCancelled()) {
                    return null;
                }
                if (json != null) {
                    break;
                }
            }
            // An empty body skips the request and shows no suggestions.
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }

            try {
                OkHttpClient client = new OkHttpClient();

                // The index name and credentials come from the current country's config; the
                // credentials are Base64-encoded as HTTP Basic auth requires.
                String index = PreferencesManager.getCurrentCountryConfigs().ESServer_Index;
                String auth =  Base64.encodeToString(PreferencesManager.getCurrentCountryConfigs().ESServer_AUTH.getBytes("UTF-8"), Base64.NO_WRAP);

                String url = PricenaApplication.getSearchHost() + index +"/_search";

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, json);

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Basic " + auth)
                        .post(body)
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String strLine = null;
                    StringBuilder builder = new StringBuilder();
                    while ((strLine = reader.readLine()) != null) {
                        builder.append(strLine);
                    }
                    Gson gson = new Gson();
                    AutocompleteResponse autocompleteResponse = gson.fromJson(builder.toString(), AutocompleteResponse.class);

                    // Collects distinct hit types in order of first appearance: hits typed models,
                    // keywords, brands, models give [models, keywords, brands].
                    ArrayList<String> categories = new ArrayList<>();
                    for (int i = 0; i < autocompleteResponse.hits.hits.size(); i++) {
                        if (!categories.contains(autocompleteResponse.hits.hits.get(i)._type)) {
                            categories.add(autocompleteResponse.hits.hits.get(i)._type);
                        }
                    }

                    // keywords group goes last
                    for (int i = 0; i < categories.size(); i++) {
                        // Trace: [models, keywords, brands] becomes [models, brands, keywords].
                        // When the loop reaches keywords again at the end, removing and re-adding
                        // it changes nothing.
                        if (categories.get(i).equals("keywords")) {
                            String s = categories.get(i);
                            categories.remove(i);
                            categories.add(s);
                        }
                    }
                    ArrayList<HitEntity> result = new ArrayList<>();

                    // Each type adds a header entity that carries only _type, followed by that
                    // type's hits in response order.
                    for (int i = 0; i < categories.size(); i++) {
                        HitEntity entity = new HitEntity();
                        entity._type = categories.get(i);
                        result.add(entity);
                        for (int j = 0; j < autocompleteResponse.hits.hits.size(); j++) {
                            if (autocompleteResponse.hits.hits.get(j)._type.equals(entity._type)) {
                                result.add(autocompleteResponse.hits.hits.get(j));
                            }
                        }
                    }

                    // Two "for" rows close every result: a header, then a row whose keyword is the
                    // typed text, which onAutocompleteSelected turns into a plain keyword search.
                    HitEntity forSearchEntity = new HitEntity();
                    forSearchEntity._type = "for";
                    result.add(forSearchEntity);

                    HitEntity forSearch = new HitEntity();
                    forSearch._type = "for";
                    forSearch._source = new HitSource();
                    forSearch._source.keyword = keyword;
                    result.add(forSearch);

                    return result;
                }
            } catch (Exception e) {}

            // Reached on a non-success status or any exception; either way no suggestions are
            // shown.
            return new ArrayList<>();
        }

        /**
         * Results appear only if the overlay is still open with text; if the search was closed or
         * cleared meanwhile, the current view stays.
         */
        @Override
        protected void onPostExecute(ArrayList<HitEntity> s) {
            super.onPostExecute(s);
            if (searchView.isOpen() && !searchView.getCurrentQuery().isEmpty()) {
                searchView.getRecyclerView().setAdapter(new AutocompleteAdapter(s));
            }
        }

        /**
         * A null result is stored as "", so the waiting loop ends and an empty list comes back.
         */
        @Override
        public void onResult(String s) {
            if (s == null) {
                s = "";
            }
            json = s;
        }

        /**
         * An error also ends the wait with an empty body.
         */
        @Override
        public void onError(String s) {
            json = "";
        }
    }

    /**
     * Pull-to-refresh reloads everything; the spinner is stopped by getRecentlyViewedCallBack at
     * the end of the chain, or by a page-request failure.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        refreshData();
    }

    /**
     * True when the last full sync, stamped by getRecentlyViewedCallBack, is older than 12 hours
     * (43,200,000 ms) or any cached piece is missing. Example: a sync 13 hours ago gives
     * 46,800,000 ms, which is more than the limit, so a reload runs.
     */
    private boolean needToRefreshData() {
        long millis = System.currentTimeMillis() - getPreferences().slidersSyncMillis().get();
        // cached data expires after 12 hours
        boolean result = millis > 12 * 60 * 60 * 1000L;
        result = PreferencesManager.getCountriesList() == null ? true : result;
        result = PreferencesManager.getCoupons() == null ? true : result;
        result = PreferencesManager.getConfigs() == null ? true : result;
        result = PreferencesManager.getSliders() == null ? true : result;
        result = PreferencesManager.getProductGroups() == null ? true : result;
        result = PreferencesManager.getCategories() == null ? true : result;
        result = PreferencesManager.getCategoriesAr() == null ? true : result;
        result = PreferencesManager.getStores(false) == null ? true : result;
        return result;
    }

    /**
     * Clears the cache and redraws the now-empty list first, then starts the chain at sliders,
     * leaving the stored token and configs in place.
     */
    void refreshData() {
        cleanupCachedData();
        setAdapter(true);
        apiCall = getApi().getSliders(getToken(), 4, getEncryptedTimestamp());
        startApiCall(getSlidersCallBack);
    }

    /**
     * Fades in a banner, optionally with the "now browsing" label, over a background view, and
     * hides it 3000 ms later. While it is visible, dispatchTouchEvent drops every touch.
     */
    private void showConfirmation(String message, boolean showNowBrowsing) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        alert.startAnimation(animation);
        nowBrowsing.setVisibility(showNowBrowsing ? View.VISIBLE : View.GONE);
        alertText.setText(message);
        alert.setVisibility(View.VISIBLE);
        alertBackground.setVisibility(View.VISIBLE);
        new Handler().postDelayed(
                () -> {
                    Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    alert.startAnimation(animation1);
                    hideConfirmation();
                },
                3000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super discards every touch while the banner is up, so
        // the screen cannot be used for those 3 seconds.
        if (alert.getVisibility() == View.VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Also called from onResume, so a banner left from before a pause is removed.
     */
    private void hideConfirmation() {
        alert.setVisibility(View.GONE);
        alertBackground.setVisibility(View.GONE);
    }

    private void checkForNewAppVersion() {
        new AppUpdater(this).checkVersion();
    }

    /**
     * Shows a non-cancelable dialog whose Update button opens the store page. Only an optional
     * update also gets Not now, which snoozes this version through AppUpdater; a mandatory one
     * offers Update alone.
     */
    @Override
    public void newVersionAvailable(@NonNull String version, boolean isMandatory) {
        MainActivity activity = this;

        AlertDialog.Builder updateAlert = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.NEW_VERSION)
                .setMessage(getString(R.string.VERSION_TEXT, version))
                .setPositiveButton(R.string.UPDATE, (dialogInterface, i) -> activity.gotoPlayMarket());

        if (!isMandatory) {
            updateAlert.setNegativeButton(R.string.NOT_NOW, (dialogInterface, i) -> new AppUpdater(activity).snoozeVersion(version));
        }

        updateAlert.create().show();
    }

    /**
     * Tries the Play Store app's market: scheme first and falls back to the store's web page when
     * no installed app handles it.
     */
    private void gotoPlayMarket() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Without a saved push token it only asks Firebase for one, and the chain ends here. With a
     * token it registers that token with the server, and registerPushCallBack continues to the
     * feed.
     */
    void registerPush() {
        if (getPreferences().gcmPushToken().get().isEmpty()) {
            FirebaseInstanceId.getInstance().getToken();
        } else {
            apiCall = getApi().registerPushToken(getToken(), getPreferences().gcmPushToken().get(), 4, getEncryptedTimestamp());
            startApiCall(registerPushCallBack);
        }
    }

    /**
     * Prepares a store redirect from a deep link. It decides whether the visit counts as unique,
     * stores the click details in preferences for the later validate call, logs a store page view
     * and asks the server for the store URLs.
     */
    private void gotoStoreDeeplink(PushMessage pushMessage) {
        String lastViewedTimestamp = PreferencesManager.storeViewed(pushMessage.params.pid, pushMessage.params.stores);

        // a visit counts as unique if the store was not viewed within the last 30 minutes
        int unique = 0;
        // Example: a view 45 minutes ago is 2,700,000 ms, more than 1,800,000, so unique is 1 and
        // the timestamp is refreshed. A view 10 minutes ago leaves unique at 0 and keeps the old
        // timestamp. A store never viewed is recorded and counts as unique.
        if (!TextUtils.isEmpty(lastViewedTimestamp)) {
            if (System.currentTimeMillis() - Long.parseLong(lastViewedTimestamp) > 30 * 60 * 1000L) {
                unique = 1;
                PreferencesManager.updateTimestampForViewedStore(pushMessage.params.pid, pushMessage.params.stores);
            }
        } else {
            unique = 1;
            PreferencesManager.addStoreViewed(pushMessage.params.pid, pushMessage.params.stores);
        }
        // Shown here and hidden by goToStoreCallback on a successful reply.
        showLoader();
        getPreferences().CPCChargeFeatured().put("0");
        getPreferences().storeId().put(pushMessage.params.stores);
        getPreferences().pid().put(pushMessage.params.pid);
        // Property1 and Property2 carry snum and srank as text; missing or non-numeric values fall
        // back to 1 and 0.
        try {
            int snum = Integer.parseInt(pushMessage.params.Property1);
            getPreferences().snum().put(snum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            getPreferences().snum().put(1);
        }
        try {
            int srank = Integer.parseInt(pushMessage.params.Property2);
            getPreferences().srank().put(srank);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            getPreferences().srank().put(0);
        }
        // slug is stored with the pid appended: slug "tv" and pid "55" give "tv-55", while pslug
        // keeps plain "tv".
        getPreferences().slug().put(pushMessage.params.slug + "-" + pushMessage.params.pid);
        getPreferences().pslug().put(pushMessage.params.slug);
        getPreferences().unique().put(unique);
        getPreferences().ref().put(pushMessage.params.Property3);

        // Example: store "7", pid "55", snum 1 and slug "tv" give "/store/7/55/0/1/tv?src=tv-55".
        String storeReferrer = "/store/" + pushMessage.params.stores + "/" +
                pushMessage.params.pid + "/0/" +
                String.valueOf(getPreferences().snum().get()) + "/" +
                pushMessage.params.slug + "?src=" + pushMessage.params.slug +
                "-" + pushMessage.params.pid;

        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + storeReferrer);

        apiCall = getApi().goToStore(pushMessage.params.stores, pushMessage.params.pid, getDeviceId_2(), null, getEncryptedTimestamp(), getToken(), null);
        startApiCall(goToStoreCallback);
    }

    /**
     * Sends the click details stored by gotoStoreDeeplink together with the featured flag. It runs
     * only from goToStoreCallback, after the store URLs are saved.
     */
    private void gotoStoreCustom() {
        apiCall = getApi().validate(
                getPreferences().storeId().get(),
                getPreferences().pid().get(),
                getPreferences().srank().get(),
                getPreferences().snum().get(),
                getPreferences().slug().get(),
                getDeviceId_2(),
                getPreferences().pslug().get(),
                getPreferences().isStoreFeatured().get(),
                getPreferences().unique().get(),
                4,
                getEncryptedTimestamp(),
                getToken(),
                getPreferences().ref().get());

        startApiCall(validateClickCallback);
    }

    /**
     * The local logout and menu rebuild happen only after the server accepts the logout, followed
     * by a banner.
     */
    private final Callback<String> logoutCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                logout();
                setupMenu();
                showConfirmation(getString(R.string.you_have_been_logged_out), false);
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
     * Any successful HTTP reply hides the loader. The URLs are saved and validation starts only
     * when the parsed body's status is 200.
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
                    gotoStoreCustom();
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
     * Only errors need handling; the restart in onLanguageSelected already reloads the screen.
     */
    private final Callback<String> changeLanguageCallback = new Callback<String>() {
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
     * Counts feed entries with Status "0" (statuses 0, 1, 0 give 2), then saves the count and sets
     * or removes the launcher icon badge. It rebuilds the menu so the drawer badges match, then
     * continues to categories.
     */
    private final Callback<String> getFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ArrayList<Feed> feeds = ResponseParser.parseFeedResponse(response.body());
                int count = 0;
                for (Feed feed : feeds) {
                    if (feed.Status.equals("0")) {
                        count++;
                    }
                }
                if (count > 0) {
                    getPreferences().feedCount().put(count);
                    ShortcutBadger.applyCount(getApplicationContext(), count);
                } else {
                    getPreferences().feedCount().put(0);
                    ShortcutBadger.removeCount(getApplicationContext());
                }
                setupMenu();
                apiCall = getApi().getCategories(
                        getToken(),
                        getEncryptedTimestamp());
                startApiCall(getCategoriesFirstCallBack);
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
     * Saves categories under the current locale: "en" goes to the English store and any other
     * locale to the Arabic one. The request for the other language is created between the two
     * refreshApiBaseUrl calls, so only that request uses the other locale.
     */
    final Callback<String> getCategoriesFirstCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                if (getPreferences().appLocale().get().equals("en")) {
                    PreferencesManager.saveCategories(response.body());
                } else {
                    PreferencesManager.saveCategoriesAr(response.body());
                }
                // fetch the categories in the other language as well
                refreshApiBaseUrl(getPreferences().appLocale().get().equals("ar") ? "en" : "ar");
                apiCall = getApi().getCategories(
                        getToken(),
                        getEncryptedTimestamp());
                startApiCall(getCategoriesSecondCallBack);
                refreshApiBaseUrl();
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
     * Mirrors the first callback: this body is the other language's set, so it is saved in the
     * opposite store.
     */
    final Callback<String> getCategoriesSecondCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                if (getPreferences().appLocale().get().equals("en")) {
                    PreferencesManager.saveCategoriesAr(response.body());
                } else {
                    PreferencesManager.saveCategories(response.body());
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
     * Saves the server's push id, then tells the server whether system notifications are on,
     * ignoring its reply. The chain continues to the feed even when no registration was parsed.
     */
    final Callback<String> registerPushCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PushRegistrationResponse pushRegistration = ResponseParser.parsePushRegistrationResponse(response.body());
                if (pushRegistration != null) {
                    getPreferences().gcmId().put(pushRegistration.ptoken);
                    if (!NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled()) {
                        getApi().disablePush(getPreferences().gcmId().get(), getEncryptedTimestamp(), getToken()).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
                    } else {
                        getApi().enablePush(getPreferences().gcmId().get(), getEncryptedTimestamp(), getToken()).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
                    }
                }
                apiCall = getApi().getFeed(
                        getDeviceId_2(),
                        getToken(),
                        getEncryptedTimestamp());
                startApiCall(getFeedCallback);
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
     * The token is stored first; the configs request built right after passes getToken().
     */
    final Callback<String> getTokenCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                TokenResponseEntity responseEntity = new Gson().fromJson(response.body(), TokenResponseEntity.class);
                PricenaApplication.getPreferences().token().put(responseEntity.token);
                apiCall = getApi().getConfig(
                        getToken(),
                        4,
                        getEncryptedTimestamp());
                startApiCall(getConfigsCallback);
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
     * Saves configs and starts the sliders request, drawing whatever the cache holds meanwhile.
     */
    final Callback<String> getConfigsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveConfigs(response.body());
                apiCall = getApi().getSliders(getToken(), 4, getEncryptedTimestamp());
                startApiCall(getSlidersCallBack);
                setAdapter(true);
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
     * Discards the adapter so the list is rebuilt around the new sliders and scrolled back to
     * listScrollPosition. It then requests the page held in homeSlidersPage, which is 0 after
     * cleanupCachedData.
     */
    final Callback<String> getSlidersCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveSliders(response.body());
                adapter = null;
                setAdapter(true);

                apiCall = getApi().getProductSliders(4, getPreferences().homeSlidersPage().get(), getToken(), getEncryptedTimestamp());
                startApiCall(getProductGroupsCallBack);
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
     * Handles both the first page and later pages. Page 0 is saved as the main groups and
     * continues the chain to stores. Later pages are saved as paginated groups and appended to the
     * adapter, or drawn by setAdapter if none exists.
     */
    final Callback<String> getProductGroupsCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Cleared before the success check, so a failed HTTP reply still allows another page
            // request.
            isPaginating = false;
            if (adapter != null) {
                adapter.setPagginating(false);
            }
            if (response.isSuccessful()) {
                ArrayList<ProductGroup> productGroups = new Gson().fromJson(response.body(), new TypeToken<ArrayList<ProductGroup>>(){}.getType());
                int currentPage = getPreferences().homeSlidersPage().get();
                if (currentPage == 0) {
                    PreferencesManager.saveProductGroups(response.body());

                    apiCall = getApi().getStores(
                            getEncryptedTimestamp(),
                            getToken());
                    startApiCall(getStoresCallBack);
                } else {
                    PreferencesManager.savePagginatedProductGroups(response.body());
                    if (adapter != null) {
                        adapter.addProductGroups(productGroups);
                    } else {
                        setAdapter(false);
                    }
                }
                // An empty page marks the end with -1 and stops scroll paging; otherwise the index
                // advances, e.g. 0 becomes 1 after the first page.
                if (productGroups.size() == 0) {
                    // no more pages
                    list.removeOnScrollListener(scrollListener);
                    getPreferences().homeSlidersPage().put(-1);
                } else {
                    getPreferences().homeSlidersPage().put(++currentPage);
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        // A network failure also stops the refresh spinner, since the chain that would normally
        // stop it ends here.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            isPaginating = false;
            if (adapter != null) {
                adapter.setPagginating(false);
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            handleApiError(t, this);
        }
    };

    /**
     * Saves stores, then requests the latest offers, which are stored as coupons.
     */
    final Callback<String> getStoresCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveStores(response.body());
                apiCall = getApi().getOffersLatest(
                        getEncryptedTimestamp(),
                        getToken());
                startApiCall(getCouponsCallBack);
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
     * Saves coupons, then requests page 0 of history, which becomes the recently viewed row.
     */
    final Callback<String> getCouponsCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveCoupons(response.body());
                apiCall = getApi().getHistory(
                        getDeviceId_2(),
                        getToken(),
                        getEncryptedTimestamp(), 0);
                startApiCall(getRecentlyViewedCallBack);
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
     * Last data step: it stamps the sync time that needToRefreshData checks. A pull-to-refresh
     * stops its spinner and goes straight to the feed, while a normal load goes through
     * registerPush first.
     */
    final Callback<String> getRecentlyViewedCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveRecentlyViewedProducts(response.body());
                getPreferences().slidersSyncMillis().put(System.currentTimeMillis());
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    apiCall = getApi().getFeed(
                            getDeviceId_2(),
                            getToken(),
                            getEncryptedTimestamp());
                    startApiCall(getFeedCallback);
                } else {
                    registerPush();
                }
                // A visible splash means the list was never shown, so setupList reveals it;
                // otherwise the rows are refreshed in place.
                if (splashLayout.getVisibility() == View.VISIBLE) {
                    splashLayout.setVisibility(View.GONE);
                    setupList(false);
                } else {
                    setAdapter(false);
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
     * Saves the countries list. A stored country goes straight to the token request; otherwise the
     * picker opens, and onCountrySelected starts that request.
     */
    final Callback<String> getCountriesCallBack = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferencesManager.saveCountriesList(response.body());
                if (!PricenaApplication.getCurrentCountryCode().isEmpty()) {
                    apiCall = getApi().getToken(EncryptionHelpers.generateEncodedString(getOriginalString()));
                    startApiCall(getTokenCallBack);
                } else {
                    showCountriesList();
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
}
