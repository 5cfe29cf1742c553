package com.norsabex.pricena;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.properties.AppSettings_;
import com.norsabex.pricena.stubserver.StubServer;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server), started once per
 * test JVM on a free port of 127.0.0.1; the app's apiBaseUrl setting points it there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @Before
    public void pointTheAppAtTheServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Android starts the manifest's providers with the application; Robolectric leaves that to
        // the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        prefs().apiBaseUrl().put(server.baseUrl());
        PricenaApplication.getInstance().initApi();
    }

    protected static AppSettings_ prefs() {
        return PricenaApplication.getPreferences();
    }

    /** Runs the main looper (and so the API callbacks) until the condition holds, 20 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending background work and its callbacks settle. */
    protected static void settle() {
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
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
        int position = -1;
        for (int i = 0; i < PreferencesManager.getCountriesList().length; i++) {
            if (PreferencesManager.getCountriesList()[i].countryCode.equals(countryCode)) {
                position = i;
            }
        }
        clickItem(countries, position);
        waitFor("the home screen", () -> controller.get().findViewById(R.id.splashLayout).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * Runs the services the app has started so far (Android runs them; Robolectric only records
     * them), e.g. the push token service that the Firebase stand-in starts with a new token.
     */
    protected static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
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
}
