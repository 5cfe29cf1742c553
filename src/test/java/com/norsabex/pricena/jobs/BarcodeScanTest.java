/*
 * Drives the barcode flows. It opens the scanner from home and grants the camera, then feeds a
 * code straight into the scanner object. It then checks the search screen's rows and where each
 * row leads, and My scans with swipe-to-delete. scan chains openScanner, a decode and the opening
 * of the search screen. swipe builds touch events and moves the main looper's clock forward so
 * posted work runs. A second scan is recorded by calling the API directly with the home screen's
 * timestamp and token.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScanner;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BarcodeScanActivity;
import com.norsabex.pricena.activities.BarcodeScanActivity_;
import com.norsabex.pricena.activities.BarcodeSearchActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.MyScansActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Barcode scan, barcode search and my scans. */
public class BarcodeScanTest extends JobSteps {

    /**
     * The server identifies this code as a known product; its name and slug are checked below.
     */
    private static final String NOVA_X1 = "6291000001010";

    @Test
    public void aScannedCodeListsWhatTheServerFindsAndMyScansKeepsIt() throws Exception {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        BarcodeSearchActivity_ search = scan(home.get(), NOVA_X1);
        RecyclerView list = search.findViewById(R.id.list);
        // Row 1 holds a nested list of local products that fills later, so the wait lasts until
        // that inner list has an adapter.
        waitFor("the local products", () -> innerList(list, 1) != null && innerList(list, 1).getAdapter() != null);

        // the identified product, then the local and the international products
        View identified = row(list, 0);
        assertEquals(View.VISIBLE, identified.findViewById(R.id.identifiedLayout).getVisibility());
        assertEquals("Nova X1 128GB Black", ((TextView) identified.findViewById(R.id.name)).getText().toString());
        assertTrue(innerList(list, 1).getAdapter().getItemCount() > 1);
        // The outer rows are laid out as follows: row 0 is the identified product, row 1 the local
        // products, then slider rows. The international products sit at count - 3, the web search
        // at count - 2 and the feedback at count - 1. With count 8, the international row is 5.
        int count = list.getAdapter().getItemCount();
        assertTrue("slider rows", count > 5);
        int international = count - 3;
        assertTrue(innerList(list, international).getAdapter().getItemCount() > 0);

        // routes: a product, a slider's search, the web search, the feedback e-mail
        clickItem(innerList(list, 1), 0);
        assertEquals("nova-x1-128gb-black", next(search, ProductDetailsActivity_.class).getStringExtra("slug"));
        clickItem(list, 2);
        next(search, SearchActivity_.class);
        clickItem(list, count - 2);
        Intent web = next(search, WebViewActivity_.class);
        assertEquals("https://google.com/search?q=" + NOVA_X1, String.valueOf(web.getExtras().get("url")));
        // installMailApp runs before the feedback click, which then starts a chooser wrapping the
        // e-mail intent.
        installMailApp();
        clickItem(list, count - 1);
        Intent chooser = nextStartedActivity(search);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - Barcode " + NOVA_X1 + " - United Arab Emirates", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@shop.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // My scans (after logging in) lists the scans, newest first; a swipe deletes one, the
        // other opens again, and a swipe deletes it too
        // (a second code, looked up as the barcode search does)
        PricenaApplication.getApi().getBarcodeLocalProduct("6291000001027", home.get().getEncryptedTimestamp(), home.get().getToken()).execute();
        drawer(home.get(), R.id.scan);
        LoginActivity_ login = logInAsDemo(next(home.get(), LoginSignUpActivity_.class));
        MyScansActivity_ scans = open(MyScansActivity_.class, next(login, MyScansActivity_.class));
        RecyclerView scanList = scans.findViewById(R.id.list);
        waitFor("the scans", () -> scanList.getAdapter() != null);
        assertEquals(2, scanList.getAdapter().getItemCount());
        swipe(scanList, 0);
        // The main looper is moved three seconds ahead so work posted with a delay after the swipe
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the newer scan's removal", () -> scanList.getAdapter().getItemCount() == 1);
        settle();
        View scanRow = row(scanList, 0);
        assertEquals(NOVA_X1, ((TextView) scanRow.findViewById(R.id.code)).getText().toString());
        assertEquals("Nova X1 128GB Black", ((TextView) scanRow.findViewById(R.id.name)).getText().toString());
        clickItem(scanList, 0);
        Intent again = next(scans, BarcodeSearchActivity_.class);
        assertEquals(NOVA_X1, again.getStringExtra("barcode"));

        swipe(scanList, 0);
        // Right after the swipe the row shows its swipeLayout instead of disappearing; it is
        // removed once the looper clock moves on.
        assertEquals(View.VISIBLE, row(scanList, 0).findViewById(R.id.swipeLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the removal", () -> scanList.getAdapter().getItemCount() == 0);
        settle();
        MyScansActivity_ reopened = open(MyScansActivity_.class, new Intent(home.get(), MyScansActivity_.class));
        // A new My scans screen shows the empty view, so the deletions hold beyond the first
        // screen's adapter.
        waitFor("the empty list", () -> reopened.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
    }

    /**
     * For an unknown code, rows 0 to 2 all show the not-identified layout and the outer list has
     * five rows.
     */
    @Test
    public void anUnknownCodeShowsNotFound() throws Exception {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        BarcodeSearchActivity_ search = scan(home.get(), "4000000000001");
        RecyclerView list = search.findViewById(R.id.list);
        // Row 1 is awaited first because it changes only after the local lookup answers.
        waitFor("the local answer", () -> row(list, 1).findViewById(R.id.notIdentifiedLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notIdentifiedLayout).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.identifiedLayout).getVisibility());
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.notIdentifiedLayout).getVisibility());
    }

    /** Home's barcode icon, the camera permission, a code read by the scanner: the barcode search. */
    private static BarcodeSearchActivity_ scan(MainActivity_ home, String code) throws Exception {
        BarcodeScanActivity_ screen = openScanner(home).get();
        assertTrue(screen.findViewById(R.id.barcodeButton).isSelected());
        // The scanner field is private, so reflection reaches it. decode must return true, after
        // which the scan screen finishes and starts the search with the code as its barcode extra.
        Field field = BarcodeScanActivity.class.getDeclaredField("mCodeScanner");
        field.setAccessible(true);
        assertTrue(((CodeScanner) field.get(screen)).decode(code));
        assertTrue(screen.isFinishing());
        Intent found = next(screen, BarcodeSearchActivity_.class);
        assertEquals(code, found.getStringExtra("barcode"));
        return open(BarcodeSearchActivity_.class, found);
    }

    /** Home's barcode icon opens the scanner, which asks for the camera; the user allows it. */
    static ActivityController<BarcodeScanActivity_> openScanner(MainActivity_ home) {
        // The icon must be visible on home before it is clicked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.barcodeIcon).getVisibility());
        home.findViewById(R.id.barcodeIcon).performClick();
        Intent intent = next(home, BarcodeScanActivity_.class);
        ActivityController<BarcodeScanActivity_> scanner = Robolectric.buildActivity(BarcodeScanActivity_.class, intent).setup();
        BarcodeScanActivity_ screen = scanner.get();
        // Setup asks for the camera first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        nextStartedActivity(screen); // the permission dialog
        // the permission dialog pauses the screen; the grant arrives before it resumes
        scanner.pause();
        // The shadow grant comes before the callback, so a permission check made inside the
        // callback also passes; the callback is called directly with request code 1 and a grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Resuming after the grant lets the screen run with the camera allowed, and the controller
        // is returned so callers can drive its lifecycle further.
        scanner.resume();
        return scanner;
    }

    /** A finger swipe across a row, as ItemTouchHelper reads it. */
    private static void swipe(RecyclerView list, int position) {
        // The row's vertical middle is used for the drag. Ten moves of 90 pixels from x=100 reach
        // x=1000 within 100 ms, and the finger lifts at 110 ms, which makes a fast horizontal
        // drag.
        View item = row(list, position);
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 90, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1000, y, 0));
        // Half a second of looper time lets the swipe's animation and callbacks run before the
        // caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
