/*
 * Shows the user's notification feed and lets them refresh it, delete items, turn off a
 * notification type and open whatever an item points to. downloadFeed requests the feed.
 * getFeedCallback stores the result, updates the empty view and sets the adapter. When there are
 * items it also sends readFeed, whose success resets the stored feed count and the launcher badge.
 * Deleting an item and changing a setting are separate requests. A successful setting change, and
 * any RESULT_OK from a started activity, reload the whole feed. Every request overwrites the
 * shared apiCall field before startApiCall runs.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FeedAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Feed;
import com.norsabex.pricena.helpers.ActivityHelpers;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_my_feed)
@OptionsMenu(R.menu.menu_feed_settings)
public class MyFeedActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewById
    View noContent;
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;
    @ViewById
    SwipeRefreshLayout swipeRefresh;

    /**
     * Null until the first successful load. onResume uses that to choose between downloading the
     * feed and redrawing the cached items.
     */
    ArrayList<Feed> feed;
    private final static int FEED_SETTINGS_CODE = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a path built from the country code, the locale and "feed", with "?ref=push"
        // appended when the openingPush preference is set.
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/" + "feed" + (getPreferences().openingPush().get() ? "?ref=push" : ""));
        if (feed == null) {
            downloadFeed();
        } else {
            invalidateNoContent();
            // Notification permission is read again on every resume, so the adapter and the empty
            // view follow the current system setting without a new request.
            list.setAdapter(new FeedAdapter(feed, NotificationManagerCompat.from(this).areNotificationsEnabled()));
        }
    }

    @AfterViews
    void init() {
        toolbar.setTitle(getString(R.string.my_feed));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        list.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
    }

    void hideRefresh() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    void downloadFeed() {
        // During pull-to-refresh the swipe indicator already shows progress, so the full loader is
        // shown only for other loads.
        if (!swipeRefresh.isRefreshing()) {
            showLoader();
        }

        apiCall = getApi().getFeed(getDeviceId_2(), getToken(), getEncryptedTimestamp());
        startApiCall(getFeedCallback);
    }

    @OptionsItem(R.id.action_feed_settings)
    void openSettings() {
        SettingsActivity_.intent(this).startForResult(FEED_SETTINGS_CODE);
    }

    public void deleteNotification(Feed item) {
        apiCall = getApi().deleteFeed(item.ID, getDeviceId_2(), getToken(), getEncryptedTimestamp());
        startApiCall(deleteFeedCallback);
    }

    void invalidateNoContent() {
        // The empty view appears only when there are no items and notifications are enabled. With
        // notifications off, the list stays visible even when it is empty.
        if (feed.size() == 0 && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            noContent.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    public void disableSimilarNotifications(Feed item) {
        // Sends "0" as the new setting for the item's notification type. On success the feed is
        // downloaded again.
        apiCall = getApi().updateSetting(item.NotificationTypeID, "0", getDeviceId_2(), getToken(), getEncryptedTimestamp());
        startApiCall(updateSettingCallback);
    }

    public void onFeedClick(Feed feed) {
        // The item is marked with status "1" and the list is redrawn before navigation starts.
        feed.Status = "1";
        list.getAdapter().notifyDataSetChanged();
        // URLType is parsed as an integer. Types 1, 2, 3 and 5 fall through to the same search
        // call, and 10 or any unlisted value does nothing.
        switch (Integer.valueOf(feed.URLType)) {
            case 1:
                //search
            case 2:
                //search
            case 3:
                //search
            case 5:
                //search
                ActivityHelpers.startSearchActivity(this, feed.params);
                break;
            case 4:
                // params.pid is a string and is parsed here to the long that the product screen
                // takes.
                ProductDetailsActivity_.intent(this)
                        .pid(Long.parseLong(feed.params.pid))
                        .slug(feed.params.slug)
                        .start();
                break;
            case 6:
                //externalLink
                openUrlInternal(Uri.parse(feed.URL));
                break;
            case 7:
                //storesActivity
                StoresActivity_.intent(this).start();
                break;
            case 8:
                //storeReview
                StoreReviewActivity_.intent(this)
                        .storeId(feed.params.stores)
                        .start();
                break;
            case 9:
                //OffersActivity
                OffersActivity_.intent(this).start();
                break;
            case 11:
                //FavoritesActivity
                FavoritesActivity_.intent(this).start();
                break;
            case 12:
                //HistoryActivity
                HistoryActivity_.intent(this).start();
                break;
            case 13:
                //AlertsActivity
                AlertsActivity_.intent(this).start();
                break;
            case 14:
                //email
                sendEmail(getString(R.string.app_feedback), "info@feedback.example", null);
                break;
            case 15:
                //Rating
                openAppInGooglePlay();
                break;
            default:
                break;
        }
    }

    private final Callback<String> getFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Both progress indicators are cleared first, whatever the result, because the load
            // may have been started by either a refresh or a plain download.
            hideLoader();
            hideRefresh();
            if (response.isSuccessful()) {
                feed = ResponseParser.parseFeedResponse(response.body());
                invalidateNoContent();
                // readFeed is sent only when the feed has items, so an empty feed leaves the
                // stored count and the badge untouched.
                if (feed.size() > 0) {
                    apiCall = getApi().readFeed(getDeviceId_2(), getToken(), getEncryptedTimestamp());
                    startApiCall(readFeedCallback);
                }
                list.setAdapter(new FeedAdapter(feed, NotificationManagerCompat.from(MyFeedActivity.this).areNotificationsEnabled()));
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            hideRefresh();
            handleApiError(t, this);
        }
    };

    private final Callback<String> readFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                getPreferences().feedCount().put(0);
                ShortcutBadger.removeCount(getApplicationContext());
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final Callback<String> deleteFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The empty view is rechecked on any response, before the response status is looked
            // at.
            invalidateNoContent();
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final Callback<String> updateSettingCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            } else {
                downloadFeed();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    @Override
    public void onRefresh() {
        // Setting refreshing first makes downloadFeed skip the full-screen loader.
        swipeRefresh.setRefreshing(true);
        downloadFeed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any request code triggers a reload, including the settings screen started
        // with FEED_SETTINGS_CODE.
        if (resultCode == RESULT_OK) downloadFeed();
    }
}
