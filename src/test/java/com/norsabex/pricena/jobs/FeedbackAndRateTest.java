/*
 * Tests the drawer's feedback and rate items, and the rate prompt on the product page.
 * Robolectric's package manager starts out with no e-mail app; installApp registers fake
 * activities with intent filters so that implicit intents resolve. The prompt appears on a
 * device's fifth product view. promptOnANewDevice gets there by logging four views through the API
 * under a fresh device id and then opening a page. Each answer is checked against the test
 * server's count for keys of the form "rate:R:like:L", read before the taps so the check is
 * relative.
 */
package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.FirstStartTest.layout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** The drawer's feedback e-mail and rate item, and the rate prompt on the product page. */
public class FeedbackAndRateTest extends AppTestCase {

    /**
     * The store-listing data string that both the drawer's rate item and the prompt's rate button
     * start.
     */
    private static final String LISTING = "market://details?id=com.norsabex.pricena";

    @Test
    public void theDrawerSendsFeedbackByEMailAndOpensTheStoreListing() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        NavigationView drawer = home.findViewById(R.id.navigationView);

        // without an e-mail app the user is told so
        drawer.getMenu().performIdentifierAction(R.id.feedback, 0);
        assertNull(nextStartedActivity(home));
        assertEquals("There is no e-mail client installed.", ShadowToast.getTextOfLatestToast());

        // With a mailto activity registered, the same item now starts a chooser instead of showing
        // the toast.
        installEMailApp();
        drawer.getMenu().performIdentifierAction(R.id.feedback, 0);
        Intent chooser = nextStartedActivity(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mail intent sits inside the chooser as EXTRA_INTENT; its subject uses the
        // country's name.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"feedback@shop.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("United Arab Emirates App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Activity checks are off by default, so the listing intent is recorded even though no
        // store app is installed.
        drawer.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals(LISTING, nextStartedActivity(home).getDataString());
        // without a store app, the listing's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checks on, an intent that no activity handles fails to start, so the app falls back
        // to the https listing, which the fake browser accepts.
        installApp("browser", Intent.ACTION_VIEW, "https");
        drawer.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.norsabex.pricena", nextStartedActivity(home).getDataString());
    }

    @Test
    public void theFifthProductViewPromptsAndLikingAndRatingOpensTheStoreListing() {
        // The first four views keep the prompt hidden.
        Intent product = productFromHome();
        for (int view = 1; view <= 4; view++) {
            ProductDetailsActivity_ page = open(product);
            assertEquals("view " + view, View.GONE, page.findViewById(R.id.reviewLayout).getVisibility());
        }
        // The fifth view shows the prompt, starting with the "do you like" step.
        ProductDetailsActivity_ page = open(product);
        waitFor("the rate prompt", () -> page.findViewById(R.id.reviewLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.doYouLikeLayout).getVisibility());

        // The count is read first because earlier steps or tests may have logged the same key.
        int logged = server.count("rate:1:like:1");
        // Liking hides the first step and shows the rate step.
        tap(page, R.id.likeYes);
        assertEquals(View.GONE, page.findViewById(R.id.doYouLikeLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rateUsLayout).getVisibility());
        // Agreeing to rate closes the prompt and starts the listing.
        tap(page, R.id.rateYes);
        assertEquals(View.GONE, page.findViewById(R.id.reviewLayout).getVisibility());
        assertEquals(LISTING, nextStartedActivity(page).getDataString());
        // The server log arrives asynchronously, so the test waits for it rather than asserting.
        waitFor("the answer logged", () -> server.count("rate:1:like:1") == logged + 1);
    }

    @Test
    public void eachOtherAnswerToThePromptIsLoggedAndTakesItsRoute() {
        Intent product = productFromHome();
        // Installed up front so that the feedback route can start an e-mail chooser.
        installEMailApp();

        // like, then "no thanks": closed
        ProductDetailsActivity_ page = promptOnANewDevice(product);
        // Each answer needs a fresh prompt, so each one runs on a new device id. Here not rating
        // logs rate 0, and "later" logs rate 2, both with like 1.
        answer(page, "rate:0:like:1", R.id.likeYes, R.id.rateNo);
        assertNull(nextStartedActivity(page));

        // like, then "later": closed
        page = promptOnANewDevice(product);
        answer(page, "rate:2:like:1", R.id.likeYes, R.id.rateLater);
        assertNull(nextStartedActivity(page));

        // don't like, then send feedback: an e-mail to the feedback address
        page = promptOnANewDevice(product);
        // Not liking replaces the first step with the feedback step.
        tap(page, R.id.likeNo);
        assertEquals(View.VISIBLE, page.findViewById(R.id.feedbackLayout).getVisibility());
        // Sending feedback is logged as rate 1 with like 0.
        answer(page, "rate:1:like:0", R.id.feedbackYes);
        Intent email = nextStartedActivity(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("United Arab Emirates App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // don't like, no feedback: closed
        page = promptOnANewDevice(product);
        answer(page, "rate:0:like:0", R.id.likeNo, R.id.feedbackNo);
        assertNull(nextStartedActivity(page));
    }

    // ------------------------------------------------------------------ helpers of this job

    /** A product page intent as the home screen builds it: a tap on the first product group's first card. */
    private static Intent productFromHome() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // A positive slider sync time is taken as the sign that home's data has arrived.
        waitFor("the home data", () -> prefs().slidersSyncMillis().get() > 0);
        home.findViewById(R.id.closeButton).performClick();
        RecyclerView list = home.findViewById(R.id.list);
        // Laying out the list creates its view holders, without which
        // findViewHolderForAdapterPosition finds none.
        layout(list);
        // Adapter position 2 holds the first product group, whose inner list holds the cards.
        RecyclerView cards = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.list);
        clickItem(cards, 0);
        Intent product = nextStartedActivity(home);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        return product;
    }

    private static ProductDetailsActivity_ open(Intent product) {
        ActivityController<ProductDetailsActivity_> controller = Robolectric.buildActivity(ProductDetailsActivity_.class, product).setup();
        ProductDetailsActivity_ page = controller.get();
        // Tabs present with at least one tab means the product has loaded.
        waitFor("the product", () -> page.findViewById(R.id.tabs) != null && ((android.support.design.widget.TabLayout) page.findViewById(R.id.tabs)).getTabCount() > 0);
        settle(); // the view log and the prompt check
        return page;
    }

    /** Another install (a new device id) that has already viewed four products, viewing a fifth. */
    private static ProductDetailsActivity_ promptOnANewDevice(Intent product) {
        // The four views are logged under this new id, so the page opened next is that device's
        // fifth view.
        String device = UUID.randomUUID().toString();
        prefs().udid().put(device);
        try {
            for (int i = 0; i < 4; i++) {
                // execute runs each call synchronously, so all four views are recorded before the
                // page opens.
                PricenaApplication.getApi().logProductView("101", device, 1, 4, "ts", prefs().token().get()).execute();
            }
        } catch (java.io.IOException e) {
            // The I/O failure is rethrown as an assertion error so the test fails with its cause.
            throw new AssertionError(e);
        }
        ProductDetailsActivity_ page = open(product);
        waitFor("the rate prompt", () -> page.findViewById(R.id.reviewLayout).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Taps the buttons in turn, and checks that the prompt closed and the server logged the answer once. */
    private static void answer(ProductDetailsActivity_ page, String logged, int... buttons) {
        int before = server.count(logged);
        for (int button : buttons) {
            tap(page, button);
        }
        // The prompt closes right after the taps, but the server log is awaited.
        assertEquals(View.GONE, page.findViewById(R.id.reviewLayout).getVisibility());
        waitFor(logged, () -> server.count(logged) == before + 1);
    }

    /** A tap; the prompt reacts 100 ms later. */
    private static void tap(ProductDetailsActivity_ page, int button) {
        page.findViewById(button).performClick();
        // Idling the main looper for 100 ms runs the prompt's delayed reaction before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void installEMailApp() {
        installApp("mail", Intent.ACTION_SENDTO, "mailto");
    }

    private static void installApp(String name, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each name gets its own package and activity, so the mail and browser apps do not clash.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        // Adding only if not present lets the same app be registered more than once.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolve only to activities whose filter has the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }
}
