/*
 * Runs the app's home screen: the drawer menu, the list of sliders, search autocomplete, country
 * and language choice, and the handling of push messages and deep links. Home data arrives through
 * chained retrofit callbacks. Each one caches its response in LocalDataStore, puts the next
 * request into the shared pendingCall and calls enqueue. The chain goes countries, token, config,
 * image sliders, product sliders, stores, latest offers, history, push registration, feed, then
 * categories in both languages. onResume sends push and view intents to handleIntent and otherwise
 * calls loadHome, which picks where the chain starts.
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
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.Log;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.activities.profile.MyProfileActivity_;
import com.norsabex.pricena.adapters.AutocompleteAdapter;
import com.norsabex.pricena.adapters.CountryAdapter;
import com.norsabex.pricena.adapters.HomeScreenAdapter;
import com.norsabex.pricena.adapters.LanguageAdapter;
import com.norsabex.pricena.adapters.SearchHistoryAdapter;
import com.norsabex.pricena.adapters.TutorialPagerAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.LogoutEvent;
import com.norsabex.pricena.api.entities.AdSlider;
import com.norsabex.pricena.api.entities.AutocompleteResponse;
import com.norsabex.pricena.api.entities.DecryptedStringsResponse;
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
import com.norsabex.pricena.api.entities.TokenResponseEntity;
import com.norsabex.pricena.deeplink.DeepLinkParser;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.deeplink.UpdateChecker;
import com.norsabex.pricena.listeners.ProductListener;
import com.norsabex.pricena.listeners.SearchHistoryListener;
import com.norsabex.pricena.locale.Checksum;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.SearchLauncher;
import com.norsabex.pricena.views.BadgeDrawerArrowDrawable;
import com.norsabex.pricena.views.DotsIndicator;
import com.norsabex.pricena.views.FontTextView;
import com.norsabex.pricena.views.MaterialBadgeTextView;
import com.norsabex.pricena.views.SwipeOutViewPager;
import com.norsabex.pricena.views.search.MaterialSearchView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import e.a.a.d.e_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("Registered")
public class HomeActivity extends BaseActivity
        implements ProductListener, SearchHistoryListener, NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, UpdateChecker.UpdateListener {
    /**
     * On success, clears the stored user data and rebuilds the drawer so the logged-out menu
     * replaces the logged-in one, then shows a short message. A non-success status goes to
     * handleError.
     */
    private final retrofit2.Callback<String> logoutCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                clearUserData();
                setupDrawer();
                showMessage(getString(R.string.you_have_been_logged_out), false);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Only errors are reported. onLanguageSelected has already saved the language and restarted
     * the activity, so a success needs no work here.
     */
    private final retrofit2.Callback<String> changeLanguageCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (!response.isSuccessful()) {
                handleError(response.code(), this);
            }
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Counts the feeds whose Status is "0" and saves that count for the drawer badge. A positive
     * count goes to ShortcutBadger.a; otherwise 0 is saved and ShortcutBadger.b is called. The
     * drawer is then rebuilt and the categories are requested. For example, statuses "0", "1", "0"
     * give a count of 2.
     */
    private final retrofit2.Callback<String> feedCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                int count = 0;
                for (Feed f : ApiResponseParser.parseFeeds(response.body())) {
                    if (f.Status.equals("0"))
                        count++;
                }
                if (count > 0) {
                    settings().setFeedCount(count);
                    ShortcutBadger.a(getApplicationContext(), count);
                } else {
                    settings().setFeedCount(0);
                    ShortcutBadger.b(getApplicationContext());
                }
                // setupDrawer reads getFeedCount, so it must run after the count is saved or the
                // badge would show the previous value.
                setupDrawer();
                pendingCall = getApi().getCategories(languageCode(), encryptionKey());
                enqueue(categoriesCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Parses the token out of the body, saves it as the auth token and moves the chain on to the
     * config request. It is reached from countriesCallback, onCountrySelected and applyDeepLink,
     * each of which sends a checksum of buildAuthToken.
     */
    final retrofit2.Callback<String> tokenCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                TokenResponseEntity result = new Gson().fromJson(response.body(), TokenResponseEntity.class);

                PricenaApplication.getSettings().setAuthToken(
                        result.token);
                pendingCall = getApi().getConfig(languageCode(), 4, encryptionKey());
                enqueue(configCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Caches the categories in the slot of the saved language: "en" goes to English and anything
     * else to Arabic. It then calls setApiLanguage with the other language and asks again.
     * languageSwitchCallback stores that second answer in the opposite slot, so both lists end up
     * cached. For a saved "en", this response fills English and the second request, sent after
     * setApiLanguage("ar"), fills Arabic.
     */
    final retrofit2.Callback<String> categoriesCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                String savedlanguage = settings().getLanguage();
                if (savedlanguage.equals("en"))
                    LocalDataStore.setEnglishCategories(response.body());
                else
                    LocalDataStore.setArabicCategories(response.body());

                // fetch the categories once more in the other language
                setApiLanguage(settings().getLanguage().equals("ar")?"en":"ar");

                pendingCall = getApi().getCategories(languageCode(), encryptionKey());
                enqueue(languageSwitchCallback);
                applyLocaleSettings();
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    Toolbar toolbar;
    FontTextView searchField;
    LinearLayout dotsLayout;
    SwipeOutViewPager viewPager;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    MaterialSearchView searchView;
    LinearLayout messageLayout;
    FontTextView messageTitle;
    FontTextView messageText;
    View messageView;
    /**
     * Shown by showTutorial and hidden by hideTutorial, which is also wired to the pager's
     * swipe-out listener.
     */
    RelativeLayout tutorialOverlay;
    /**
     * Visible only during a first load. refreshCallback treats a visible loadingView as the cue to
     * call showHome instead of only rebuilding the list.
     */
    View loadingView;
    ImageView barcodeButton;
    RelativeLayout barcodeFab;
    /**
     * Replaced by a new instance each time setupDrawer runs.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created in setupDrawer only when the feed count is non-zero and s() is not null; otherwise
     * it keeps its previous value.
     */
    private BadgeDrawerArrowDrawable feedBadge;
    /**
     * Caches the recently viewed list and the refresh time. When swipeRefresh.b() is true, it
     * calls setRefreshing(false) and goes straight to the feed request. Otherwise it calls
     * registerPush, and pushRegistrationCallback leads to the same feed request. A still-visible
     * loadingView then means a first load, so showHome runs; otherwise only updateHomeList(false)
     * runs.
     */
    final retrofit2.Callback<String> refreshCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setRecentlyViewed(response.body());
                settings().setLastRefreshTime(System.currentTimeMillis());
                if (swipeRefresh.b()) {
                    swipeRefresh.setRefreshing(false);
                    pendingCall = getApi().getFeed(sessionToken(),languageCode(), encryptionKey());
                    enqueue(feedCallback);
                } else
                    registerPush();

                if(loadingView.getVisibility() == View.VISIBLE){
                    loadingView.setVisibility(View.GONE);
                    showHome(false);
                }
                else {
                    updateHomeList(false);
                }
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Caches the image sliders and nulls the adapter, so updateHomeList builds a new one and
     * passes scrollPosition to it. It then asks for the product slider page saved in settings,
     * which resetSession sets to 0 before a full reload.
     */
    final retrofit2.Callback<String> slidersCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setImageSliders(response.body());
                homeAdapter = null;
                updateHomeList(true);
                pendingCall = getApi().getProductSliders(4, settings().getProductSlidersPage(), languageCode(), encryptionKey());
                enqueue(productSlidersCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Caches the stores, then requests the latest offers; historyCallback handles that answer and
     * then requests the history.
     */
    final retrofit2.Callback<String> storesCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setStores(response.body());
                pendingCall = getApi().getOffersLatest(encryptionKey(), languageCode());
                enqueue(historyCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Caches the latest offers and requests history page 0, whose answer refreshCallback stores as
     * the recently viewed list.
     */
    final retrofit2.Callback<String> historyCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setLatestOffers(response.body());
                pendingCall = getApi().getHistory(sessionToken(),languageCode(), encryptionKey(), 0);
                enqueue(refreshCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Adapter position kept across pauses. onPause saves it from the layout manager, resetSession
     * sets it to 0, and updateHomeList passes it to recyclerView.g whenever it attaches a new
     * adapter.
     */
    int scrollPosition;
    /**
     * Null means the next updateHomeList creates and attaches a new adapter. slidersCallback and
     * resetSession null it, so a reload starts from a fresh adapter instead of merging rows into
     * the old one.
     */
    HomeScreenAdapter homeAdapter;
    /**
     * Pages in more product sliders while the user scrolls down. A request is skipped while one is
     * running (loadingMore), while swipeRefresh.b() is true, or once the page is -1, which
     * productSlidersCallback stores after an empty page. loadingMore is set before enqueue, so the
     * many scroll events of one fling send only one request.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                if (!loadingMore && !swipeRefresh.b() && settings().getProductSlidersPage() != -1) {
                    loadingMore = true;
                    pendingCall = getApi().getProductSliders(4, settings().getProductSlidersPage(), languageCode(), encryptionKey());
                    enqueue(productSlidersCallback);
                    // The adapter's loading row is switched on in a posted runnable rather than
                    // inside this scroll callback. The adapter change then runs after the
                    // RecyclerView finishes dispatching the scroll.
                    HomeActivity.this.recyclerView.post(() -> {
                        if (homeAdapter != null)
                            homeAdapter.setLoadingMore(true);
                    });
                }
            }
        }
    };
    /**
     * True from the moment scrollListener sends a page request until productSlidersCallback gets
     * the response or a failure.
     */
    boolean loadingMore;
    /**
     * Clears loadingMore and the adapter's loading row on both success and failure. Page 0 is
     * cached as the base groups and continues the chain to the stores. A later page is cached as
     * extra groups and appended to the adapter, or the list is rebuilt when no adapter exists. An
     * empty page passes scrollListener to recyclerView.b and stores -1; any other result,
     * including null, advances the page. For example, page 2 with four groups leaves page 3, and
     * an empty page 3 then leaves -1.
     */
    final retrofit2.Callback<String> productSlidersCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            loadingMore = false;
            if (homeAdapter != null)
                homeAdapter.setLoadingMore(false);
            if (response.isSuccessful()) {
                // Parsed before the page branch so that addProductGroups and the empty-page check
                // below use the same list.
                ArrayList<ProductGroup> result = new Gson().fromJson(response.body(), new TypeToken<ArrayList<ProductGroup>>() {
                }.getType());
                int productSlidersLevel = settings().getProductSlidersPage();
                if (productSlidersLevel == 0) {
                    LocalDataStore.setProductGroups(response.body());

                    pendingCall = getApi().getStores(encryptionKey(), languageCode());
                    enqueue(storesCallback);
                } else {
                    LocalDataStore.setMoreProductGroups(response.body());
                    if (homeAdapter != null)
                        homeAdapter.addProductGroups(result);
                    else
                        updateHomeList(false);
                }
                // An empty page 0 still enqueues the stores request above before the page is set
                // to -1.
                if (result != null && result.size() == 0) {
                    recyclerView.b(scrollListener);
                    settings().setProductSlidersPage(-1);
                } else {
                    settings().setProductSlidersPage(productSlidersLevel + 1);
                }
            } else {
                handleError(response.code(), this);
            }
        }

        // Also calls setRefreshing(false) when swipeRefresh.b() is true, because refreshCallback,
        // which does that on the normal path, is not reached after a failure here.
        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            loadingMore = false;
            if (homeAdapter != null)
                homeAdapter.setLoadingMore(false);
            if (swipeRefresh.b()) {
                swipeRefresh.setRefreshing(false);
            }
            handleFailure(t, this);
        }
    };
    /**
     * Time in milliseconds of the last ad impression sent; 0 means none yet. onRefresh resets it
     * so the first impression after a refresh is always sent.
     */
    private long lastImpressionTime = 0;
    /**
     * Second half of the two-language category fetch started in categoriesCallback. The answer
     * belongs to the language opposite the saved one, so a saved "en" fills the Arabic slot and
     * anything else fills English.
     */
    final retrofit2.Callback<String> languageSwitchCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                if (settings().getLanguage().equals("en")) {
                    LocalDataStore.setArabicCategories(response.body());
                } else {
                    LocalDataStore.setEnglishCategories(response.body());
                }

            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Handles a full load, which loadHome starts when no English categories are cached or the
     * country code is "in". It caches the countries. For "in", it sends changeCountry to "ae"
     * without waiting, saves "ae" locally, clears the country data and rebuilds locale, session
     * and barcode state. With no session token, the country dialog opens and onCountrySelected
     * later sends the token request; otherwise the token request is sent from here.
     */
    final retrofit2.Callback<String> countriesCallback = new retrofit2.Callback<String>() {


        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setCountries(response.body());
                if ("in".equalsIgnoreCase(PricenaApplication.getSettings().getCountryCode())) {
                    getApi().changeCountry(settings().getCountryCode(), "ae", languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {

                        }
                    });
                    settings().setCountryCode("ae");
                    settings().setCountryData("");

                    applyLocaleSettings();
                    resetSession();
                    updateBarcodeVisibility();

                }
                if (PricenaApplication.getSessionToken().isEmpty()) {

                    showCountryDialog();
                } else {
                    // The checksum of buildAuthToken is computed per call, so each token request
                    // carries the current second in its input.
                    pendingCall = getApi().getToken(Checksum.compute(buildAuthToken()));
                    enqueue(tokenCallback);
                }
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Used by loadHome when category data is already cached. It only refreshes the cached country
     * list in the background, and failures are ignored because the home screen does not wait for
     * it.
     */
    final retrofit2.Callback<String> settingsCallback = new retrofit2.Callback<String>() {


        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setCountries(response.body());
            }
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {

        }
    };
    /**
     * Saves the push token the server returned. It then sends enablePush or disablePush according
     * to whether the system currently allows this app's notifications, ignoring the reply. The
     * feed request follows even when the body could not be parsed, so a registration problem does
     * not stop the chain.
     */
    final retrofit2.Callback<String> pushRegistrationCallback = new retrofit2.Callback<String>() {


        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                PushRegistrationResponse result = ApiResponseParser.parsePushRegistration(response.body());
                if (result != null) {
                    settings().setPushToken(result.ptoken);
                    if (!NotificationManagerCompat.from(HomeActivity.this).areNotificationsEnabled()) {
                        getApi().disablePush(settings().getPushToken(), encryptionKey(), languageCode()).enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                            }

                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                            }
                        });
                    } else {
                        getApi().enablePush(settings().getPushToken(), encryptionKey(), languageCode()).enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                            }

                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                            }
                        });
                    }


                }
                pendingCall = getApi().getFeed(sessionToken(), languageCode(), encryptionKey());
                enqueue(feedCallback);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Caches the config, which updateBarcodeVisibility, showBarcodeFab and AutocompleteTask read.
     * It then requests the image sliders and redraws the list with showLoading true while they
     * load.
     */
    final retrofit2.Callback<String> configCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                LocalDataStore.setConfig(response.body());
                pendingCall = getApi().getSliders(languageCode(), 4, encryptionKey());
                enqueue(slidersCallback);
                updateHomeList(true);
            } else
                handleError(response.code(), this);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
    /**
     * Holds the scale-up animation started on barcodeFab the one time it is shown.
     */
    private Animation fabShowAnimation;
    /**
     * Only failures are handled. The profile body is not used, so the request sent from onNoUpdate
     * has no visible effect on success.
     */
    private final retrofit2.Callback<String> profileCallback = new retrofit2.Callback<String>() {
        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }

        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

        }
    };
    /**
     * The autocomplete task for the latest query. startSearch cancels it before starting a new
     * one, and onPause cancels it too.
     */
    private AutocompleteTask searchTask;
    /**
     * Set by openDecryptedStore and read by decryptCallback, which fills in the decrypted ids
     * before opening the store.
     */
    private PushMessage pendingPush;
    /**
     * Copies the decrypted pid and sid into the pending push's params and calls goToStore with
     * them, handled by storeCallback. If there is no pending push, the body cannot be parsed or
     * the status is not a success, hideLoading and loadHome run instead.
     */
    final retrofit2.Callback<String> decryptCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            if (response.isSuccessful()) {
                DecryptedStringsResponse result = ApiResponseParser.parseDecryptedStrings(response.body());
                if (pendingPush != null && result != null) {
                    pendingPush.params.pid = result.pid;
                    pendingPush.params.stores = result.sid;

                    pendingCall = getApi().goToStore(pendingPush.params.stores, pendingPush.params.pid, sessionToken(), null, encryptionKey(), languageCode(), "");
                    enqueue(storeCallback);
                } else {
                    hideLoading();
                    loadHome();
                }
            } else {
                hideLoading();
                loadHome();
            }
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    /**
     * The activity implements UpdateChecker.UpdateListener and is passed to the checker;
     * onUpdateAvailable and onNoUpdate below are that interface's methods.
     */
    private void checkAppVersion(){
        UpdateChecker check = new UpdateChecker(this);
        check.checkForUpdate();
    }
    /**
     * Clears every cached home section, sets the slider page back to 0 and forgets the scroll
     * position and adapter, so the next load builds the list from empty. scrollListener goes to
     * recyclerView.b here. updateHomeList hands it to recyclerView.a again only once base product
     * groups exist and the page is not -1. Called on country and language changes and before each
     * slider reload.
     */
    private void resetSession(){
        LocalDataStore.setImageSliders(null);
        LocalDataStore.setMoreProductGroups(null);
        LocalDataStore.setProductGroups(null);
        LocalDataStore.setRecentlyViewed(null);
        LocalDataStore.setStores(null);
        LocalDataStore.setLatestOffers(null);
        settings().setProductSlidersPage(0);
        scrollPosition = 0;
        homeAdapter = null;

        recyclerView.b(scrollListener);
    }

    // session token, current time in seconds and the app secret, joined with "|"
    private String buildAuthToken(){
        // Checksum.compute of this string is what getToken receives. The middle field is whole
        // seconds from integer division, so a clock of 12,345 ms gives 12.
        return sessionToken() + "|" + System.currentTimeMillis() / 1000L + "|YOUR_AUTH_SECRET";
    }
    /**
     * Tries the market scheme first. When no activity can handle it, startActivity throws
     * ActivityNotFoundException and the same listing opens through its web address instead.
     */
    private  void  openPlayStore(){
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    /**
     * Handles the intent that onResume or onNewIntent left in getIntent. A "push" action with
     * extras opens the serialized pushContent message, or the home screen when that message is
     * missing. An action containing "VIEW" with data goes through DeepLinkParser. An unparsed URI
     * is opened as a web URL and then home loads; a parsed one goes to applyDeepLink. The data and
     * action are reset at the end, so the next onResume does not handle the same intent again. A
     * "push" action without extras matches neither branch.
     */
    private void handleIntent() {
        Bundle bundle = getIntent().getExtras();
        String action = getIntent().getAction();

        if (TextUtils.equals(action, "push") && bundle != null) {

            PushMessage openPushMessage = (PushMessage) bundle.getSerializable("pushContent");
            if (openPushMessage != null) {
                handlePushMessage(openPushMessage);
            } else {
                loadHome();
            }
        } else if (action != null && action.contains("VIEW")) {
            Uri uri = getIntent().getData();
            if (uri != null) {

                PushMessage pushMessage = DeepLinkParser.parse(this, uri);
                if (pushMessage == null) {


                    openWebUrl(uri.toString());
                    loadHome();
                }
                else {
                    // Links whose text contains /ar/aff/ or /en/aff/ stop here. The intent is
                    // reset as it is at the end of the method, but neither the home screen nor the
                    // parsed message is processed.
                    if (uri.toString().contains("/ar/aff/") || uri.toString().contains("/en/aff/")) {
                        getIntent().setData(null);
                        getIntent().setAction(Intent.ACTION_MAIN);
                        return;

                    }

                    // The full link is stored in params.deepLink and opened as a web URL. A link
                    // with the app scheme prefix is rewritten by inserting the current language
                    // after its first two characters. For example, with the prefix removed,
                    // "ae/phones" and language "en" become "ae/en/phones", because substring(3)
                    // starts after "ae/".
                    if (pushMessage.params != null) {
                        pushMessage.params.deepLink = uri.toString();
                        if( pushMessage.params.deepLink.contains("app://shop.example/")) {
                            pushMessage.params.deepLink = pushMessage.params.deepLink.replace("app://shop.example/", "");
                            pushMessage.params.deepLink = String.format(Locale.ENGLISH, "%s/%s/%s",pushMessage.params.deepLink.substring(0,2),settings().getLanguage(),pushMessage.params.deepLink.substring(3));
                        }
                        HomeActivity.this.openWebUrl(pushMessage.params.deepLink);
                    }

                    applyDeepLink(pushMessage);

                    // Login links also call openProfile, in addition to what applyDeepLink starts.
                    if(uri.toString().contains("user/login"))
                    {
                        openProfile();

                    }
                }
            } else {
                loadHome();
            }
        }
        getIntent().setData(null);
        getIntent().setAction(Intent.ACTION_MAIN);
    }

    /**
     * Because of the short-circuit, super.dispatchTouchEvent is not called while messageLayout is
     * visible, and showMessage hides that layout again after 3000 ms.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touches are blocked while a message is shown
        return messageLayout.getVisibility() != View.VISIBLE && super.dispatchTouchEvent(ev);
    }

    /**
     * onResume calls this so that a message still visible when the activity paused cannot keep
     * blocking touches.
     */
    private void hideMessage() {
        messageLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    /**
     * Sets up the toolbar, list, search and pull-to-refresh. The layout manager must be in place
     * before updateHomeList attaches an adapter. The version check starts last and answers through
     * onUpdateAvailable or onNoUpdate.
     */
    void initViews() {
        setToolbar(toolbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupSearch();
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
        initDefaults();

        checkAppVersion();
    }

    /**
     * Wires up the search view. Submitting saves the keyword, empties the box and opens the
     * results screen. Typing shows recent searches when the text is empty and starts an
     * autocomplete task otherwise. Opening the view focuses the field, shows the keyboard and
     * applies the same empty-or-not choice to the text already there. Closing it calls hideSearch.
     */
    private void setupSearch() {


        searchView.getSearchView().setHint(getString(R.string.search_millions_of_products));
        searchField.setHint(searchView.getSearchView().getHint());
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                saveSearchKeyword(query);
                SearchParams params = new SearchParams();
                params.keyword = query;
                HomeActivity.this.searchView.setQuery("", false);
                SearchLauncher.open(HomeActivity.this, params);

                return false;
            }

            @Override
            public void onQueryTextChange(String query) {
                if (query.isEmpty()) {
                    showRecentSearches();
                } else {
                    startSearch(query);
                }
            }
        });

        searchView.setSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                HomeActivity.this.searchView.getSearchView().requestFocus();
                HomeActivity.this.showKeyboard(searchView.getSearchView());
                if (searchView.getCurrentQuery().isEmpty()) {
                    showRecentSearches();
                } else {
                    startSearch(searchView.getCurrentQuery());
                }
            }

            @Override
            public void onSearchViewClosed() {
                hideSearch();
            }
        });

        // The listener passed to searchView.getRecyclerView().a calls hideSearch when the
        // suggestion list is scrolled downward (dy > 0).
        searchView.getRecyclerView().a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    hideSearch();
            }
        });

    }

    /**
     * Follows the config flag enable_barcode. A value of "1" shows the barcode button and gives
     * the search field no end margin; anything else hides the button and gives the field a 16 dp
     * end margin. Called again after each country change.
     */
    private void updateBarcodeVisibility() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchField.getLayoutParams();
        if (TextUtils.equals(LocalDataStore.getConfig().enable_barcode, "1")) {
            barcodeButton.setVisibility(View.VISIBLE);
            params.setMarginEnd(0);
        } else {
            params.setMarginEnd((int) LocaleUtils.dpToPx(this, 16.0F));
            barcodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * An empty username means nobody is logged in, so the login screen opens instead of the
     * profile.
     */
    private void openProfile() {
        if (settings().getUsername().isEmpty()) {
            LoginSignUpActivity_.createBuilder(HomeActivity.this).start();
        } else {
            MyProfileActivity_.createBuilder(HomeActivity.this).start();
        }
    }

    /**
     * Only a call made while isDefaultsSet is false sets default mode 2 and the flag; later calls
     * leave the saved mode unchanged.
     */
    private void initDefaults() {
        if (!settings().isDefaultsSet()) {

            settings().setDefaultMode(2);
            settings().setDefaultsSet(true);
        }

    }

    /**
     * Keeps the server's push state in step with the system notification setting, and only once a
     * push token exists. When the saved flag and the setting differ, the flag is updated and
     * enablePush or disablePush is sent; when they match, nothing is sent. Exceptions are
     * swallowed, so onResume always goes on to load the screen.
     */
    void syncPushState() {

        try {
            if (!PricenaApplication.getSettings().getPushToken().isEmpty()) {
                boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                if (!settings().isPushEnabled() && enabled) {

                    settings().setPushEnabled(Boolean.TRUE);
                    getApi().enablePush(settings().getPushToken(), encryptionKey(), languageCode()).enqueue(ignoredCallback());
                } else if (settings().isPushEnabled() && !enabled) {

                    settings().setPushEnabled(Boolean.FALSE);
                    getApi().disablePush(settings().getPushToken(), encryptionKey(), languageCode()).enqueue(ignoredCallback());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a new callback that ignores both outcomes, for requests whose result is not used.
     */
    private retrofit2.Callback<String> ignoredCallback() {
        return new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
            }
        };
    }

    /**
     * Picks where loading starts. With no English categories cached (only the last steps of the
     * chain cache them) or with country "in", it shows the loading view and starts from countries.
     * Otherwise the country list is refreshed in the background. With no country saved, the dialog
     * opens; with one, loadSliders restarts the chain, since shouldShowHome returns true. A fresh
     * login then calls drawerLayout.a(START), clears the just-logged-in flag and shows the
     * logged-in message.
     */
    private void loadHome() {
        setupDrawer();
        if (LocalDataStore.getEnglishCategories() == null || "in".equalsIgnoreCase(PricenaApplication.getSettings().getCountryCode())) {

            loadingView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);


            pendingCall = getApi().getCountries();
            enqueue(countriesCallback);
        } else {


            pendingCall = getApi().getCountries();
            enqueue(settingsCallback);
            if (PricenaApplication.getSettings().getCountryCode().isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);

                showCountryDialog();


            } else {

                if(shouldShowHome())
                    loadSliders();
                else {
                    showHome(false);
                }

            }
        }
        if (settings().isJustLoggedIn()) {
            drawerLayout.a(GravityCompat.START);
            settings().setJustLoggedIn(Boolean.FALSE);
            showMessage(getString(R.string.you_logged_in_successfully),false);
        }
    }

    /**
     * Rebuilds the drawer from scratch on each call: a new toggle, and a cleared menu refilled
     * through navigationView.c with the logged-in or logged-out menu. Badge, fonts and header
     * image are applied on every call. A negative login prompt time is set here to 0 for a
     * logged-out user or to the current time for a logged-in one. onNoUpdate, onEvent and
     * onCountrySelected act only when that time is above 0.
     */
    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().clear();
        String username = settings().getUsername();
        if (settings().getLoginPromptTime() < 0) {
            if (username.isEmpty()) {
                settings().setLoginPromptTime(0L);
            } else
                settings().setLoginPromptTime(System.currentTimeMillis());
        }
        navigationView.c(username.isEmpty() ? com.norsabex.pricena.R.menu.menu_main_logged_out : com.norsabex.pricena.R.menu.menu_main_logged_in);
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The feed row gets a badge view. When the count is non-zero and s() is not null, a
            // BadgeDrawerArrowDrawable also goes to drawerToggle.a. Its text is capped at "99+"
            // while the row badge gets the raw number, so a count of 150 shows "99+" there and 150
            // in the row.
            if (item.getItemId() == R.id.feed) {
                item.setActionView(R.layout.menu_bage);
                MaterialBadgeTextView badge = (MaterialBadgeTextView) item.getActionView().findViewById(R.id.badge);
                int count = settings().getFeedCount();
                if (count != 0 && s() != null) {
                    feedBadge = new BadgeDrawerArrowDrawable(s().h());
                    drawerToggle.a(feedBadge);
                    String badgeText = String.valueOf(count);
                    if (count > 99) {
                        badgeText = "99+";
                    }
                    feedBadge.setText(badgeText);
                    badge.setBadgeCount(count, true);
                } else badge.setBadgeCount(0, true);

            } else if (item.getItemId() == R.id.version) {
                SpannableString s = new SpannableString("v 4.15");
                s.setSpan(new TypefaceSpan("ProximaRegular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
                item.setTitle(s);
            }
            // When a user is logged in, the first menu row shows the username instead of its
            // title.
            if (i == 0 && !username.isEmpty()) item.setTitle(username);
            // Every submenu item title is set again as a span in the semibold font.
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subItem = subMenu.getItem(j);
                    SpannableString s = new SpannableString(subItem.getTitle());
                    s.setSpan(new TypefaceSpan("ProximaSemibold.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subItem.setTitle(s);
                }
            }
        }

        // The header image is loaded without the memory cache and decoded as RGB_565. The width of
        // 304 dp, converted to pixels, goes to requestCreator.a before the image is placed into
        // the header view.
        ImageView headerImage = (ImageView) navigationView.a(0).findViewById(R.id.headerImage);
        RequestCreator requestCreator = Picasso.with(this).load(R.drawable.menu_header);
        requestCreator.config(Bitmap.Config.RGB_565);
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
        requestCreator.a((int) LocaleUtils.dpToPx(this, 304.0F), 0);
        requestCreator.b();
        requestCreator.into(headerImage);
        drawerLayout.a(drawerToggle);
        drawerToggle.b();
    }

    /**
     * Shows barcodeFab at most once. It appears only while isBarcodeFabShown is false, the config
     * enables barcodes and the barcode button is visible; the flag is then saved. showHome calls
     * it when no tutorial is shown, and hideTutorial calls it after the tutorial closes.
     */
    private void showBarcodeFab() {
        if (!settings().isBarcodeFabShown())
            if (TextUtils.equals(LocalDataStore.getConfig().enable_barcode, "1")) {
                if (barcodeButton.getVisibility() == View.VISIBLE) {
                    fabShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
                    AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
                    barcodeFab.startAnimation(fabShowAnimation);
                    barcodeFab.setVisibility(View.VISIBLE);
                    settings().setBarcodeFabShown(true);
                }
            }

    }

    void hideBarcodeFab() {

        barcodeFab.setVisibility(View.GONE);
    }

    /**
     * True exactly when swipeRefresh.b() is false.
     */
    public boolean canRefresh() {
        return !swipeRefresh.b();
    }

    /**
     * Restarts home loading at the image sliders. It clears the cached sections, draws the list
     * with showLoading true, then sends the slider request that leads through the rest of the
     * chain.
     */
    void loadSliders() {
        resetSession();
        updateHomeList(true);
        pendingCall = getApi().getSliders(languageCode(), 4, encryptionKey());
        enqueue(slidersCallback);
    }

    /**
     * Uses the saved FCM token when there is one and otherwise the value of
     * FirebaseInstanceId.getInstance().c(). Both paths send the same registration request to
     * pushRegistrationCallback.
     */
    void registerPush() {

        if (settings().getFcmToken().isEmpty()) {
            String token = FirebaseInstanceId.getInstance().c();

            pendingCall = getApi().registerPushToken(languageCode(), token, 4, encryptionKey());
            enqueue(pushRegistrationCallback);
        } else {

            pendingCall = getApi().registerPushToken(languageCode(), settings().getFcmToken(), 4, encryptionKey());
            enqueue(pushRegistrationCallback);
        }
    }

    /**
     * Opens the country picker unless a dialog is already showing, and only while the activity is
     * not finishing, since a dialog needs a live window. builder.a receives whether a country is
     * already saved.
     */
    private void showCountryDialog() {
        if (dialog == null || !dialog.isShowing()) {
            c.a.a.f.d_2 builder = new c.a.a.f.d_2(this);
            builder.a(!settings().getCountryCode().isEmpty());
            builder.a(new CountryAdapter(), new LinearLayoutManager(this));
            dialog = builder.a();
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Clears dotsLayout and redraws five dots through DotsIndicator.addDots for the given
     * position.
     */
    private void showSliderDots(int position) {
        dotsLayout.removeAllViews();
        DotsIndicator.addDots(this, dotsLayout, position, 5);
    }

    /**
     * Handles a pick from the country dialog, which is always dismissed first. A first pick saves
     * the code and starts the token request. A different code is logged as an analytics event with
     * the old and new codes and sent to the server. The code is then saved and announced with the
     * country name, followed by a session reset and a new token chain. Picking the current country
     * changes nothing else.
     */
    public void onCountrySelected(String countryCode) {
        dialog.dismiss();
        if (settings().getCountryCode().isEmpty()) {
            settings().setCountryCode(countryCode);
            applyLocaleSettings();

            pendingCall = getApi().getToken(Checksum.compute(buildAuthToken()));
            enqueue(tokenCallback);

        } else if (!settings().getCountryCode().equals(countryCode)) {
            Bundle bundle = new Bundle();
            bundle.putString("username", settings().getUsername().isEmpty()?"noname":settings().getUsername());
            bundle.putString("oldCountryCode", settings().getCountryCode());
            bundle.putString("newCountryCode", countryCode);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("change_country_manual", bundle);
            // The home data does not wait for this response. It only decides whether a logged-out
            // user with a positive prompt time gets openProfile 3000 ms later; the prompt time is
            // then set to 0 so this happens once.
            getApi().changeCountry(settings().getCountryCode(), countryCode, languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    if(settings().getUsername().isEmpty() && settings().getLoginPromptTime()>0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openProfile();
                            }
                        }, 3000);
                        settings().setLoginPromptTime(0L);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {

                }
            });
            settings().setCountryData("");
            settings().setCountryCode(countryCode);

            applyLocaleSettings();
            showMessage(String.format(LocaleUtils.getLocale(), "%s %s",
                    getString(R.string.app_name),
                    LocalDataStore.getCountryName()),true);

            resetSession();
            updateBarcodeVisibility();

            pendingCall = getApi().getToken(Checksum.compute(buildAuthToken()));
            enqueue(tokenCallback);
        }


    }

    /**
     * Results with request code 42 and RESULT_OK carry recognizer matches in EXTRA_RESULTS, and
     * the first non-empty match is put into the search field. All other results go to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42 && resultCode == RESULT_OK) {

            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.getSearchView().setText(searchWrd);
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open search first, then an open drawer, as reported by drawerLayout.e. Only
     * after that does it mark the app as closed and leave.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (drawerLayout.e(GravityCompat.START)) {
            drawerLayout.a(GravityCompat.START);
        } else {
            settings().setAppClosed(Boolean.TRUE);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.c().a(this)) {
            EventBus.c().c(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.c().a(this)) {
            EventBus.c().d(this);
        }
        settings().setAppClosed(Boolean.TRUE);
    }

    /**
     * Acts only for a logged-out user with a positive prompt time. It restarts MainActivity_ with
     * NEW_TASK, CLEAR_TASK and NO_ANIMATION, so the current task's activities are cleared, and
     * turns transitions off before and after. Posting to the drawer's handler runs this on the
     * main thread wherever the event came from.
     */
    @Subscribe
    public void onEvent(LogoutEvent event) {
        if(settings().getUsername().isEmpty()&&settings().getLoginPromptTime() >0){
            drawerLayout.getHandler().post(() -> {
                overridePendingTransition(0, 0);
                e_2 builder = MainActivity_.intent(HomeActivity.this);
                builder.a(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ((MainActivity_.IntentBuilder_) builder).start();
                overridePendingTransition(0, 0);
            });
        }
    }
    /**
     * getIntent keeps returning the intent the activity started with, so the new intent's extras,
     * action and data are copied onto it. onResume then sees the new action and passes it to
     * handleIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().replaceExtras(intent.getExtras());
        getIntent().setAction(intent.getAction());
        getIntent().setData(intent.getData());
    }

    /**
     * Saves the layout manager's G() value as scrollPosition for the next new adapter, and cancels
     * autocomplete so its background loop ends.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(recyclerView.getLayoutManager()!=null)
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).G();

        if (searchTask != null)
            searchTask.cancel(true);
    }

    /**
     * hideMessage and syncPushState run first. Push and view intents then go to handleIntent and
     * return early, so loadHome runs only for other actions. When a country is saved and the
     * action is not "push", openWebUrl receives a path such as "ae/en".
     */
    @Override
    protected void onResume() {
        super.onResume();
        settings().getFcmToken();
        if (!settings().getCountryCode().isEmpty() && !TextUtils.equals(getIntent().getAction(), "push"))
            openWebUrl(settings().getCountryCode() + "/" + settings().getLanguage());
        hideMessage();
        syncPushState();
        String action = getIntent().getAction();

        if (TextUtils.equals(action, "push") || TextUtils.equals(action, Intent.ACTION_VIEW)) {
            handleIntent();
            return;
        }
        loadHome();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Applies a parsed deep link. Its country is replaced by the current one when it is empty or
     * not in the supported list. A different country is then switched to like a manual pick:
     * analytics event, server change, prompt time reset to 0, message, locale and session reset,
     * and a new token chain. Whether or not the country changed, handleDeferredPush runs 2000 ms
     * later.
     */
    private void applyDeepLink(PushMessage pushMessage){
        if(TextUtils.isEmpty(pushMessage.cc) ||!LocalDataStore.isCountrySupported(pushMessage.cc)){
            pushMessage.cc = settings().getCountryCode();
        }
        if(!TextUtils.isEmpty(pushMessage.cc) && !TextUtils.equals(pushMessage.cc, settings().getCountryCode())) {
            Bundle bundle = new Bundle();
            bundle.putString("username", settings().getUsername().isEmpty()?"noname":settings().getUsername());
            bundle.putString("oldCountryCode", settings().getCountryCode());
            bundle.putString("newCountryCode", pushMessage.cc);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("change_country_deeplink", bundle);
            getApi().changeCountry(settings().getCountryCode(), pushMessage.cc, languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {

                }
            });
            settings().setCountryData("");
            settings().setLoginPromptTime(0L);
            settings().setCountryCode(pushMessage.cc);
            showMessage(String.format(LocaleUtils.getLocale(), "%s %s",
                    getString(R.string.app_name),
                    LocalDataStore.getCountryName()),true);

            applyLocaleSettings();
            resetSession();
            updateBarcodeVisibility();

            pendingCall = getApi().getToken(Checksum.compute(buildAuthToken()));
            enqueue(tokenCallback);

        }
        Handler handler = new Handler();
        handler.postDelayed(() -> handleDeferredPush(pushMessage), 2000);
    }
    /**
     * Opens a push message right away. An empty country falls back to the current one. A different
     * country is switched to with an analytics event, server change, locale update and session
     * reset. The type in t then picks the screen, using the top-level c, k, p and s values as
     * shown in each case.
     */
    private void handlePushMessage(PushMessage pushMessage)
    {
        if(TextUtils.isEmpty(pushMessage.cc)){
            pushMessage.cc = settings().getCountryCode();
        }
        if(!TextUtils.isEmpty(pushMessage.cc) && !TextUtils.equals(pushMessage.cc, settings().getCountryCode())) {
            Bundle bundle = new Bundle();
            bundle.putString("username", settings().getUsername().isEmpty()?"noname":settings().getUsername());
            bundle.putString("oldCountryCode", settings().getCountryCode());
            bundle.putString("newCountryCode", pushMessage.cc);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("change_country_push", bundle);
            getApi().changeCountry(settings().getCountryCode(), pushMessage.cc, languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {

                }
            });
            settings().setCountryData("");
            settings().setCountryCode(pushMessage.cc);

            applyLocaleSettings();
            resetSession();

        }
        // A missing type becomes "0", which no case handles. The default branch therefore opens
        // the country-and-language path with ?ref=push, clears the opened-from-push flag and loads
        // home.
        if (pushMessage.t == null)
            pushMessage.t = "0";
        // For example, t "4" opens the product page with p parsed as a long id and s as slug. t
        // "11" opens favourites when logged in, and otherwise the login screen with targetScreen
        // 2.
        int type = Integer.parseInt(pushMessage.t);
        settings().setOpenedFromPush(Boolean.TRUE);

        SearchParams params = new SearchParams();
        switch (type) {

            case 1:
                params.selectedCatid = pushMessage.c;
                params.keyword = pushMessage.k;
                SearchLauncher.open(HomeActivity.this, params);
                break;
            case 2:
                params.keyword = pushMessage.k;
                SearchLauncher.open(HomeActivity.this, params);
                break;
            case 3:
                params.selectedCatid = pushMessage.c;
                SearchLauncher.open(HomeActivity.this, params);
                break;
            case 4:
                ProductDetailsActivity_.intent(HomeActivity.this)
                        .productId(Long.parseLong(pushMessage.p))
                        .slug(pushMessage.s)
                        .start();
                break;
            case 5:
                SearchLauncher.open(this, pushMessage.params);
                break;
            case 7:
                StoresActivity_.builder(HomeActivity.this).start();
                break;
            case 8:
                StoreReviewActivity_.builder(HomeActivity.this).storeId(pushMessage.params.stores).start();
                break;
            case 9:
                OffersActivity_.createIntentBuilder(HomeActivity.this).start();
                break;

            case 10:
                MyFeedActivity_.intent(HomeActivity.this).start();
                break;
            case 11:
                if (!settings().getUsername().isEmpty())
                    FavoritesActivity_.createBuilder(HomeActivity.this).start();
                else
                    LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(2).start();
                break;
            case 12:
                if (!settings().getUsername().isEmpty())
                    HistoryActivity_.builder(HomeActivity.this).start();
                else
                    LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(1).start();
                break;
            case 13:
                if (!settings().getUsername().isEmpty())
                    AlertsActivity_.intentBuilder(HomeActivity.this).start();
                else
                    LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(3).start();
                break;
            case 15:
                rateApp();
                break;
            case 17:
                openBarcodeScanner();
                break;
            default:
                openWebUrl(settings().getCountryCode() + "/" + settings().getLanguage() + "?ref=push");
                settings().setOpenedFromPush(Boolean.FALSE);
                loadHome();
        }
    }
    /**
     * Second half of a deep link, run after applyDeepLink's delay. It reads ids from params
     * instead of the top-level fields and sends types 1, 2, 3 and 5 alike to the search screen
     * with params. Type 18 goes to openStoreFromPush and type 19 to openDecryptedStore. With no
     * type, params with a slug open that product, other params open a search, and missing params
     * load home.
     */
    private void handleDeferredPush(PushMessage pushMessage){
        if(!TextUtils.isEmpty(pushMessage.t)) {
            int type = Integer.parseInt(pushMessage.t);
             switch (type) {

                case 1:
                    SearchLauncher.open(this, pushMessage.params);
                    break;
                case 2:
                    SearchLauncher.open(this, pushMessage.params);
                    break;
                case 3:
                    SearchLauncher.open(this, pushMessage.params);
                    break;
                case 4:
                    ProductDetailsActivity_.intent(HomeActivity.this)
                            .productId(Long.parseLong(pushMessage.params.pid))
                            .slug(pushMessage.params.slug)
                            .start();
                    break;
                case 5:
                    SearchLauncher.open(this, pushMessage.params);
                    break;
                case 7:
                    StoresActivity_.builder(HomeActivity.this).start();
                    break;
                case 8:
                    StoreReviewActivity_.builder(HomeActivity.this).storeId(pushMessage.params.stores).start();
                    break;
                case 9:
                    OffersActivity_.createIntentBuilder(HomeActivity.this).start();
                    break;

                case 10:
                    MyFeedActivity_.intent(HomeActivity.this).start();
                    break;
                case 11:
                    if (!settings().getUsername().isEmpty())
                        FavoritesActivity_.createBuilder(HomeActivity.this).start();
                    else
                        LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(2).start();
                    break;
                case 12:
                    if (!settings().getUsername().isEmpty())
                        HistoryActivity_.builder(HomeActivity.this).start();
                    else
                        LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(1).start();
                    break;
                case 13:
                    if (!settings().getUsername().isEmpty())
                        AlertsActivity_.intentBuilder(HomeActivity.this).start();
                    else
                        LoginSignUpActivity_.createBuilder(HomeActivity.this).targetScreen(3).start();
                    break;
                case 15:
                    rateApp();
                    break;
                case 17:
                    openBarcodeScanner();
                    break;
                case 18:
                    openStoreFromPush(pushMessage);
                    break;
                case 19:
                    openDecryptedStore(pushMessage);
                    break;
                default:
                    loadHome();
            }
        }
        else{
            if(pushMessage.params!=null) {
                if(!TextUtils.isEmpty(pushMessage.params.slug))
                    ProductDetailsActivity_.intent(HomeActivity.this).slug( pushMessage.params.slug).productId(Long.parseLong( pushMessage.params.pid)).start();
                else  SearchLauncher.open(HomeActivity.this, pushMessage.params);
            }
            else
            loadHome();
        }
    }
    /**
     * A history entry is searched as a plain keyword.
     */
    @Override
    public void onSearchHistoryClick(final String text) {

        final SearchParams params = new SearchParams(text);
        SearchLauncher.open(HomeActivity.this, params);
    }

    /**
     * Hides the loading view and shows the list. The tutorial is shown only the first time, with
     * its flag saved before it opens; otherwise showBarcodeFab gets its chance now, and
     * hideTutorial gives it one later. The list and barcode button are then updated.
     */
    private void showHome(boolean showLoading) {
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        if (!settings().isTutorialShown()) {
            settings().setTutorialShown(Boolean.TRUE);
            showTutorial();
        } else
            showBarcodeFab();
        updateHomeList(showLoading);
        updateBarcodeVisibility();
    }

    /**
     * position indexes the cached image sliders. An ad slider opens its URL and records the click.
     * Any other slider opens a product page when its params carry a slug, using pid as the id, or
     * else a search with those params. A slider without params does nothing.
     */
    public void showSliderClick(int position) {

        ArrayList<ImageSlider> sliders = LocalDataStore.getImageSliders();
        if (sliders.size() > 0) {
            ImageSlider slider = sliders.get(position);
            if (slider instanceof AdSlider) {
                AdSlider adSlider = ((AdSlider) slider);
                openUri(Uri.parse(adSlider.url));
                trackClick(adSlider);
                return;
            }

            SearchParams params = slider.params;
            if (params != null) {
                if (params.slug != null)
                    ProductDetailsActivity_.intent(HomeActivity.this).slug(slider.params.slug).productId(Long.parseLong(slider.params.pid)).start();
                else
                    SearchLauncher.open(this, params);
            }
        }
    }
    /**
     * Opens a store page from a push and sets a first-visit flag. The last visit time is kept per
     * product and store, and a visit within 1,800,000 ms counts as a repeat without updating the
     * saved time. For example, a visit 600,000 ms earlier gives first visit 0, while one 2,400,000
     * ms earlier gives 1 and saves the new time. The store details then go into settings, the
     * store path opens as a web URL, and goToStore answers to storeCallback.
     */
    private void openStoreFromPush(PushMessage message) {
        boolean fromPush = true;
        SearchParams params = message.params;
        String visited = LocalDataStore.getStoreVisitTime(params.pid, params.stores);
        if (!TextUtils.isEmpty(visited)) {
            // the same store was opened within the last 30 minutes
            if (System.currentTimeMillis() - Long.parseLong(visited) <= 1800000) {
                fromPush = false;
            }
            else LocalDataStore.saveStoreVisitTime(message.params.pid, message.params.stores);
        }
        else LocalDataStore.saveStoreVisitTime(message.params.pid, message.params.stores);
        showLoading();


        settings().setRedirectMode("0");
        settings().setStoreId(message.params.stores);
        settings().setProductId(message.params.pid);
        // Integer.parseInt also throws NumberFormatException for null, so a missing Property1
        // falls back to 1 and a missing Property2 to 0.
        try{
            int property1 = Integer.parseInt(message.params.Property1);
            settings().setProperty1(property1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            settings().setProperty1(1);
        }
        try{
            int property2 = Integer.parseInt(message.params.Property2);
            settings().setProperty2(property2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            settings().setProperty2(0);
        }

        settings().setSource(message.params.slug + "-" + message.params.pid);
        settings().setSlug(message.params.slug);
        settings().setFirstVisit(fromPush ? 1 : 0);
        settings().setProperty3(message.params.Property3);

        // Builds "/store/<store>/<pid>/0/<segment>/<slug>?src=<slug>-<pid>", which is appended to
        // the country and language below.
        String store = "/store/"+message.params.stores+"/"+message.params.pid+"/"+0+"/"+settings().getStorePathSegment()+"/"+message.params.slug+"?src="+message.params.slug+"-"+message.params.pid;
        openWebUrl(settings().getCountryCode() + "/" + settings().getLanguage() + store);
        applyStoreSession(settings().getStoreSession());
        pendingCall = getApi().goToStore(message.params.stores, message.params.pid, sessionToken(), null, encryptionKey(), languageCode(), "");

        enqueue(storeCallback);
    }

    /**
     * Choosing the current language does nothing and leaves the dialog open. A new language is
     * saved, applied to the application and locale and sent to the server, and the session is
     * reset. The activity then finishes and starts again with its own intent, so every view is
     * rebuilt in the new language.
     */
    public void onLanguageSelected(String language) {
        if (!TextUtils.equals(language, settings().getLanguage())) {
            dialog.dismiss();
            settings().setLanguage(language);
            ((PricenaApplication) getApplication()).applyLanguage();
            applyLocaleSettings();
            pendingCall = getApi().changeLanguage(languageCode(), encryptionKey());
            enqueue(changeLanguageCallback);
            resetSession();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * setRefreshing(true) comes before loadSliders, so it is in place before any chain step checks
     * swipeRefresh.b(). Clearing lastImpressionTime lets the first ad impression after the refresh
     * be sent at once.
     */
    @Override
    public void onRefresh() {

        lastImpressionTime = 0;
        swipeRefresh.setRefreshing(true);

        loadSliders();
    }

    void showSearchView() {
        searchView.showSearch();
    }
    void openBarcodeScanner() {
        BarcodeScanActivity_.intentBuilder(this).start();
    }
    /**
     * Shows the tutorial pager with a new adapter and a row of dots. On right-to-left layouts,
     * page i marks dot 2 - i, so page 0 marks dot 2, and the first dot drawn is 4. Otherwise page
     * i marks dot i and drawing starts at 0. Swiping out of the pager calls hideTutorial.
     */
    private void showTutorial(){

        tutorialOverlay.setVisibility(View.VISIBLE);
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter();
        viewPager.setAdapter(tutorialPagerAdapter);
        viewPager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showSliderDots(LocaleUtils.isRtl() ? 2 - i : i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setOnSwipeOutListener(this::hideTutorial);

        showSliderDots(LocaleUtils.isRtl()?4:0);


    }

    /**
     * Closing the tutorial is also when the one-time barcodeFab can appear.
     */
    void hideTutorial(){
        tutorialOverlay.setVisibility(View.GONE);
        showBarcodeFab();
    }
    /**
     * Always true, so loadHome always calls loadSliders once a country is saved.
     */
    private boolean shouldShowHome()
    {
        return true;
    }

    /**
     * Each suggestion type opens its own screen. The compared strings are distinct, so at most one
     * branch runs. Models open a web search path and then the product page by slug. Brands,
     * categories and catbrand entries open a filtered search. Keywords and the trailing "for"
     * entry search the keyword, and stores open that store's reviews by id. Every type except
     * stores and categories also saves a keyword to the search history.
     */
    @Override
    public void onHitClick(HitEntity entity) {
        if (entity._type.equals("models")) {
            openWebUrl(settings().getCountryCode() + "/" + settings().getLanguage() + "/search/s=" + entity._source.brandmodel);
            saveSearchKeyword(entity._source.brandmodel);
            ProductDetailsActivity_.intent(this).slug(entity._source.slug).start();
        }
        if (entity._type.equals("brands")) {
            SearchParams params = new SearchParams();
            params.brands = entity._source.brand;
            saveSearchKeyword(params.brands);
            SearchLauncher.open(this, params);
        }
        if (entity._type.equals("keywords")) {
            saveSearchKeyword(entity._source.keyword);
            SearchLauncher.open(this, new SearchParams(entity._source.keyword));
        }
        if (entity._type.equals("stores")) {
            StoreReviewActivity_.builder(this).storeId(entity._id).start();
        }
        if (entity._type.equals("categories")) {
            SearchParams params = new SearchParams();
            params.selectedCatid = entity._id;
            params.categoryName = entity._source.cat;
            SearchLauncher.open(this, params);
        }
        if (entity._type.equals("catbrand")) {
            // id has the form "<brand>_<category id>"
            String[] parts = entity._id.split("_");
            saveSearchKeyword(parts[0]);
            SearchParams params = new SearchParams();
            params.selectedCatid = parts[1];
            params.categoryName = entity._source.cat;
            params.brands = parts[0];
            SearchLauncher.open(this, params);
        }
        if (entity._type.equals("for")) {
            SearchLauncher.open(this, new SearchParams(entity._source.keyword));
            saveSearchKeyword(entity._source.keyword);
        }
    }

        /**
         * drawerLayout.a(START) runs before any branch. Entries that need an account open the
         * login screen when no username is saved, each passing its own targetScreen value. Logout
         * calls the API, and logoutCallback then clears the stored user data. Returning false
         * leaves no item marked as selected.
         */
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.a(GravityCompat.START);
            switch (menuItem.getItemId()) {
                case R.id.tutorial:
                    showTutorial();
                    break;
                case R.id.categories:
                    CategoriesActivity_.createBuilder(this).start();
                    break;
                case R.id.stores:
                    StoresActivity_.builder(this).start();
                    break;
                case R.id.offers:
                    OffersActivity_.createIntentBuilder(this).start();
                    break;
                case R.id.fav:
                    if (!settings().getUsername().isEmpty())
                        FavoritesActivity_.createBuilder(this).start();
                    else
                        LoginSignUpActivity_.createBuilder(this).targetScreen(2).start();
                    break;
                case R.id.reviews:
                    if (!settings().getUsername().isEmpty())
                        ReviewsActivity_.intent(this).start();
                    else
                        LoginSignUpActivity_.createBuilder(this).targetScreen(4).start();
                    break;
                case R.id.alerts:
                    if (!settings().getUsername().isEmpty())
                        AlertsActivity_.intentBuilder(this).start();
                    else
                        LoginSignUpActivity_.createBuilder(this).targetScreen(3).start();
                    break;
                case R.id.scan:
                    if (!settings().getUsername().isEmpty())
                        MyScansActivity_.intent(this).start();
                    else
                        LoginSignUpActivity_.createBuilder(this).targetScreen(5).start();
                    break;
                case R.id.feed:
                    MyFeedActivity_.intent(this).start();
                    break;
                case R.id.history:
                    if (!settings().getUsername().isEmpty())
                        HistoryActivity_.builder(this).start();
                    else
                        LoginSignUpActivity_.createBuilder(this).targetScreen(1).start();
                    break;
                case R.id.language:
                    c.a.a.f.d_2 builder = new c.a.a.f.d_2(this);
                    builder.a(new LanguageAdapter(), new LinearLayoutManager(this));
                    dialog = builder.a();
                    if (!isFinishing()) {
                        dialog.show();
                    }

                    break;
                case R.id.country:
                    showCountryDialog();
                    break;
                case R.id.home:
                    openProfile();
                    break;
                case R.id.rate:
                    rateApp();
                    break;
                case R.id.feedback:
                    sendEmail(getString(R.string.app_feedback), "info@mail.example", null);
                    break;
                case R.id.logout:
                    pendingCall = getApi().logout(encryptionKey(),languageCode());
                    enqueue(logoutCallback);
                    break;
            }
            return false;
        }

    /**
     * Replaces the suggestion adapter with the saved search history, and adds a listener that
     * calls hideSearch on downward scrolls.
     */
    private void showRecentSearches() {
        searchView.getRecyclerView().setAdapter(new SearchHistoryAdapter(getSearchHistory()));
        searchView.getRecyclerView().a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    hideSearch();
            }
        });
    }

    /**
     * An AsyncTask can run only once, so each query gets a new task. The previous one is cancelled
     * so its waiting loop ends and its results are not shown.
     */
    private void startSearch(String query) {
        if (searchTask != null)
            searchTask.cancel(true);
        searchTask = new AutocompleteTask(query);
        searchTask.execute();
    }

    /**
     * Fades the message in, showing the title row only when showTitle is true. After 3000 ms it
     * fades the message out and hides it; meanwhile dispatchTouchEvent blocks all touches.
     */
    private void showMessage(String text, boolean showTitle) {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        messageLayout.startAnimation(a);
        messageTitle.setVisibility(
                showTitle?View.VISIBLE:View.GONE
        );
        messageText.setText(text);
        messageLayout.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
            Animation _a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            messageLayout.startAnimation(_a);
            hideMessage();
        }, 3000);
    }

    /**
     * Builds the rows in a fixed order: image sliders if any, base product groups, the fashion
     * shop row once there are at least two rows, coupons, stores, recently viewed, then the extra
     * product groups. Stores go last when isStoresSliderLast is set or the list is empty, and to
     * index 1 otherwise. For example, sliders and two groups plus stores give sliders, stores,
     * group 1, group 2, fashion. An existing adapter gets the new rows; otherwise a new one is
     * attached and scrollPosition goes to recyclerView.g.
     */
    private void updateHomeList(boolean showLoading) {

        // showLoading is forced to false while swipeRefresh.b() is true.
        if(swipeRefresh.b())
            showLoading = false;
        ArrayList<HomeScreenSliderContainer> children = new ArrayList<>();
        HomeScreenSliderContainer homeScreenSliderContainer = new HomeScreenSliderContainer();
        homeScreenSliderContainer.imageSliders = LocalDataStore.getImageSliders();

        if (homeScreenSliderContainer.imageSliders != null && homeScreenSliderContainer.imageSliders.size() > 0) {
            children.add(homeScreenSliderContainer);
        }

        for (final ProductGroup productGroup : LocalDataStore.getProductGroups()) {
            HomeScreenSliderContainer proSliderContainer = new HomeScreenSliderContainer();
            proSliderContainer.productGroup = productGroup;
            children.add(proSliderContainer);
        }
        if(children.size()>1) {
            HomeScreenSliderContainer fashionShopSliderContainer = new HomeScreenSliderContainer();
            fashionShopSliderContainer.isShopFashionSlider = true;
            fashionShopSliderContainer.title = getString(R.string.shop_fashion);
            children.add(fashionShopSliderContainer);
        }
        if(LocalDataStore.getCoupons().size()>0)
        {
            HomeScreenSliderContainer couponHomeContainer = new HomeScreenSliderContainer();

            couponHomeContainer.showSeeAll = true;
            couponHomeContainer.coupons = LocalDataStore.getCoupons();
            couponHomeContainer.title = getString(R.string.latest_coupons);

            children.add(couponHomeContainer);
        }
        StoreItem[] stores = LocalDataStore.getStoreItems(false);
        if (stores != null && stores.length > 0) {
            HomeScreenSliderContainer storeHomeSliderContainer = new HomeScreenSliderContainer();

            storeHomeSliderContainer.showSeeAll = true;
            storeHomeSliderContainer.storeItems = stores;
            storeHomeSliderContainer.title = getString(R.string.stores_on_pricena);
            if(settings().isStoresSliderLast() || children.size() == 0)
                children.add(storeHomeSliderContainer);
            else
                children.add(1,storeHomeSliderContainer);
        }
        ArrayList<Product> cachedRecents = LocalDataStore.getRecentlyViewed();
        if(cachedRecents.size()>0){
            HomeScreenSliderContainer recentlyViewedSliderContainer = new HomeScreenSliderContainer();
            recentlyViewedSliderContainer.productGroup = new ProductGroup();
            recentlyViewedSliderContainer.productGroup.name = getString(R.string.recently_viewed);
            recentlyViewedSliderContainer.showSeeAll = true;
            recentlyViewedSliderContainer.productGroup.products = cachedRecents;
            children.add(recentlyViewedSliderContainer);
        }
        for (final ProductGroup productGroup : LocalDataStore.getMoreProductGroups()) {
            HomeScreenSliderContainer proSliderContainer = new HomeScreenSliderContainer();
            proSliderContainer.productGroup = productGroup;
            children.add(proSliderContainer);
        }

        // scrollListener goes to recyclerView.a while the page is not -1 and base groups exist,
        // and to recyclerView.b otherwise.
        if (settings().getProductSlidersPage() != -1 && LocalDataStore.getProductGroups().size() > 0)
            recyclerView.a(scrollListener);
        else
            recyclerView.b(scrollListener);
        if (homeAdapter == null) {
            homeAdapter = new HomeScreenAdapter(children, showLoading);
            recyclerView.setAdapter(homeAdapter);

            recyclerView.g(scrollPosition);
        } else {

            homeAdapter.setItems(children, showLoading);
        }
    }

    /**
     * Runs when the version check finds no update. A logged-out user with a positive prompt time
     * gets openProfile after 1500 ms, and the prompt time is set to 0 so this happens once. A
     * logged-in user with a positive prompt time triggers a profile request instead.
     */
    @Override
    public void onNoUpdate() {
        if(settings().getUsername().isEmpty() && settings().getLoginPromptTime() > 0){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openProfile();
                }
            }, 1500);
            settings().setLoginPromptTime(0L);
        }
        else if(!settings().getUsername().isEmpty() && settings().getLoginPromptTime() > 0){
            pendingCall = getApi().getProfile(encryptionKey(),languageCode());
            enqueue(profileCallback);
        }
    }
    /**
     * Shows loading, keeps the message in pendingPush and asks the server to decrypt its pid and
     * store values; decryptCallback continues from there.
     */
    private void openDecryptedStore(PushMessage pushMessage){
        showLoading();
        pendingPush = pushMessage;
        pendingCall = getApi().decryptStrings(languageCode(),encryptionKey(),pushMessage.params.pid,pushMessage.params.stores);
        enqueue(decryptCallback);
    }

    public void trackImpression(AdSlider slider, boolean force) {

        // impressions are sent at most once every 3 seconds unless forced
        if(force||lastImpressionTime <= 0 || lastImpressionTime + 3000L <= System.currentTimeMillis()) {

            // For example, with the last impression at 10,000 ms, a call at 12,000 ms is skipped
            // because 13,000 is later, while a call at 13,000 ms is sent. The time is recorded
            // before the request, so a failed request still starts the 3000 ms window.
            lastImpressionTime = System.currentTimeMillis();

            Picasso.with(this).a(slider.imprImg);
            getApi().trackAdImpression(4, slider.id, languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    Log.d("IMPR", call.toString());
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.d("IMPR", call.toString());
                }
            });
        }
    }
    /**
     * Clicks are not throttled: each call sends the click request and logs the call on either
     * outcome.
     */
    public void trackClick(AdSlider slider) {

        Picasso.with(this).a(slider.clickImg);
        getApi().trackAdClick(4, slider.id, languageCode(), encryptionKey()).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                Log.d("CLICK", call.toString());
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Log.d("CLICK", call.toString());
            }
        });
    }

    /**
     * Offers the update. The update button calls openPlayStore. A second button, added only when
     * enableSkip is false, passes updateVersion to skipVersion.
     */
    @Override
    public void onUpdateAvailable(final String updateVersion, boolean enableSkip) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.a(false);
        builder.a(R.string.NEW_VERSION);
        builder.a(getString(R.string.VERSION_TEXT, updateVersion));
        builder.b(R.string.UPDATE, (dialog, which) -> openPlayStore());
        if(!enableSkip)
            builder.a(R.string.NOT_NOW, (dialog, which) -> new UpdateChecker(HomeActivity.this).skipVersion(updateVersion));

        AlertDialog dialog = builder.a();
        dialog.show();
    }

    /**
     * Fetches autocomplete suggestions for one keyword. onPreExecute hands the keyword to
     * evaluateJs with this task as the callback, and onResult or onError then sets jsonResult.
     * doInBackground waits for that value and posts it to the search index named in the config,
     * using basic auth. It returns the hits grouped by type behind header entries. onPostExecute
     * shows them only if the search view is still open with text.
     */
    class AutocompleteTask extends AsyncTask<Void, Void, ArrayList<HitEntity>> implements JsCallback {
        private final String keyword;
        /**
         * Null until the JS callback answers; "" means an error or a null result.
         */
        private String jsonResult;

        public AutocompleteTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected ArrayList<HitEntity> doInBackground(Void... params) {
            // wait for the search query built by the JS evaluator
            String pendingJson;
            // Ends once onResult or onError sets jsonResult, or returns null if the task is
            // cancelled first.
            do {
                if (isCancelled())
                    return null;
                pendingJson = jsonResult;
            } while (pendingJson == null);
            // An empty value, set on an error or a null result, gives an empty suggestion list
            // without any network call.
            if (TextUtils.isEmpty(pendingJson))
                return new ArrayList<>();
            else {

                OkHttpClient client = new OkHttpClient();
                try {
                    String index = LocalDataStore.getConfig().ESServer_Index;
                    // NO_WRAP keeps the encoded credentials on one line; the default flags add
                    // line breaks, which would split the Authorization header.
                    byte[] data = LocalDataStore.getConfig().ESServer_AUTH.getBytes("UTF-8");
                    String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

                    String outURL = "https://balin-eu-west-1.searchly.com/" + index + "/_search";

                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, jsonResult);
                    Request request = new Request.Builder().url(outURL).addHeader("Content-Type", "application/json").addHeader("Authorization", "Basic " + base64).post(body).build();

                    Response response = client.newCall(request).execute();
                    // A non-success status is turned into an IOException, so it ends in the same
                    // empty list as any other failure below.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    InputStream in = response.body().byteStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    String jsonString = total.toString();

                    AutocompleteResponse autocompleteResponse = new Gson().fromJson(jsonString, AutocompleteResponse.class);

                    // Collects each hit type once, in first-seen order, then moves "keywords" to
                    // the end. For example, types brands, keywords, models become brands, models,
                    // keywords.
                    ArrayList<String> autocompleteSuggestionsGroup = new ArrayList<String>();

                    for (int i = 0; i < autocompleteResponse.hits.hits.size(); i++) {
                        if (!autocompleteSuggestionsGroup.contains(autocompleteResponse.hits.hits.get(i)._type))
                            autocompleteSuggestionsGroup.add(autocompleteResponse.hits.hits.get(i)._type);
                    }

                    // keyword suggestions go last
                    for (int i = 0; i < autocompleteSuggestionsGroup.size(); i++) {
                        if (autocompleteSuggestionsGroup.get(i).equals("keywords")) {

                            String val = autocompleteSuggestionsGroup.get(i);
                            autocompleteSuggestionsGroup.remove(i);
                            autocompleteSuggestionsGroup.add(val);
                        }

                    }

                    // Each type gets a header entry holding only _type, followed by its hits. A
                    // final "for" header and an entry holding the typed keyword close the list.
                    // The example above gives header brands, its hits, header models, its hits,
                    // header keywords, its hits, header for, then the keyword.
                    ArrayList<HitEntity> autocompleteSuggestionsFilter = new ArrayList<HitEntity>();

                    for (int i = 0; i < autocompleteSuggestionsGroup.size(); i++) {
                        HitEntity headerSuggestionEntry = new HitEntity();
                        headerSuggestionEntry._type = autocompleteSuggestionsGroup.get(i);
                        autocompleteSuggestionsFilter.add(headerSuggestionEntry);

                        for (int x = 0; x < autocompleteResponse.hits.hits.size(); x++) {
                            if (autocompleteResponse.hits.hits.get(x)._type.equals(headerSuggestionEntry._type))
                                autocompleteSuggestionsFilter.add(autocompleteResponse.hits.hits.get(x));
                        }

                    }

                    HitEntity headerSuggestionEntry = new HitEntity();
                    headerSuggestionEntry._type = "for";
                    autocompleteSuggestionsFilter.add(headerSuggestionEntry);
                    HitEntity ksuggParent = new HitEntity();
                    ksuggParent._type = "for";
                    HitSource json = new HitSource();
                    json.keyword = keyword;
                    ksuggParent._source = json;
                    autocompleteSuggestionsFilter.add(ksuggParent);

                    return autocompleteSuggestionsFilter;
                } catch (Exception e) {

                }
                // Reached after any exception, including a failed request or unexpected JSON, so
                // the suggestions come back empty.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground starts waiting, so the JS
            // evaluation has already been started.
            if (jsonResult == null)
                evaluateJs(keyword, this);
        }


        @Override
        public void onResult(String s) {
            // A null result is stored as "" so the background loop still ends.
            jsonResult = s == null ? "" : s;
        }

        @Override
        public void onError(String s) {
            jsonResult = "";
        }

        @Override
        protected void onPostExecute(ArrayList<HitEntity> data) {
            super.onPostExecute(data);

            // A cancelled task gets onCancelled instead of this method, so only the latest query
            // can fill the list. The check also drops results once the search view is closed or
            // its text is empty.
            if (searchView.isSearchOpen() && !searchView.getCurrentQuery().isEmpty()) {
                searchView.getRecyclerView().setAdapter(new AutocompleteAdapter(data));
            }
        }
    }
}
