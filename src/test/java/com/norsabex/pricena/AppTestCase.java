package com.norsabex.pricena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.activities.profile.MyProfileActivity_;
import com.norsabex.pricena.activities.profile.SignUpActivity_;
import com.norsabex.pricena.properties.AppSettings_;
import com.norsabex.pricena.stubserver.StubServer;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server), started once per
 * test JVM on a free port of 127.0.0.1; the app's apiBaseUrl setting points it there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test in the JVM.
     */
    protected static StubServer server;

    @Before
    public void pointTheAppAtTheServer() {
        if (server == null) {
            // Port 0 lets the server take a free port; baseUrl reports it.
            server = StubServer.start(0);
        }
        // Android starts the manifest's providers with the application; Robolectric leaves that to
        // the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // The URL is written before initApi so that the API client is built against the server.
        // This is done for each test because each test gets a new application.
        prefs().apiBaseUrl().put(server.baseUrl());
        PricenaApplication.getInstance().initApi();
    }

    /**
     * Calls still running belong to this test's screens: cancelled, so that their answers do not
     * reach the next test's application. A call whose answer was already being read still hands
     * its callback to the main looper: that is waited for, so the callback goes with this test's
     * looper instead of running in the next test.
     */
    @After
    public void cancelTheRunningCalls() throws InterruptedException {
        if (PricenaApplication.getRetrofit() != null) {
            OkHttpClient client = (OkHttpClient) PricenaApplication.getRetrofit().callFactory();
            client.dispatcher().cancelAll();
            // Waits 10 s at most; a cancelled call counts as running until its thread ends.
            long end = System.currentTimeMillis() + 10000;
            while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    protected static AppSettings_ prefs() {
        return PricenaApplication.getPreferences();
    }

    /** Runs the main looper (and so the API callbacks) until the condition holds, 40 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            // Runs what is posted to the main looper, such as the answers of API calls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A condition that throws or gives null counts as not yet met.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // Gives background threads time to go on.
                Thread.sleep(10);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending background work and its callbacks settle. */
    protected static void settle() {
        // Always 300 ms; it waits for no condition.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Clicks the item at the position of a list, laying it out first. */
    protected static void clickItem(RecyclerView list, int position) {
        // A fixed 1080×1920 layout, since nothing lays the list out in a test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling and then idling makes the holder for the position exist.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First start: the launcher loads the countries, the chooser picks one, home is shown. */
    protected static ActivityController<MainActivity_> startLauncherAndChoose(String countryCode) {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor("the country chooser", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView countries = chooser.getRecyclerView();
        // Stays -1 when the code is not in the list, and clickItem then fails with "no item at
        // -1". The last match wins.
        int position = -1;
        for (int i = 0; i < PreferencesManager.getCountriesList().length; i++) {
            if (PreferencesManager.getCountriesList()[i].countryCode.equals(countryCode)) {
                position = i;
            }
        }
        clickItem(countries, position);
        // The splash layout is hidden once home is shown.
        waitFor("the home screen", () -> controller.get().findViewById(R.id.splashLayout).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * Runs the services the app has started so far (Android runs them; Robolectric only records
     * them), e.g. the push token service that the Firebase stand-in starts with a new token.
     */
    protected static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of started services. Each one is created, given the intent with start
        // id 1, and destroyed.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            // Intents that match no declared service are skipped.
            if (info != null) {
                Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
            }
        }
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the app's API calls have been answered and their callbacks have run. */
    protected static void waitForApiCalls() {
        OkHttpClient client = (OkHttpClient) PricenaApplication.getRetrofit().callFactory();
        // Both conditions are needed: no call running and nothing left on the main looper, so the
        // callbacks have run too.
        waitFor("the server's answers", () -> client.dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Chooses an item of home's drawer, as a tap on it does. */
    protected static void openDrawerItem(MainActivity_ home, int itemId) {
        // Runs the item's action as the menu does on a tap, without the drawer being opened.
        home.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The next activity the given one started, checked to be of the expected class. */
    protected static Intent nextStartedActivity(Activity from, Class<? extends Activity> expected) {
        Intent intent = nextStartedActivity(from);
        // A missing intent compares against null and so fails with the expected class name.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the activity of the intent the app built up to resumed. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row at the position, the list laid out tall enough to hold every row. */
    protected static View listRow(RecyclerView list, int position) {
        // 20000 px tall so that every row is bound at once, as long as the rows fit in that
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    /** The text of the view with the id in each row of a list (null where a row has none). */
    protected static List<String> listTexts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = listRow(list, i).findViewById(id);
            out.add(text == null ? null : text.getText().toString());
        }
        return out;
    }

    /**
     * The undo rules of a swipe-to-remove list whose rows show `names`: row 2 swiped and undone in
     * time comes back and stays; rows 0 and 1 swiped one after the other are removed once their
     * undo time has run out (the caller checks what remains).
     */
    protected static void checkSwipeUndo(RecyclerView list, List<String> names) {
        swipeRow(list, 2);
        // The swiped row shows its undo layout instead of being removed at once.
        assertEquals(View.VISIBLE, listRow(list, 2).findViewById(R.id.swipeLayout).getVisibility());
        listRow(list, 2).findViewById(R.id.undo).performClick();
        // Advances the looper's clock 4 s, so the delayed work of the swipe runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The undone row is back in place: the names are unchanged.
        assertEquals(names, listTexts(list, R.id.name));
        // Rows 0 and 1 are both still listed during their undo time, so position 1 is still the
        // second name.
        swipeRow(list, 0);
        swipeRow(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Removing rows calls the server; its answers are waited for.
        waitForApiCalls();
    }

    /** Swipes the row at the position to the right with one finger and lets the swipe settle. */
    protected static void swipeRow(RecyclerView list, int position) {
        // The finger goes where the row is on the screen: the row is brought to the top of the
        // list as the window lays it out (laid out otherwise, a later layout pass of the window
        // could take the row away during the swipe).
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The middle of the row, but no lower than the middle of the list, so the finger lands
        // inside the list.
        float y = Math.min(item.getTop() + item.getHeight() / 2f, list.getHeight() / 2f);
        // The finger moves from 1/10 of the width to the full width in ten steps 10 ms apart.
        // Example: width 1080 goes 108, 216, … 1080 over 100 ms.
        float x = list.getWidth() / 10f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 9; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x * (i + 1), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x * 10, y, 0));
        // Gives the swipe's animation 500 ms of looper time to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The row of home's list that shows the first group of products (its products are in the
     * row's R.id.list, its "more" link is R.id.more).
     */
    protected static View firstProductGroupOnHome(MainActivity_ home) {
        RecyclerView list = home.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView products = listRow(list, i).findViewById(R.id.list);
            if (products != null && products.getAdapter() != null
                    && products.getAdapter().getClass().getSimpleName().equals("HorizontalProductListAdapter")) {
                return listRow(list, i);
            }
        }
        throw new AssertionError("no group of products on home");
    }

    /**
     * Logs the server's demo user in through the login choice screen of the intent (its "log in"
     * button and the login form); returns the login screen, finished.
     */
    protected static LoginActivity_ logInAsDemo(Intent loginSignUp) {
        LoginSignUpActivity_ choice = launch(LoginSignUpActivity_.class, loginSignUp);
        choice.findViewById(R.id.log_in).performClick();
        // The login screen is built from the intent the choice screen started.
        LoginActivity_ login = launch(LoginActivity_.class, nextStartedActivity(choice, LoginActivity_.class));
        ((TextView) login.findViewById(R.id.email)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.logIn).performClick();
        // The login screen finishes once the login went through.
        waitFor("the login", login::isFinishing);
        return login;
    }

    /**
     * Signs a fresh user up through the login choice screen of the intent (its "sign up" button
     * and the sign-up form) and confirms the welcome message; returns the user's e-mail. The
     * home and profile screens the app starts then are taken off the started list.
     */
    protected static String signUpFreshUser(Intent loginSignUp) {
        LoginSignUpActivity_ choice = launch(LoginSignUpActivity_.class, loginSignUp);
        choice.findViewById(R.id.sign_up).performClick();
        SignUpActivity_ signUp = launch(SignUpActivity_.class, nextStartedActivity(choice, SignUpActivity_.class));
        // nanoTime makes the e-mail new on every run, so the server always sees a fresh user.
        String email = "user-" + System.nanoTime() + "@example.com";
        ((TextView) signUp.findViewById(R.id.name)).setText("Test User");
        ((TextView) signUp.findViewById(R.id.email)).setText(email);
        ((TextView) signUp.findViewById(R.id.password)).setText("secret123");
        ((TextView) signUp.findViewById(R.id.repeatPassword)).setText("secret123");
        // The earlier dialog is kept so that the wait below only ends on a new one.
        Dialog before = latestDialog();
        signUp.findViewById(R.id.signUp).performClick();
        waitFor("the welcome message", () -> latestDialog() != before && latestDialog() instanceof MaterialDialog
                && latestDialog().isShowing());
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the app then shows the profile over a new home
        nextStartedActivity(signUp, MyProfileActivity_.class);
        nextStartedActivity(signUp, MainActivity_.class);
        return email;
    }
}
