/*
 * Covers price alerts, which a signed-in user sets from a product page and manages in the alerts
 * list. The tests sign up a fresh user through the login gate, then open products from home's
 * first product group, fill in and save the alert form, and pass its result back to the calling
 * screen by hand. The list is checked for its rows and layout, editing, opening the product,
 * clearing all, swipe with undo, rejected thresholds and the dialog asking for notifications. The
 * home field is shared by the helpers, so every test must set it before calling openProduct or
 * openAlerts.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.NotifyMeActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Price alerts, set from the product page and kept in the alerts list. */
public class PriceAlertsTest extends AppTestCase {

    /**
     * Set at the start of each test; openProduct and openAlerts start their screens from it.
     */
    private MainActivity_ home;

    @Test
    public void anAlertSetOnTheProductPageIsListedEditedAndCleared() {
        home = startLauncherAndChoose("ae").get();
        // logged out, the product page's bell asks to log in first; a new user signs up
        ProductDetailsActivity_ product = openProduct(0);
        shadowOf(product).clickMenuItem(R.id.notify);
        // Logged out, the bell leads to the login screen instead of the alert form.
        Intent gate = nextStartedActivity(product, LoginSignUpActivity_.class);
        String email = signUpFreshUser(gate);

        // back on the product (Nova X1 128GB Black, from 2370): the alert form holds the current
        // price and the account's e-mail, which can't be changed
        product = openProduct(0);
        NotifyMeActivity_ notify = openNotify(product);
        // The form starts with the product's current price of 2370 as its threshold.
        assertEquals("2370", text(notify, R.id.txtPrice));
        assertEquals(email, text(notify, R.id.email));
        // The e-mail comes from the signed-up account, and the disabled field keeps it from being
        // edited.
        assertFalse(notify.findViewById(R.id.email).isEnabled());
        save(notify, "2000");
        // The form's result is handed to the product page by hand, and that result is what
        // switches the bell to its active icon.
        shadowOf(product).receiveResult(notify.getIntent(), Activity.RESULT_OK, shadowOf(notify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.product_alert_active, bellIcon(product));

        // the list shows the alert with the product's current price
        AlertsActivity_ alerts = openAlerts();
        RecyclerView list = alerts.findViewById(R.id.list);
        assertEquals(Arrays.asList("Nova X1 128GB Black"), listTexts(list, R.id.name));
        // The price column shows the current price of 2370, while alertPrice shows the saved
        // threshold of 2000.
        assertEquals(Arrays.asList("2370"), listTexts(list, R.id.price));
        assertEquals(Arrays.asList("2000"), listTexts(list, R.id.alertPrice));
        // the row's 200dp hold its texts and its menu
        ViewGroup row = listRow(list, 0).findViewById(R.id.regularLayout);
        // Each part's bounds are mapped into the row's coordinates; every part must have height
        // and end inside the row, or the message names it with its bounds.
        for (int id : new int[]{R.id.name, R.id.soldBy, R.id.alertPrice, R.id.price, R.id.menuIcon}) {
            View part = row.findViewById(id);
            Rect bounds = new Rect(0, 0, part.getWidth(), part.getHeight());
            row.offsetDescendantRectToMyCoords(part, bounds);
            assertTrue(part.getResources().getResourceEntryName(id) + " at " + bounds, part.getHeight() > 0 && bounds.bottom <= row.getHeight());
        }

        // editing from the row's menu
        listRow(list, 0).findViewById(R.id.menuIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The first popup entry must be the edit action before it is clicked.
        assertEquals(R.id.edit_alert_price, ((MenuItem) menu.getAdapter().getItem(0)).getItemId());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getAdapter().getItemId(0));
        Intent edit = nextStartedActivity(alerts, NotifyMeActivity_.class);
        NotifyMeActivity_ editing = launch(NotifyMeActivity_.class, edit);
        assertEquals("2000", text(editing, R.id.txtPrice));
        save(editing, "1900");
        // The list only shows 1900 after the edit result is passed back to the alerts screen.
        shadowOf(alerts).receiveResult(edit, Activity.RESULT_OK, shadowOf(editing).getResultIntent());
        assertEquals(Arrays.asList("1900"), listTexts(list, R.id.alertPrice));

        // the row opens the product, whose page shows the alert kept on the server
        listRow(list, 0).findViewById(R.id.regularLayout).performClick();
        ProductDetailsActivity_ again = launch(ProductDetailsActivity_.class, nextStartedActivity(alerts, ProductDetailsActivity_.class));
        waitForMenu(again);
        // The bell state comes from the server, so its calls have to finish before the icon is
        // read.
        waitForApiCalls();
        assertEquals(R.drawable.product_alert_active, bellIcon(again));
        assertEquals("1900", text(openNotify(again), R.id.txtPrice));

        // clear all, confirmed: nothing is left, here or on the server
        alerts.findViewById(R.id.clearAll).performClick();
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the empty list", () -> alerts.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // Reopening the list reloads from the server, so an empty list here shows the server was
        // cleared too.
        AlertsActivity_ reopened = openAlerts();
        waitFor("the empty list", () -> reopened.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSwipedAlertGoesOnlyWhenItsUndoTimeRunsOut() {
        home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.alerts);
        signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));
        for (int i = 0; i < 3; i++) {
            // A null threshold keeps the prefilled current price, so each of the first three
            // products gets an alert.
            save(openNotify(openProduct(i)), null);
        }
        AlertsActivity_ alerts = openAlerts();
        RecyclerView list = alerts.findViewById(R.id.list);
        List<String> names = listTexts(list, R.id.name);
        assertEquals(3, names.size());

        // undone in time the row stays; two rows swiped one after the other both go, here and on
        // the server, which still has the one undone
        checkSwipeUndo(list, names);
        assertEquals(names.subList(2, 3), listTexts(list, R.id.name));
        RecyclerView reopened = openAlerts().findViewById(R.id.list);
        assertEquals(names.subList(2, 3), listTexts(reopened, R.id.name));
    }

    @Test
    public void thresholdsTheCodeRejectsShowItsMessageAndSetNoAlert() {
        home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.alerts);
        signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));
        NotifyMeActivity_ notify = openNotify(openProduct(0));
        // Empty input and zeros all count as no price.
        for (String threshold : new String[]{"", "0", "00"}) {
            enter(notify, threshold);
            assertEquals(notify.getString(R.string.please_enter_a_price), ShadowToast.getTextOfLatestToast());
        }
        enter(notify, "abc");
        // Non-numeric input shows the raw message of Java's NumberFormatException.
        assertEquals("For input string: \"abc\"", ShadowToast.getTextOfLatestToast());
        // above the current price of 2370
        enter(notify, "2371");
        assertEquals(notify.getString(R.string.price_should_be_less_or_equal), ShadowToast.getTextOfLatestToast());
        // Two seconds pass with the form still open, longer than the 1500 ms that save waits
        // before closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(notify.isFinishing());

        AlertsActivity_ alerts = openAlerts();
        // None of the rejected thresholds left an alert behind.
        waitFor("the empty list", () -> alerts.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withNotificationsOffTheFormAsksToTurnThemOnInTheAppSettings() {
        home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.alerts);
        signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));
        ProductDetailsActivity_ product = openProduct(0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With system notifications off, opening the form shows a dialog asking to turn them on.
        shadowOf(notifications).setNotificationsEnabled(false);

        // "yes" opens the app's settings; coming back with notifications on turns pushes on
        shadowOf(product).clickMenuItem(R.id.notify);
        ActivityController<NotifyMeActivity_> form = Robolectric.buildActivity(NotifyMeActivity_.class,
                nextStartedActivity(product, NotifyMeActivity_.class)).setup();
        MaterialDialog ask = (MaterialDialog) latestDialog();
        assertEquals(form.get().getString(R.string.pricena_want_to_send), ask.getContentView().getText().toString());
        // The neutral button is the one that opens the app details settings for this package.
        ask.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent settings = nextStartedActivity(form.get());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + form.get().getPackageName(), settings.getDataString());
        form.pause().stop();
        shadowOf(notifications).setNotificationsEnabled(true);
        // The flag is forced off so that the assertion after resume shows that coming back with
        // notifications on sets it again.
        prefs().pushesEnabled().put(false);
        form.restart().start().resume();
        assertTrue(prefs().pushesEnabled().get());

        // "don't ask again" is remembered
        shadowOf(notifications).setNotificationsEnabled(false);
        openNotify(product);
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Dialog asked = latestDialog();
        openNotify(product);
        // No new dialog was shown, so the latest dialog is still the one already answered.
        assertEquals(asked, latestDialog());
    }

    /** The product at the position of home's first product row, once its page has loaded. */
    private ProductDetailsActivity_ openProduct(int position) {
        // home's first product group supplies the row, and its position picks the product;
        // position 0 is the 2370 phone.
        clickItem(firstProductGroupOnHome(home).findViewById(R.id.list), position);
        ProductDetailsActivity_ product = launch(ProductDetailsActivity_.class, nextStartedActivity(home, ProductDetailsActivity_.class));
        waitForMenu(product);
        waitForApiCalls();
        return product;
    }

    private static void waitForMenu(ProductDetailsActivity_ product) {
        // The bell item is only visible once the product has loaded, so that serves as the signal
        // the page is ready.
        waitFor("the product", () -> shadowOf(product).getOptionsMenu().findItem(R.id.notify).isVisible());
    }

    private static int bellIcon(ProductDetailsActivity_ product) {
        // The icon's source drawable id tells the active bell apart from the inactive one.
        return shadowOf(shadowOf(product).getOptionsMenu().findItem(R.id.notify).getIcon()).getCreatedFromResId();
    }

    private static NotifyMeActivity_ openNotify(ProductDetailsActivity_ product) {
        shadowOf(product).clickMenuItem(R.id.notify);
        return launch(NotifyMeActivity_.class, nextStartedActivity(product, NotifyMeActivity_.class));
    }

    private static void enter(NotifyMeActivity_ notify, String threshold) {
        ((TextView) notify.findViewById(R.id.txtPrice)).setText(threshold);
        // Clicks save without the checks of save, for inputs that the form rejects.
        notify.findViewById(R.id.save).performClick();
    }

    /** Saves the alert (with the threshold, if one is given); the confirmation closes the form. */
    private static void save(NotifyMeActivity_ notify, String threshold) {
        if (threshold != null) {
            ((TextView) notify.findViewById(R.id.txtPrice)).setText(threshold);
        }
        notify.findViewById(R.id.save).performClick();
        // The confirmation view must show at once on save, before the server call finishes.
        assertEquals(View.VISIBLE, notify.findViewById(R.id.alert).getVisibility());
        waitForApiCalls();
        // The form closes after a delay, so 1500 ms of main-looper time must pass before it is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(notify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notify).getResultCode());
        // The result carries isAlert = 1, which tells the caller that an alert now exists.
        assertEquals(1, shadowOf(notify).getResultIntent().getIntExtra("isAlert", 0));
    }

    private AlertsActivity_ openAlerts() {
        openDrawerItem(home, R.id.alerts);
        AlertsActivity_ alerts = launch(AlertsActivity_.class, nextStartedActivity(home, AlertsActivity_.class));
        // Either a loaded adapter or the visible empty view ends the wait, so an empty list also
        // returns.
        waitFor("the alerts", () -> ((RecyclerView) alerts.findViewById(R.id.list)).getAdapter() != null
                || alerts.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        return alerts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first ListView in a popup's content, or null if none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
