/*
 * Robolectric tests of the recently viewed list, shown by the history screen and backed by a stub
 * server. In each test products are viewed as a guest, and a fresh user then signs up through the
 * drawer's history entry. The history screen is then checked for order, for opening a product, for
 * clearing, for paging and for swipe removal. Each test starts the launcher with the "ae" choice
 * into the shared home field, which openHistory reuses to reach the history screen through the
 * drawer. The paging test points the app at its own stub server, built from an enlarged seed, and
 * stops it in a finally block.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.stubserver.StubServer;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The products viewed on this device, newest first, in pages of 32. */
public class RecentlyViewedTest extends AppTestCase {

    /**
     * Set at the start of each test; openHistory opens the drawer on it, so it must be assigned
     * before that helper is called.
     */
    private MainActivity_ home;

    @Test
    public void viewedProductsAreListedNewestFirstOpenedAndCleared() {
        home = startLauncherAndChoose("ae").get();
        // two product pages seen before logging in
        List<String> seen = new ArrayList<>();
        // Ids are inserted at the front like the titles, so after two views index 0 is the second
        // product and index 1 the first, matching the newest-first rows of the history.
        List<Long> seenIds = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RecyclerView products = firstProductGroupOnHome(home).findViewById(R.id.list);
            // The title is read before the click, and add(0, ...) keeps the list newest first:
            // with home rows A then B, seen ends as [B, A].
            seen.add(0, ((TextView) listRow(products, i).findViewById(R.id.title)).getText().toString());
            clickItem(products, i);
            // The started intent is launched so the product page really runs, and its "pid" extra
            // is recorded; 0 is the default if the extra is absent.
            seenIds.add(0, launch(ProductDetailsActivity_.class, nextStartedActivity(home, ProductDetailsActivity_.class))
                    .getIntent().getLongExtra("pid", 0));
            // Lets the product page's API calls finish before the next product is viewed.
            waitForApiCalls();
        }

        // the drawer's entry asks to log in first; a new user signs up
        openDrawerItem(home, R.id.history);
        // While logged out the drawer entry starts LoginSignUpActivity_; after signing up there,
        // openHistory's tap reaches HistoryActivity_, and the guest views from above must still be
        // listed.
        signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));
        HistoryActivity_ history = openHistory();
        RecyclerView list = history.findViewById(R.id.list);
        // Equal only if both views are there and newest first.
        assertEquals(seen, listTexts(list, R.id.name));

        // a row opens its product
        listRow(list, 1).findViewById(R.id.regularLayout).performClick();
        // Row 1 is the older view, so its click must start the product page with the first
        // product's id, seenIds.get(1).
        assertEquals(seenIds.get(1).longValue(), nextStartedActivity(history, ProductDetailsActivity_.class).getLongExtra("pid", 0));

        // clear all, confirmed: nothing is left, here or on the server
        history.findViewById(R.id.clearAll).performClick();
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog's positive action runs the clearing; the wait ends when the empty-state view
        // is shown.
        waitFor("the empty list", () -> history.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // A newly opened history loads from the server again, so its empty state shows that the
        // server was cleared too.
        assertEquals(View.VISIBLE, openHistory().findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPageAndASwipedRowGoesOnlyWhenItsUndoTimeRunsOut() throws Exception {
        // a catalogue with 40 more products than the seed, so that this device can have seen more
        // than a page of 32
        StubServer big = StubServer.start(0, biggerSeed(40));
        try {
            // The base URL is written, and the API set up again, before the launcher starts, so
            // every screen in this test talks to the bigger server.
            prefs().apiBaseUrl().put(big.baseUrl());
            PricenaApplication.getInstance().initApi();
            home = startLauncherAndChoose("ae").get();
            // Logs views of products 9001 to 9040 directly on the server, in that order, under
            // this device's id and token, so product 40 is the newest view.
            for (int i = 1; i <= 40; i++) {
                get(big.baseUrl() + "ae/en/products/LogProductView?pid=" + (9000 + i) + "&vendorID=" + prefs().udid().get()
                        + "&token=" + prefs().token().get());
            }
            openDrawerItem(home, R.id.history);
            signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));

            // the first page: the 32 seen last, newest first
            HistoryActivity_ history = openHistory();
            RecyclerView list = history.findViewById(R.id.list);
            List<String> names = listTexts(list, R.id.name);
            // Worked example: with 40 views newest first, the first page of 32 runs from Test
            // Product 40 down to 40 - 31 = 9.
            assertEquals(32, names.size());
            assertEquals("Test Product 40", names.get(0));
            assertEquals("Test Product 9", names.get(31));

            // scrolling down fetches the rest, and a short page ends the paging
            scrollDown(list);
            // The second page holds the remaining 8: Test Product 8 at index 32 down to Test
            // Product 1 at index 39.
            waitFor("the next page", () -> list.getAdapter().getItemCount() == 40);
            names = listTexts(list, R.id.name);
            assertEquals(Arrays.asList("Test Product 8", "Test Product 1"), Arrays.asList(names.get(32), names.get(39)));
            // The second page had 8 rows, fewer than 32, so another scroll must add no rows and
            // the count stays 40.
            scrollDown(list);
            waitForApiCalls();
            assertEquals(40, list.getAdapter().getItemCount());

            // undone in time the row stays; two rows swiped one after the other both go, here and on
            // the server, which still has the one undone
            checkSwipeUndo(list, names);
            // names still holds the 40 rows from before the swipes; with the two leading rows
            // gone, the first 32 rows must be names 2 to 33, Test Product 38 down to Test Product
            // 7.
            assertEquals(names.subList(2, 34), listTexts(list, R.id.name).subList(0, 32));
            // A new history screen loads only the first page from the server, so it must list
            // those same 32 names.
            assertEquals(names.subList(2, 34), listTexts(openHistory().findViewById(R.id.list), R.id.name));
        } finally {
            // Stopped even when an assertion fails.
            big.stop();
        }
    }

    /**
     * Returns once the progress bar is gone, which the tests take as the end of the first load.
     */
    private HistoryActivity_ openHistory() {
        openDrawerItem(home, R.id.history);
        HistoryActivity_ history = launch(HistoryActivity_.class, nextStartedActivity(home, HistoryActivity_.class));
        waitFor("the history", () -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return history;
    }

    /**
     * Gives the list a fixed 1080 by 1920 size and lays it out, because a RecyclerView that was
     * never laid out has no child views to scroll. The huge scrollBy then reaches the bottom, and
     * idling the main looper runs whatever the scroll posted, such as a page load.
     */
    private static void scrollDown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1000000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seed with the given number of extra products (9001, 9002, ...), each sold by one store. */
    private static String biggerSeed(int extra) throws Exception {
        // The seed is read from a path relative to the working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The first product and the first offer are the templates for every extra entry.
        JsonObject model = seed.getAsJsonArray("products").get(0).getAsJsonObject();
        JsonObject offer = seed.getAsJsonArray("offers").get(0).getAsJsonObject();
        for (int i = 1; i <= extra; i++) {
            // deepCopy leaves the template untouched, so every copy starts from the same fields.
            JsonObject p = model.deepCopy();
            // Example: i = 3 gives id "9003", slug test-product-3 and the name Test Product 3 in
            // both languages, plus an offer whose product is "9003".
            p.addProperty("id", String.valueOf(9000 + i));
            p.addProperty("slug", "test-product-" + i);
            p.addProperty("name_en", "Test Product " + i);
            p.addProperty("name_ar", "Test Product " + i);
            // group and barcode are dropped from each copy.
            p.remove("group");
            p.remove("barcode");
            seed.getAsJsonArray("products").add(p);
            JsonObject o = offer.deepCopy();
            o.addProperty("product", String.valueOf(9000 + i));
            seed.getAsJsonArray("offers").add(o);
        }
        // Written to a temp file that is deleted when the JVM exits; its path is what
        // StubServer.start receives.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Sends a GET and asserts a 200 status; getInputStream throws on an error status, so a failing
     * call also ends the test, and try-with-resources closes the stream.
     */
    private static void get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
        }
    }
}
