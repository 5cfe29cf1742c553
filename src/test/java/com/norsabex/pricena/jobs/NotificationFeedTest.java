/*
 * Runs the app under Robolectric through its notification feed in three tests. The first seeds the
 * server with a price alert and a favourite for a random device id, then follows the feed through
 * token registration, the drawer and launcher badge, the feed rows, their menus and the feed
 * settings. The second covers the path with notifications turned off, and the third sends every
 * push type through the messaging service. receivePush and route turn raw push data into the
 * launcher's next started screen, and lastBadge reads back the launcher count. Shared state lives
 * in the preferences reached through prefs() and on the server reached through the API, so each
 * waitFor polls until an asynchronous step has landed before the next assertion reads it.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BarcodeScanActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.MyFeedActivity_;
import com.norsabex.pricena.activities.OffersActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.SettingsActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.activities.StoresActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.api.entities.PushMessage;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.push.PushMessagingService;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;

/**
 * The notification feed (from the drawer), its settings, the push token and push
 * messages, the launcher badge.
 */
public class NotificationFeedTest extends AppTestCase {

    /**
     * The broadcast action that the registered launcher receiver filters for; lastBadge also
     * matches on it to read back the count the app last sent.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Seeds the server directly through the API, so the feed holds at least an alert row and an
     * offer row before the app even starts.
     */
    @Test
    public void feedFromTheDrawerIsReadDeletedTunedAndOpensItsItems() throws Exception {
        // The same application object serves the package-manager shadow here and the broadcast
        // list that lastBadge reads.
        Context app = RuntimeEnvironment.getApplication();
        // a launcher that shows badges, as ShortcutBadger looks for one
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // The receiver has to be known to the package manager before an intent filter can be
        // attached to it on the next line.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badges, new IntentFilter(BADGE_ACTION));

        // from an earlier visit the server holds a reached price alert of this device and a
        // favourite whose stores have offers
        String device = UUID.randomUUID().toString();
        // The UDID must be stored before the subscribe and addFavorite calls, because the app
        // later asks for the feed of the device it reads from these preferences.
        prefs().udid().put(device);
        // Product 101 is the one the feed's "Now 2370" row must later open, which links this
        // seeded alert to the click assertions further down.
        assertTrue(PricenaApplication.getApi().subscribe("101", "feed@example.com", 3000, 2370, 1, "", device, null, "earlier").execute().isSuccessful());
        assertTrue(PricenaApplication.getApi().addFavorite("101", device, null, "earlier").execute().isSuccessful());

        // the token service keeps the push token; the start registers it with the server, then
        // puts the unread count on the drawer and the launcher badge
        runStartedServices();
        // A non-empty token shows that runStartedServices already ran the token service before the
        // launcher is started.
        assertFalse(prefs().gcmPushToken().get().isEmpty());
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // gcmId is only filled once the server has accepted the token, so the unread count cannot
        // be fetched before this point.
        waitFor("the push registration", () -> !prefs().gcmId().get().isEmpty());
        // More than one unread item is expected because both the seeded alert and the favourite's
        // store offers reach the feed.
        waitFor("the unread count", () -> prefs().feedCount().get() > 1);
        int unread = prefs().feedCount().get();
        // The badge must show the same number as the stored count, for example 5 unread gives a
        // last badge broadcast of 5.
        assertEquals(unread, lastBadge(app));
        // Kept so the server's feed can be fetched directly later with the same timestamp the app
        // uses.
        String ts = home.getEncryptedTimestamp();

        NavigationView drawer = home.findViewById(R.id.navigationView);
        // The drawer's feed item carries an action view whose badge text must match the unread
        // count as a string.
        assertEquals(String.valueOf(unread), ((TextView) drawer.getMenu().findItem(R.id.feed).getActionView().findViewById(R.id.badge)).getText().toString());
        // performIdentifierAction runs the menu's handler as if the item were tapped; the started
        // intent is captured below, not launched.
        drawer.getMenu().performIdentifierAction(R.id.feed, 0);
        Intent feedIntent = nextStartedActivity(home);
        assertEquals(MyFeedActivity_.class.getName(), feedIntent.getComponent().getClassName());
        // setup() creates, starts and resumes the feed screen, which is what triggers its load and
        // its mark-as-read.
        ActivityController<MyFeedActivity_> feedController = Robolectric.buildActivity(MyFeedActivity_.class, feedIntent).setup();
        MyFeedActivity_ feed = feedController.get();
        RecyclerView list = feed.findViewById(R.id.list);
        // The adapter stays null until the feed has loaded, so that check has to come first or
        // getItemCount would fail.
        waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == unread);
        // opening the feed marks it read: count and badge go to zero
        waitFor("the feed marked read", () -> prefs().feedCount().get() == 0);
        // The read state is also pushed to the launcher, so the last badge broadcast drops to 0.
        assertEquals(0, lastBadge(app));

        // the reached alert opens its product
        int alert = rowWithMessage(list, "Now 2370");
        clickItem(list, alert);
        Intent product = nextStartedActivity(feed);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        // The default 0 makes a missing "pid" extra fail the comparison instead of passing
        // unnoticed.
        assertEquals(101L, product.getLongExtra("pid", 0));
        // a store offer opens the search of that offer
        int offer = rowWithMessage(list, "Free laptop bag");
        clickItem(list, offer);
        Intent search = nextStartedActivity(feed);
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        // The offer id "502" ties this row to the same offer that the offers list and push type 5
        // use.
        assertEquals("502", ((SearchParams) search.getSerializableExtra("searchParams")).offer);

        // delete the alert's row
        chooseFromRowMenu(list, alert, 0);
        // The row leaves the adapter at once, before any server reply.
        assertEquals(unread - 1, list.getAdapter().getItemCount());
        // settle lets the delete request reach the server before the feed is fetched again
        // directly.
        settle();
        // The server's own feed, read with this device's credentials, must no longer contain the
        // deleted alert.
        assertFalse(PricenaApplication.getApi().getFeed(device, prefs().token().get(), ts).execute().body().contains("Now 2370"));

        // turn off notifications like a store offer: all store offers leave the feed
        chooseFromRowMenu(list, rowWithMessage(list, "Free laptop bag"), 1);
        // Both conditions are needed: the count must fall below unread minus one, showing that
        // more than one offer row went, and no row may start with the offer text.
        waitFor("the feed without store offers", () -> list.getAdapter().getItemCount() < unread - 1 && rowWithMessage(list, "Free laptop bag") < 0);
        // Kept as the baseline that turning offers back on must exceed.
        int withoutOffers = list.getAdapter().getItemCount();

        // settings: the store offers switch is off; turning it on brings them back
        shadowOf(feed).clickMenuItem(R.id.action_feed_settings);
        Intent settingsIntent = nextStartedActivity(feed);
        assertEquals(SettingsActivity_.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, settingsIntent).setup().get();
        RecyclerView settingsList = settings.findViewById(R.id.list);
        // Four rows appear with push on; the push-off test sees a fifth, the push switch, at the
        // end.
        waitFor("the feed settings", () -> settingsList.getAdapter() != null && settingsList.getAdapter().getItemCount() == 4);
        // Position 2 is the store-offers row, which its title on the next line confirms.
        SwitchCompat storeOffers = layout(settingsList, 2).findViewById(R.id.switcher);
        assertEquals("Store offers", ((TextView) layout(settingsList, 2).findViewById(R.id.title)).getText().toString());
        // Off, because "turn off similar" on the offer row changed this setting.
        assertFalse(storeOffers.isChecked());
        storeOffers.performClick();
        settle();
        // Going back must set RESULT_OK, which is the signal the feed uses to reload.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not pass results between separately built activities, so the settings
        // result is handed to the feed by hand.
        shadowOf(feed).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        waitFor("the store offers back", () -> list.getAdapter().getItemCount() > withoutOffers && rowWithMessage(list, "Free laptop bag") >= 0);
    }

    @Test
    public void withPushOffTheFeedAndItsSettingsLeadToTheNotificationSettings() throws Exception {
        // The token service runs before the launcher so that push registration has a token to
        // send.
        runStartedServices();
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        waitFor("the push registration", () -> !prefs().gcmId().get().isEmpty());
        // The pause/resume cycle is what lets pushesEnabled turn on here, once registration is
        // done.
        home.pause().resume();
        waitFor("push on", () -> prefs().pushesEnabled().get());

        // the user turns the app's notifications off; back in the app, the server is told
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The system-level switch is turned off through the shadow; the app only notices at its
        // next resume.
        shadowOf(manager).setNotificationsEnabled(false);
        home.pause().resume();
        waitFor("push off", () -> !prefs().pushesEnabled().get());

        // the feed starts with a row that opens the notification settings
        ((NavigationView) home.get().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.feed, 0);
        MyFeedActivity_ feed = Robolectric.buildActivity(MyFeedActivity_.class, nextStartedActivity(home.get())).setup().get();
        RecyclerView list = feed.findViewById(R.id.list);
        // With push off, the feed holds just one row, which links to the system settings.
        waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        clickItem(list, 0);
        assertNotificationSettings(nextStartedActivity(feed));

        // so does the settings' push switch, the last row
        shadowOf(feed).clickMenuItem(R.id.action_feed_settings);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, nextStartedActivity(feed)).setup().get();
        RecyclerView settingsList = settings.findViewById(R.id.list);
        // Five rows now; the push switch at position 4 is the extra one.
        waitFor("the feed settings", () -> settingsList.getAdapter() != null && settingsList.getAdapter().getItemCount() == 5);
        View push = layout(settingsList, 4);
        assertEquals(settings.getString(R.string.push_notifications), ((TextView) push.findViewById(R.id.title)).getText().toString());
        SwitchCompat pushSwitch = push.findViewById(R.id.switcher);
        assertFalse(pushSwitch.isChecked());
        // Clicking the unchecked push switch opens the system notification settings rather than
        // turning push on inside the app.
        pushSwitch.performClick();
        assertNotificationSettings(nextStartedActivity(settings));
    }

    /**
     * Each push is tapped and the resulting launcher start is checked against the screen that the
     * "t" value selects.
     */
    @Test
    public void pushMessagesRouteByType() throws Exception {
        startLauncherAndChoose("ae");

        // a push shows a notification with its badge; tapping it starts the launcher with "push"
        Intent tap = receivePush("t", "4", "p", "101", "s", "nova-x1-128gb-black", "pt", "Price drop", "body", "Nova X1 is cheaper", "badge", "3");
        assertEquals(3, (int) prefs().feedCount().get());
        assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getAction());
        // The tap only starts the launcher with action "push"; route then shows that the launcher
        // forwards it to the product page.
        Intent started = route(tap);
        assertEquals(ProductDetailsActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(101L, started.getLongExtra("pid", 0));
        assertEquals("nova-x1-128gb-black", started.getStringExtra("slug"));

        // Type 1 carries both a category ("c") and a keyword ("k"), and both reach the search
        // parameters.
        SearchParams search = searchOf(route(receivePush("t", "1", "c", "111", "k", "nova")));
        assertEquals("111", search.selectedCatid);
        assertEquals("nova", search.keyword);
        search = searchOf(route(receivePush("t", "2", "k", "nova")));
        assertEquals("nova", search.keyword);
        search = searchOf(route(receivePush("t", "3", "c", "111")));
        assertEquals("111", search.selectedCatid);
        // Type 5 takes its search parameters as JSON in "params"; the offer id lands in
        // SearchParams.offer.
        search = searchOf(route(receivePush("t", "5", "params", "{\"offer\":\"502\",\"searchTitle\":\"Free laptop bag\"}")));
        assertEquals("502", search.offer);
        assertEquals(StoresActivity_.class.getName(), route(receivePush("t", "7")).getComponent().getClassName());
        // Type 8 also reads "params" JSON, here taking the store id passed on as "storeId".
        Intent store = route(receivePush("t", "8", "params", "{\"stores\":\"2\"}"));
        assertEquals(StoreReviewActivity_.class.getName(), store.getComponent().getClassName());
        assertEquals("2", store.getStringExtra("storeId"));
        assertEquals(OffersActivity_.class.getName(), route(receivePush("t", "9")).getComponent().getClassName());
        assertEquals(MyFeedActivity_.class.getName(), route(receivePush("t", "10")).getComponent().getClassName());
        // favourites, history and alerts ask a signed-out user to sign in first
        int[] codes = {2, 1, 3};
        for (int t = 11; t <= 13; t++) {
            Intent login = route(receivePush("t", String.valueOf(t)));
            assertEquals(LoginSignUpActivity_.class.getName(), login.getComponent().getClassName());
            assertEquals(codes[t - 11], login.getIntExtra("startActivityCode", 0));
        }
        // Type 15 opens the store page of the app's own package through a market: URI.
        Intent rate = route(receivePush("t", "15"));
        assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()), rate.getData());
        assertEquals(BarcodeScanActivity_.class.getName(), route(receivePush("t", "17")).getComponent().getClassName());

        // a push without a type shows home
        ActivityController<MainActivity_> unknown = Robolectric.buildActivity(MainActivity_.class, receivePush("k", "nova")).setup();
        waitFor("home", () -> ((RecyclerView) unknown.get().findViewById(R.id.list)).getAdapter() != null);
        assertEquals(null, nextStartedActivity(unknown.get()));
        // openingPush stays false when no push route was taken, the opposite of what route
        // asserts.
        assertFalse(prefs().openingPush().get());
        // another country switches the app to it first
        route(receivePush("t", "7", "cc", "sa"));
        assertEquals("sa", prefs().countryCode().get());
    }

    /** Hands a push with these data pairs to the app's messaging service, then taps its notification. */
    private static Intent receivePush(String... data) throws Exception {
        // FirebaseMessagingService handles intents with this action as incoming messages, with the
        // extras as the message data.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // startCommand hands the message intent to the service as a started command.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification is the one just posted; cancelAll afterwards leaves the list
        // empty for the next call.
        Notification notification = shown.get(shown.size() - 1);
        manager.cancelAll();
        // Sending the content intent and idling the main looper records the started activity in
        // the shadow application.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap is read
        // exactly once.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Every tapped push must carry its parsed content under "pushContent"; route's failure
        // message prints it.
        assertNotNull(((PushMessage) tap.getSerializableExtra("pushContent")));
        return tap;
    }

    /** Starts the launcher with the tapped push and returns the screen it goes to. */
    private static Intent route(Intent tap) {
        // Building the launcher with the tap intent is what runs its push routing; idling lets any
        // posted start happen.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStartedActivity(main);
        assertNotNull("nothing started for " + tap.getSerializableExtra("pushContent"), next);
        // Routing a push sets openingPush, which the untyped-push case shows stays false
        // otherwise.
        assertTrue(prefs().openingPush().get());
        return next;
    }

    /**
     * Both the action and the package extra are checked, since the settings screen is opened for
     * this app's package.
     */
    private static void assertNotificationSettings(Intent intent) {
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Fails unless the intent targets the search screen, then hands back its parameters.
     */
    private static SearchParams searchOf(Intent intent) {
        assertEquals(SearchActivity_.class.getName(), intent.getComponent().getClassName());
        return (SearchParams) intent.getSerializableExtra("searchParams");
    }

    /**
     * Scans from the newest broadcast back and returns the first badge count found, for example 0
     * when a later badge broadcast of 0 follows one of 4; -1 means no badge was sent or the extra
     * is missing.
     */
    private static int lastBadge(Context app) {
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 and scrolls to the position, so that
     * a view holder exists for it; an unbound position would make the last line throw
     * NullPointerException.
     */
    private static View layout(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lays out every row in turn and returns the first position whose text3 starts with the given
     * text, or -1; rows without text3 are skipped.
     */
    private static int rowWithMessage(RecyclerView list, String start) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = layout(list, i);
            TextView message = row.findViewById(R.id.text3);
            if (message != null && message.getText().toString().startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens a row's menu and picks an entry (0 delete, 1 turn off similar ones). */
    private static void chooseFromRowMenu(RecyclerView list, int position, int entry) {
        // The menu icon opens a popup, which Robolectric records as the latest popup window after
        // idling.
        layout(list, position).findViewById(R.id.menuIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        // performItemClick needs the entry's view, so the adapter builds one; the id comes from
        // the same adapter.
        items.performItemClick(items.getAdapter().getView(entry, null, items), entry, items.getAdapter().getItemId(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search through the view tree; it returns the first ListView found, or null if
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
