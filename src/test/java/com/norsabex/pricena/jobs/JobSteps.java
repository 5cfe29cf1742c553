package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the account, barcode, image search and reviews job tests. */
abstract class JobSteps extends AppTestCase {

    /** Taps an item of the home screen's drawer. */
    static void drawer(MainActivity_ main, int itemId) {
        // This runs the item's action directly, without opening the drawer.
        navigation(main).getMenu().performIdentifierAction(itemId, 0);
    }

    static NavigationView navigation(MainActivity_ main) {
        return main.findViewById(R.id.navigationView);
    }

    /** Starts a screen from the intent the app built, and lets its first calls answer. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen most recently started from an activity, which must be of the expected class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = nextStartedActivity(from);
        assertNotNull("nothing started from " + from, intent);
        // An implicit intent has no component, so this line throws NullPointerException instead of
        // failing the assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The field is static and kept between calls, so each call waits for a different dialog. It
     * starts null, so the first call accepts any MaterialDialog that is showing.
     */
    private static Dialog lastDialog;

    /** Waits for a dialog newer than the one the previous call returned. */
    static MaterialDialog waitForDialog(String what) {
        waitFor(what, () -> latestDialog() != lastDialog && latestDialog() instanceof MaterialDialog && latestDialog().isShowing());
        lastDialog = latestDialog();
        return (MaterialDialog) lastDialog;
    }

    static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /** The row at a position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only takes effect on the next layout. The second pass lays the list out
        // again so the row at the position gets bound.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.scrollToPosition(position);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The result is null when no holder is bound at that position, for example before the data
        // arrives. Callers poll until it is not null.
        return holder == null ? null : holder.itemView;
    }

    /** The horizontal list inside a row of a list. */
    static RecyclerView innerList(RecyclerView list, int position) {
        View row = row(list, position);
        return row == null ? null : row.findViewById(R.id.list);
    }

    /** Lets e-mail intents resolve, as on a device with a mail app. */
    static void installMailApp() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // An intent filter can only be added to an activity the package manager already knows, so
        // the activity is registered first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mail);
    }

    /** A GET on the replacement server, e.g. its outbox "_mail" or an image under "img/". */
    static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    static String fetchText(String path) throws Exception {
        // The response body is decoded as UTF-8.
        return new String(fetch(path), StandardCharsets.UTF_8);
    }
}
