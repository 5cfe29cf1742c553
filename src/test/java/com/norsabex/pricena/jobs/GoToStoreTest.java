/*
 * Robolectric tests of a product offer's "go to shop" button: a click calls goToStore, then
 * validate, and only after that opens the target link. With a browser registered for the link, a
 * custom-tab VIEW intent is started; without one, WebViewActivity_ loads the link. The button is
 * reached from the product page, from an international store's options and from a local store's
 * options. A local FailingServer returning errors, silent answers and dropped connections checks
 * the error dialog, the silent stop and the retry snackbar. Pages and rows are reached through
 * ProductPageTest's static helpers.
 */
package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.ProductPageTest.layout;
import static com.norsabex.pricena.jobs.ProductPageTest.list;
import static com.norsabex.pricena.jobs.ProductPageTest.open;
import static com.norsabex.pricena.jobs.ProductPageTest.openFromSearch;
import static com.norsabex.pricena.jobs.ProductPageTest.row;
import static com.norsabex.pricena.jobs.ProductPageTest.selectTab;
import static com.norsabex.pricena.jobs.ProductPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.InternationalMoreOptionsActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.MoreOptionsActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.tabs.OnlineStoresTab;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Go to a store. */
public class GoToStoreTest extends AppTestCase {

    /** A browser on the device that takes VIEW intents for the link (and so custom tabs). */
    private static void installBrowser(String url) {
        // Registers with the shadow package manager a ResolveInfo for ACTION_VIEW of this exact
        // URL, so the link resolves to a fake browser package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Opens the Online tab and returns its offers list, passing the expected row count to
     * ProductPageTest.list.
     */
    private static RecyclerView offers(ProductDetailsActivity_ product, int rows) {
        return list(selectTab(product, "Online", OnlineStoresTab.class), R.id.list, rows);
    }

    @Test
    public void anOfferOpensTheStoresPageInACustomTab() {
        ProductDetailsActivity_ product = openFromSearch("ae", "nova x1", 0);
        // Registered before the click so the link already resolves when the app picks between
        // custom tab and web view.
        installBrowser(server.baseUrl() + "store/3/101");
        RecyclerView offers = offers(product, 9);
        assertEquals("TechHub", text(row(offers, 2), R.id.storeName));
        // Counting before the click lets the wait look for exactly one more validate call for
        // store 3, product 101.
        int validated = server.count("validate:3:101");
        row(offers, 2).findViewById(R.id.btnGoToShop).performClick();

        // goToStore stores the target, validate confirms the click, then the target opens
        waitFor("the validation", () -> server.count("validate:3:101") == validated + 1);
        waitFor("the store's page", () -> shadowOf(product).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "store/3/101", prefs().targetUrl().get());
        assertEquals(server.baseUrl() + "store/3/", prefs().storeUrl().get());
        assertEquals("3", prefs().storeId().get());
        // The stored snum matches the store id 3 taken from the offer.
        assertEquals(3, prefs().snum().get().intValue());
        Intent tab = nextStartedActivity(product);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals(Uri.parse(server.baseUrl() + "store/3/101"), tab.getData());
        // The session extra marks the VIEW intent as a custom tab rather than a plain browser
        // launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void withoutABrowserTheStoreOpensInTheAppsWebView_fromStoreAndInternationalOptions() {
        // No browser is registered in this test, so no activity resolves the link and
        // WebViewActivity_ is started.
        MainActivity_ home = startLauncherAndChoose("ae").get();
        ProductDetailsActivity_ product = open(ProductDetailsActivity_.intent(home).pid(117).slug("auralis-home-speaker").get());
        RecyclerView offers = offers(product, 8);

        // all offers of GlobalCart: the second listing
        row(offers, 5).findViewById(R.id.options).performClick();
        InternationalMoreOptionsActivity_ international = Robolectric.buildActivity(InternationalMoreOptionsActivity_.class,
                nextStartedActivity(product)).setup().get();
        RecyclerView list = international.findViewById(R.id.list);
        layout(list);
        // Row 1 is GlobalCart's second listing; its click stores srank 2.
        row(list, 1).findViewById(R.id.btnGoToShop).performClick();
        waitFor("the store's page", () -> shadowOf(international).peekNextStartedActivity() != null);
        Intent page = nextStartedActivity(international);
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        // the international offer's own link is the target
        assertEquals(Uri.parse(server.baseUrl() + "store/7/117"), page.getParcelableExtra("url"));
        assertEquals(2, prefs().srank().get().intValue());
        WebViewActivity_ web = Robolectric.buildActivity(WebViewActivity_.class, page).setup().get();
        // The web view is the container's first child; the last URL it loaded is the offer's link.
        assertEquals(server.baseUrl() + "store/7/117", shadowOf((WebView) ((android.view.ViewGroup) web.findViewById(R.id.container)).getChildAt(0)).getLastLoadedUrl());

        // all offers of a local store
        ProductDetailsActivity_ nova = open(ProductDetailsActivity_.intent(home).pid(101).slug("nova-x1-128gb-black").get());
        // Row 3 of the nova offers belongs to a local store; its options open
        // MoreOptionsActivity_.
        row(offers(nova, 9), 3).findViewById(R.id.options).performClick();
        MoreOptionsActivity_ store = Robolectric.buildActivity(MoreOptionsActivity_.class, nextStartedActivity(nova)).setup().get();
        RecyclerView storeList = store.findViewById(R.id.list);
        // The store's offers arrive asynchronously, so the list is used only once its adapter
        // holds both offers.
        waitFor("the store's offers", () -> storeList.getAdapter() != null && storeList.getAdapter().getItemCount() == 2);
        layout(storeList);
        int validated = server.count("validate:1:101");
        row(storeList, 1).findViewById(R.id.btnGoToShop).performClick();
        waitFor("the store's page", () -> shadowOf(store).peekNextStartedActivity() != null);
        // validate ran exactly once for store 1, product 101, before the page opened.
        assertEquals(validated + 1, server.count("validate:1:101"));
        page = nextStartedActivity(store);
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse(server.baseUrl() + "store/1/101"), page.getParcelableExtra("url"));
    }

    /** A server answering goToStore and validate as the test says; "drop" closes the connection unanswered. */
    private static final class FailingServer {
        /**
         * Written by the test thread and read on the server's handler thread; volatile makes each
         * new answer visible to the next request.
         */
        volatile String goToStore;
        volatile String validate;
        final HttpServer http;

        FailingServer() throws Exception {
            // Port 0 takes any free local port; use() reads the actual one back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                // A path ending in goToStore gets the goToStore answer; every other path gets the
                // validate answer.
                String answer = ex.getRequestURI().getPath().endsWith("goToStore") ? goToStore : validate;
                if ("drop".equals(answer)) {
                    ex.close();
                    return;
                }
                // A JSON answer starting with "{" is sent as a 200 body; anything else is read as
                // a status code with no body, e.g. "500".
                int code = answer.startsWith("{") ? 200 : Integer.parseInt(answer);
                byte[] body = answer.startsWith("{") ? answer.getBytes(StandardCharsets.UTF_8) : new byte[0];
                // A length of -1 tells HttpServer there is no body.
                ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        /**
         * Stores this server as the API base URL and rebuilds the API, so the clicks below reach
         * it instead of the main server.
         */
        void use() {
            prefs().apiBaseUrl().put("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            PricenaApplication.getInstance().initApi();
        }
    }

    @Test
    public void aFailedGoToStoreOrValidateShowsTheErrorHandling() throws Exception {
        ProductDetailsActivity_ product = open("ae", 101, "nova-x1-128gb-black");
        RecyclerView offers = offers(product, 9);
        View goToShop = row(offers, 2).findViewById(R.id.btnGoToShop);
        // Started after the product page has loaded, so the offers came from the main server and
        // only the clicks reach this one.
        FailingServer failing = new FailingServer();
        failing.use();
        try {
            // an HTTP error: the message, nothing opens
            failing.goToStore = "500";
            goToShop.performClick();
            waitFor("the message", () -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing());
            assertEquals("Internal server error", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
            // Dismissed so the later check finds no new dialog.
            latestDialog().dismiss();
            // Nothing may open after an HTTP error.
            assertNull(nextStartedActivity(product));

            // an answer without status 200 ends silently
            failing.goToStore = "{\"status\":404,\"msg\":\"\",\"TargetURL\":\"\",\"StoreURL\":\"\",\"DeepLink\":\"\"}";
            goToShop.performClick();
            // The silent case has nothing to wait for, so pending work is run out instead.
            settle();
            assertFalse(latestDialog().isShowing());
            assertNull(nextStartedActivity(product));

            // validate without an answer: the snackbar offers to retry, which opens the store
            String target = server.baseUrl() + "store/3/101";
            failing.goToStore = "{\"status\":200,\"msg\":\"\",\"TargetURL\":\"" + target + "\",\"StoreURL\":\"\",\"DeepLink\":\"\"}";
            failing.validate = "drop";
            goToShop.performClick();
            // A dropped connection is shown as the no-connection snackbar, and the store is not
            // opened.
            waitFor("the snackbar", () -> product.findViewById(R.id.snackbar_text) != null);
            assertEquals(product.getString(R.string.no_internet_connection),
                    ((TextView) product.findViewById(R.id.snackbar_text)).getText().toString());
            assertNull(nextStartedActivity(product));
            // validate's answer changes before the retry, so the retry succeeds.
            failing.validate = "{\"status\":200,\"msg\":\"\"}";
            product.findViewById(R.id.snackbar_action).performClick();
            waitFor("the store's page", () -> shadowOf(product).peekNextStartedActivity() != null);
            // No browser is registered here, so the target arrives as the web view's url extra.
            assertEquals(Uri.parse(target), nextStartedActivity(product).getParcelableExtra("url"));
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            failing.http.stop(0);
        }
    }
}
