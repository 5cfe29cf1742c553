/*
 * Robolectric tests that drive MainActivity_ through its start paths, reading results back from
 * prefs(), PreferencesManager and the views. They cover the first start (splash, a country chooser
 * that can't be skipped, then the token, config and data chain ending in categories in both
 * languages, then the tutorial), a cached second start and its refresh once the stored sync time
 * is over twelve hours old, the drawer's country and language switches, and AppUpdater's version
 * check with its two-week snooze. Work that finishes asynchronously is polled with waitFor or run
 * out with settle. The helpers at the end check one version, swipe the pager, and collect row
 * texts from a laid-out RecyclerView.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.utils.AppUpdater;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.SwipeOutViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * First start (splash, country chooser, token/config/data chain), the cached start and
 * its 12-hour refresh, the drawer's country and language switches, the tutorial, the update check.
 */
public class FirstStartTest extends AppTestCase {

    /**
     * One hour in milliseconds, 3,600,000; the long literal keeps products such as 14 * 24 * HOUR
     * = 1,209,600,000 in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void firstStartChoosesACountryRunsTheChainAndShowsTheTutorialWhichSwipesOut() throws Exception {
        runStartedServices(); // the push token service keeps the token Firebase made at start
        MainActivity_ home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Right after setup, before any country exists, the splash covers the screen; the home
        // screen is recognised later by this view turning GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.splashLayout).getVisibility());
        waitFor("the country chooser", () -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing());
        MaterialDialog chooser = (MaterialDialog) latestDialog();
        assertFalse("no country yet: the choice can't be skipped", shadowOf(chooser).isCancelable());
        RecyclerView countries = chooser.getRecyclerView();
        assertEquals(Arrays.asList("United Arab Emirates", "Saudi Arabia"), texts(countries, R.id.title));

        // Rows are listed as United Arab Emirates then Saudi Arabia, so position 1 stores the
        // country code "sa".
        clickItem(countries, 1);
        waitFor("the home screen", () -> home.findViewById(R.id.splashLayout).getVisibility() == View.GONE);
        assertEquals("sa", prefs().countryCode().get());
        // A non-empty stored token shows the chain's token step finished before the config with
        // its currency was read.
        assertFalse(prefs().token().get().isEmpty());
        assertEquals("SAR", PreferencesManager.getCurrentCountryConfigs().currency);
        // the chain ends with the categories in both languages
        waitFor("the categories in both languages", () -> PreferencesManager.getCategoriesAr() != null && PreferencesManager.getCategories() != null);
        // Index 0 of both arrays is the same category, once in English and once in Arabic.
        assertEquals("Electronics", PreferencesManager.getCategories()[0].name);
        assertEquals("إلكترونيات", PreferencesManager.getCategoriesAr()[0].name);

        // first run: the tutorial, five pages, swiped out leftwards from the last one
        View tutorial = home.findViewById(R.id.tutorialLayout);
        SwipeOutViewPager pager = home.findViewById(R.id.tutorialImagesPager);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
        swipeLeft(pager); // not on the last page: only pages
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // Jumps to index 4, the last of the five pages, without animation, so the next swipe
        // starts from the last page.
        pager.setCurrentItem(4, false);
        swipeLeft(pager);
        assertEquals(View.GONE, tutorial.getVisibility());

        // the drawer opens it again; its close button closes it
        home.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.tutorial, 0);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // The close button inside the tutorial hides it without a swipe.
        home.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    @Test
    public void aSecondStartShowsTheCacheAndRefreshesItOnlyAfterTwelveHours() throws Exception {
        runStartedServices();
        // The first run stores the country and token, and the test waits until the whole chain has
        // filled the caches.
        ActivityController<MainActivity_> first = startLauncherAndChoose("ae");
        waitFor("the whole chain", () -> PreferencesManager.getCategoriesAr() != null && PreferencesManager.getCategories() != null);
        // Destroying the first activity makes the next build a fresh start that sees only the
        // stored state.
        first.pause().stop().destroy();
        // The token and the count of shown dialogs are saved so the cached start can be checked
        // for no new token and no new chooser or dialog.
        String token = prefs().token().get();
        int dialogs = ShadowDialog.getShownDialogs().size();

        // 11 h 59 min later: straight home from the cache, no splash, no tutorial, no new request
        long synced = System.currentTimeMillis() - 12 * HOUR + 60000;
        prefs().slidersSyncMillis().put(synced);
        ActivityController<MainActivity_> second = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ home = second.get();
        assertEquals(View.GONE, home.findViewById(R.id.splashLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tutorialLayout).getVisibility());
        assertTrue(groupNames(home).contains("Smartphones"));
        assertEquals("a refresh would have emptied the cache first", 3, PreferencesManager.getSliders().size());
        // After pending work has run, an unchanged sync time shows that no refresh was stored.
        settle();
        assertEquals(synced, (long) prefs().slidersSyncMillis().get());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        second.pause().stop().destroy();

        // 12 h 1 min later: the home data is fetched again (same token), and shown
        synced = System.currentTimeMillis() - 12 * HOUR - 60000;
        prefs().slidersSyncMillis().put(synced);
        // Emptying the stored sliders means the three sliders checked below can only come from a
        // new fetch, not from the cache.
        prefs().sliders().put("[]");
        MainActivity_ third = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // synced is reassigned above, so the lambda needs this effectively final copy.
        final long before = synced;
        waitFor("the refreshed home data", () -> prefs().slidersSyncMillis().get() > before);
        assertEquals(3, PreferencesManager.getSliders().size());
        // The refresh reuses the stored token; only a country switch is expected to change it.
        assertEquals(token, prefs().token().get());
        assertTrue(groupNames(third).contains("Smartphones"));
    }

    @Test
    public void theDrawersCountrySwitchTakesANewTokenClearsTheCachesAndShowsTheNewCountry() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // A sync time above zero means the ae home data has been stored.
        waitFor("the ae home data", () -> prefs().slidersSyncMillis().get() > 0);
        String aeToken = prefs().token().get();
        // The ae sync time, token and first banner are saved so that each can be shown to change
        // after the switch.
        long aeSynced = prefs().slidersSyncMillis().get();
        String aeBanner = PreferencesManager.getSliders().get(0).getImageUrl();

        home.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.country, 0);
        MaterialDialog chooser = (MaterialDialog) latestDialog();
        assertTrue(chooser.isShowing());
        assertTrue("a country is stored: the chooser may be left", shadowOf(chooser).isCancelable());
        RecyclerView countries = chooser.getRecyclerView();
        // Laying out the list binds its rows, so view holders exist for positions 0 and 1.
        layout(countries);
        // The checkmark marks the stored country, ae in row 0; row 1 stays INVISIBLE, not GONE, so
        // it keeps its space.
        assertEquals(View.VISIBLE, countries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkmark).getVisibility());
        assertEquals(View.INVISIBLE, countries.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkmark).getVisibility());

        // Clicking row 1 picks Saudi Arabia; the checks below run before any new response, proving
        // the store and clear happen at once.
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        // at once: the country is stored, the caches are empty, and the banner names the country
        assertEquals("sa", prefs().countryCode().get());
        assertEquals(0, PreferencesManager.getSliders().size());
        assertEquals(0, PreferencesManager.getProductGroups().size());
        assertEquals(0, PreferencesManager.getCoupons().size());
        // A null answer from getStores(false) means the store cache has been cleared rather than
        // replaced with an empty list.
        assertNull(PreferencesManager.getStores(false));
        assertEquals("Pricena Saudi Arabia", home.<TextView>findViewById(R.id.alertText).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nowBrowsing).getVisibility());

        // The sync time passing the ae one marks the end of the new country's fetch.
        waitFor("the sa home", () -> prefs().slidersSyncMillis().get() > aeSynced);
        // A country switch must take a new token, unlike the twelve-hour refresh.
        assertNotEquals(aeToken, prefs().token().get());
        assertNotEquals(aeBanner, PreferencesManager.getSliders().get(0).getImageUrl());
        assertTrue(PreferencesManager.getSliders().get(0).getImageUrl().endsWith("/banner-orbis-p5.png"));
        List<String> prices = texts(home.findViewById(R.id.list), R.id.price);
        // allEndWith is false for an empty list, so a home list with no prices fails here too.
        assertTrue(prices.toString(), allEndWith(prices, " SAR"));
    }

    @Test
    public void theDrawersLanguageSwitchRestartsInArabicRightToLeftWithTheServersArabicData() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // Waiting for the stores means the home data has finished loading before the language is
        // switched.
        waitFor("the home data", () -> PreferencesManager.getStores(false) != null);
        home.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.language, 0);
        MaterialDialog languages = (MaterialDialog) latestDialog();
        RecyclerView rows = languages.getRecyclerView();
        assertEquals(Arrays.asList("English", "Arabic"), texts(rows, R.id.title));

        clickItem(rows, 0); // the language in use: nothing happens
        assertFalse(home.isFinishing());
        clickItem(rows, 1);
        // Picking Arabic stores "ar" and finishes this activity at once.
        assertEquals("ar", prefs().appLocale().get());
        assertTrue(home.isFinishing());
        // The restart is the next activity this one started; building it from that intent stands
        // in for the relaunch.
        Intent restart = nextStartedActivity(home);
        assertEquals(MainActivity_.class.getName(), restart.getComponent().getClassName());

        MainActivity_ arabic = Robolectric.buildActivity(MainActivity_.class, restart).setup().get();
        // The decor view's layout direction and the resources' locale show the Arabic locale was
        // applied during startup.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertEquals("ar", arabic.getResources().getConfiguration().getLocales().get(0).getLanguage());
        waitFor("the Arabic home data", () -> groupNames(arabic).contains("الهواتف الذكية"));
        // The currency now comes from the Arabic data, not from the English data loaded before.
        assertEquals("درهم", PricenaApplication.getCurrency());

        // the tutorial's dots run right to left: page 0 lights the last dot, page 4 the first
        arabic.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.tutorial, 0);
        SwipeOutViewPager pager = arabic.findViewById(R.id.tutorialImagesPager);
        LinearLayout dots = arabic.findViewById(R.id.tutorialsDotsLayout);
        // Dot index is 4 - page: page 0 lights child 4, page 1 child 3, page 4 child 0; the
        // drawable is matched by the resource it came from.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            assertEquals("page " + page, R.drawable.dot_selected, shadowOf(((ImageView) dots.getChildAt(4 - page)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theUpdateCheckComparesVersionsOffersOrForcesTheUpdateAndSnoozesForTwoWeeks() {
        // The finally block puts the server back on 4.3.1, the app's own version, so later tests
        // see no update.
        try {
            // the app's AppUpdater against what the server reports (the app is 4.3.1)
            assertNull(check("4.3.1", false));
            // Shorter or lower versions give no update: 4.3 against 4.3.1, and 3.99, whose first
            // part 3 is below 4.
            assertNull(check("4.3", false));
            assertNull(check("4.2.9", false));
            assertNull(check("3.99", false));
            // Parts compare as numbers, so 4.15 is newer (15 > 3), though as text "4.15" sorts
            // before "4.3.1".
            assertEquals("4.15 optional", check("4.15", false));
            assertEquals("4.3.1.1 optional", check("4.3.1.1", false));
            assertEquals("5.0 forced", check("5.0", true));

            // the launcher shows an optional update with "Not now", which snoozes that version
            server.setAndroidVersion("4.15", false);
            ActivityController<MainActivity_> launcher = Robolectric.buildActivity(MainActivity_.class).setup();
            // The launcher runs the check itself; the dialog appears once the server's answer
            // arrives.
            AlertDialog dialog = waitForUpdateDialog();
            assertEquals("Version 4.15 is available. Update now to get the latest features.",
                    dialog.<TextView>findViewById(android.R.id.message).getText().toString());
            // The update dialog can't be dismissed by back or outside taps; only its buttons close
            // it.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            // The negative button is "Not now", which snoozes 4.15.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            launcher.pause().stop().destroy();
            assertNull("snoozed", check("4.15", false));
            // The snooze is stored per version, so 4.16 is not covered by the 4.15 entry.
            assertEquals("a newer version asks again", "4.16 optional", check("4.16", false));
            // now - 1,209,600,000 + 60,000 ms dates the snooze 13 days 23 h 59 min back, still
            // inside two weeks.
            snoozedAt("4.15", System.currentTimeMillis() - 14 * 24 * HOUR + 60000);
            assertNull("13 days 23 h 59 min later", check("4.15", false));
            // One minute past two weeks, the snooze has expired and the optional update is offered
            // again.
            snoozedAt("4.15", System.currentTimeMillis() - 14 * 24 * HOUR - 60000);
            assertEquals("14 days later", "4.15 optional", check("4.15", false));

            // a forced update has only "Update", which opens the store listing
            server.setAndroidVersion("4.4", true);
            MainActivity_ forced = Robolectric.buildActivity(MainActivity_.class).setup().get();
            dialog = waitForUpdateDialog();
            // With a forced update the negative button is GONE, leaving only "Update".
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // The positive button opens the app's market listing by package id.
            assertEquals("market://details?id=com.norsabex.pricena", nextStartedActivity(forced).getData().toString());
        } finally {
            server.setAndroidVersion("4.3.1", false);
        }
    }

    // ------------------------------------------------------------------ helpers of this job

    /** Runs the app's AppUpdater on the server's answer for this version: "V optional|forced", or null. */
    private static String check(String version, boolean forced) {
        // Points the server at this version before the request, so the answer reports it.
        server.setAndroidVersion(version, forced);
        // A one-element array lets the lambda store a value, since captured locals must be
        // effectively final; it stays null when the listener is never called.
        final String[] seen = {null};
        AppUpdater updater = new AppUpdater((newVersion, forcedUpdate) -> seen[0] = newVersion + (forcedUpdate ? " forced" : " optional"));
        // what checkVersion() enqueues, run at once: an answer without an update gives no sign
        Call<String> call = PricenaApplication.getApi().getVersion();
        try {
            // execute() runs the request on this thread, so the listener has fired, or not, before
            // seen[0] is returned.
            updater.onResponse(call, call.execute());
        } catch (IOException e) {
            // A failed request becomes an AssertionError, failing the test without a checked
            // exception in callers.
            throw new AssertionError(e);
        }
        return seen[0];
    }

    /**
     * Writes a snooze time straight into the "AppUpdater" preferences, under the key built from
     * the version, to date a snooze without waiting; commit() writes it synchronously so the next
     * check reads it.
     */
    private static void snoozedAt(String version, long millis) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppUpdater", Context.MODE_PRIVATE).edit()
                .putLong("update_snooozed_" + version, millis).commit();
    }

    /**
     * Polls until some AlertDialog is showing, then returns the latest one.
     */
    private static AlertDialog waitForUpdateDialog() {
        waitFor("the update dialog", () -> updateDialog() != null);
        return updateDialog();
    }

    /**
     * Walks every shown dialog and keeps the last AlertDialog that is still showing, so dismissed
     * earlier ones are skipped; null when none is showing.
     */
    private static AlertDialog updateDialog() {
        AlertDialog latest = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                latest = (AlertDialog) d;
            }
        }
        return latest;
    }

    /**
     * Down at x=800, move to 500, up at 200, all at y=500 within 100 ms: a 600-px leftward fling
     * on one gesture sharing the down time t.
     */
    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 500, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 500, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 500, 0));
    }

    /**
     * An empty list while the adapter is unset lets waitFor lambdas poll before the home data
     * arrives.
     */
    private static List<String> groupNames(MainActivity_ home) {
        List<String> names = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.list);
        if (list.getAdapter() == null) {
            return names;
        }
        names.addAll(texts(list, R.id.title));
        return names;
    }

    /**
     * True only when the list is non-empty and every text ends with the suffix.
     */
    private static boolean allEndWith(List<String> texts, String end) {
        for (String t : texts) {
            if (!t.endsWith(end)) {
                return false;
            }
        }
        return !texts.isEmpty();
    }

    /**
     * Measures exactly 1080 x 20000 px and lays out at that size, so rows that fit in that height
     * are bound and can be found without scrolling.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The texts of the views with this id in a list's rows (and their nested lists), top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        // Rows must be laid out first, or the list has no child views to walk.
        layout(list);
        List<String> out = new ArrayList<>();
        collect(list, id, out);
        return out;
    }

    /**
     * Depth-first, parent before children in child order, so texts come top to bottom and nested
     * lists are included; only a view's own visibility is checked, not its parents'.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }
}
