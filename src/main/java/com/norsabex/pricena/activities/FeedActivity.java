/*
 * Shows the user's feed in a pull-to-refresh list and sends taps on its items to other screens.
 * loadFeed fetches the feed. Its callback parses the items into feeds, toggles the empty view,
 * sends a read request when items exist and installs a new FeedAdapter. The read callback then
 * resets the stored badge count. A refresh gesture, an OK activity result and the first resume all
 * go through loadFeed, while later resumes rebuild the adapter from the cached feeds. Each request
 * is assigned to currentCall before enqueue runs it.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FeedAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.Feed;
import com.norsabex.pricena.locale.SearchLauncher;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class FeedActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;

    RecyclerView feedList;

    View emptyView;

    SwipeRefreshLayout swipeRefresh;

    ArrayList<Feed> feeds;

    void openSettings() {
        SettingsActivity_.intent(this).b(1);
    }

    /**
     * Sets the item's status to "1" before navigating, then branches on URLType parsed as an
     * integer. Types 1, 2, 3 and 5 all pass feed.params to SearchLauncher, and the rest open a
     * screen, the browser or a mail composer. A type with no case, such as 10, does nothing beyond
     * the status change. A non-numeric URLType makes Integer.valueOf throw NumberFormatException.
     */
    public void openFeedItem(Feed feed) {
        feed.Status="1";
        feedList.getAdapter().d();
        switch (Integer.valueOf(feed.URLType)) {
            case 1:
            case 2:
            case 3:
                SearchLauncher.launch(FeedActivity.this, feed.params);
                break;
            case 4:
                // feed.params.pid must be a decimal string, or Long.parseLong throws.
                ProductDetailsActivity_.intent(this)
                        .productId(Long.parseLong(feed.params.pid))
                        .slug(feed.params.slug).a();
                break;
            case 5:
                SearchLauncher.launch(FeedActivity.this, feed.params);
                break;
            case 6: // open links with browser
                openUrl(Uri.parse(feed.URL));
                break;
            case 7:
                StoresActivity_.intent(this).a();
                break;
            case 8:
                StoreReviewActivity_.intent(FeedActivity.this).stores(feed.params.stores).a();
                break;
            case 9:
                OffersActivity_.intent(FeedActivity.this).a();
                break;
            case 15:
                openBrowse();
                break;
            case 14:
                sendEmail(getString(R.string.app_feedback), "info@company.example", null);
                break;
            case 11:
                FavoritesActivity_.intent(this).a();
                break;
            case 12:
                HistoryActivity_.intent(this).a();
                break;
            case 13:
                AlertsActivity_.intent(this).a();
                break;
        }
    }

    /**
     * The progress view is skipped while swipeRefresh.b() holds, the same test stopRefreshing
     * uses, so a pull-to-refresh does not also show the progress view.
     */
    void loadFeed() {
        if (!swipeRefresh.b()) {
            showProgress();
        }
        currentCall = getApi().getFeed(
                getUserId(),
                getLanguage(),
                getCountry());
        enqueue(loadFeedCallback);
    }

    private final Callback<String> loadFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideProgress();
            stopRefreshing();
            // On success feeds is replaced by the parsed list and the empty view is updated. The
            // read request is sent only when at least one item came back, and its callback resets
            // the badge.
            if (response.e()) {
                feeds = ApiResponseParser.parseFeeds(response.a());
                updateEmptyState();
                if (feeds.size() > 0) {
                    // update badge count and status
                    currentCall = getApi().readFeed(
                            getUserId(),
                            getLanguage(),
                            getCountry());
                    // readFeed overwrites currentCall, so the feed call is no longer the one held
                    // there.
                    enqueue(clearBadgeCallback);
                }
                // Every successful load builds a new adapter from the list and the
                // NotificationManagerCompat.a(...).a() value that updateEmptyState also reads.
                feedList.setAdapter(new FeedAdapter(feeds, NotificationManagerCompat.a(FeedActivity.this).a()));
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            stopRefreshing();
            handleFailure(t, this);
        }
    };

    private final Callback<String> clearBadgeCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                // The stored badge count is set to zero, then ShortcutBadger.b is called with the
                // application context rather than the activity.
                getPrefs().setBadgeCount(0);
                ShortcutBadger.b(getApplicationContext());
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
     * Called from both success and failure paths of the load, so any finished request ends a
     * pull-to-refresh.
     */
    private void stopRefreshing() {
        if (swipeRefresh.b()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    void setupView() {
        toolbar.setTitle(getString(R.string.my_feed));
        setSupportActionBar(toolbar);
        if (s() != null) {
            s().d(true);
        }
        toolbar.setNavigationOnClickListener(v -> FeedActivity.this.finish());

        feedList.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.green_6ebd44);
    }

    /**
     * The empty view appears only when the list is empty and the NotificationManagerCompat value
     * is true; an empty list with that value false still shows the RecyclerView. feeds must
     * already be non-null here.
     */
    void updateEmptyState() {
        if (feeds.size() == 0 && NotificationManagerCompat.a(this).a()) {
            emptyView.setVisibility(View.VISIBLE);
            feedList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            feedList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Turns the refreshing state on before loadFeed, whose progress check reads
        // swipeRefresh.b().
        swipeRefresh.setRefreshing(true);
        loadFeed();
    }

    private final Callback<String> updateSettingCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                loadFeed();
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
     * Sends the item's NotificationTypeID with value "0". On success updateSettingCallback reloads
     * the whole feed, so the list matches the server afterwards.
     */
    public void disableNotifications(Feed feed) {
        currentCall = getApi().updateSetting(
                feed.NotificationTypeID,
                "0",
                getUserId(),
                getLanguage(),
                getCountry());
        enqueue(updateSettingCallback);
    }

    // delete feed item
    public void deleteFeed2(Feed feed) {
        // Only the item's ID is sent, and nothing here removes it from feeds. The callback
        // re-checks the empty state against the list as it stands when the response arrives.
        currentCall = getApi().deleteFeed(
                feed.ID,
                getUserId(),
                getLanguage(),
                getCountry());
        enqueue(deleteFeedCallback);
    }

    private final Callback<String> deleteFeedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Runs before the success check, so the empty view is re-evaluated even when the
            // delete failed.
            updateEmptyState();
            if (!response.e()) {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, triggers a full reload; other result codes are
        // ignored.
        switch (resultCode) {
            case RESULT_OK:
                loadFeed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen path is language/country/feed, with ?ref=push added when prefs report the app
        // was opened from a push, for example en/ae/feed?ref=push.
        trackScreen(getPrefs().getLanguage() + '/' + getPrefs().getCountry() + "/feed" +
                (getPrefs().isFromPush() ? "?ref=push" : ""));
        // feeds stays null until the first successful load, so only then does resume hit the
        // network. After that the cached list is redrawn with a new adapter that picks up the
        // current NotificationManagerCompat value.
        if (feeds == null) {
            loadFeed();
        } else {
            updateEmptyState();
            feedList.setAdapter(new FeedAdapter(feeds, NotificationManagerCompat.a(this).a()));
        }
    }
}
