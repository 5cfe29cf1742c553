/*
 * Robolectric tests of the product page, plus static helpers reused by `ProductOptionsTest`. The
 * helpers open the page through the home search or an id intent, wait for the tabs, select a tab
 * by title prefix and return its visible fragment, and wait for a list to reach an exact row
 * count. They also lay views out at a fixed 1080 by 1920 so a RecyclerView binds its rows. The
 * tests cover the tabs, gallery, videos, reviews, specs, price insights, sharing, unknown and
 * offer-less products, used-only products, and favourites behind a login. Callers use the order
 * open, `selectTab`, `list`, then `row` and `text`, because each step needs the earlier one to
 * have loaded and laid out.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.adapters.ProductNotAvailableAdapter;
import com.norsabex.pricena.tabs.OnlineStoresTab;
import com.norsabex.pricena.tabs.PriceInsightTab;
import com.norsabex.pricena.tabs.PricenaReviewTab;
import com.norsabex.pricena.tabs.RatingsTab;
import com.norsabex.pricena.tabs.SpecsTab;
import com.norsabex.pricena.tabs.UsedProductsTab;
import com.norsabex.pricena.views.search.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The product page. */
public class ProductPageTest extends AppTestCase {

    /** The product page as the app opens it: the home search, then a tap on the result row. */
    static ProductDetailsActivity_ openFromSearch(String country, String query, int row) {
        // Starts at the home screen of the chosen country, just as a user would.
        MainActivity_ home = startLauncherAndChoose(country).get();
        home.findViewById(R.id.openSearch).performClick();
        MaterialSearchView searchView = home.findViewById(R.id.searchView);
        searchView.getSearchView().setText(query);
        // Sending the search IME action is what makes the home screen start the search screen.
        searchView.getSearchView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The intent the home screen just started is used to build the results screen.
        SearchActivity_ results = Robolectric.buildActivity(SearchActivity_.class, nextStartedActivity(home)).setup().get();
        RecyclerView list = results.findViewById(R.id.list);
        // Waits for more than `row` results, so the requested position exists before it is tapped.
        waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > row);
        layout(list);
        // The click goes to the row's `root` view, which holds the tap listener.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.root).performClick();
        // `open(Intent)` also checks that the tap really started a product page.
        return open(nextStartedActivity(results));
    }

    /** The product page of a product the app links to by id (as the home lists and pushes do). */
    static ProductDetailsActivity_ open(String country, long pid, String slug) {
        MainActivity_ home = startLauncherAndChoose(country).get();
        // The builder puts pid and slug into the intent the same way the app's links do.
        return open(ProductDetailsActivity_.intent(home).pid(pid).slug(slug).get());
    }

    static ProductDetailsActivity_ open(Intent intent) {
        // This catches a tap that started a different screen before the activity is built.
        assertEquals(ProductDetailsActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductDetailsActivity_.class, intent).setup().get();
    }

    static TabLayout tabs(ProductDetailsActivity_ product) {
        TabLayout tabs = product.findViewById(R.id.tabs);
        // The tabs appear only after the product data loads, so a count of zero means not ready
        // yet.
        waitFor("the tabs", () -> tabs.getTabCount() > 0);
        return tabs;
    }

    /**
     * Returns the titles in tab order; `String.valueOf` turns a missing text into "null" instead
     * of throwing.
     */
    static List<String> tabTitles(ProductDetailsActivity_ product) {
        List<String> titles = new ArrayList<>();
        TabLayout tabs = tabs(product);
        // Each title is read after `tabs` has waited for the page, so the list reflects the loaded
        // product.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Selects the tab whose title starts with the text and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T selectTab(ProductDetailsActivity_ product, String title, Class<T> type) {
        // `tabs` waits for the data, so selection never runs on an empty strip.
        TabLayout tabs = tabs(product);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A prefix match, so "Online" matches "Online stores (3)" whatever the count. There is
            // no break, so if several titles match, the last one ends up selected.
            if (String.valueOf(tabs.getTabAt(i).getText()).startsWith(title)) {
                tabs.getTabAt(i).select();
            }
        }
        // Lets the pager switch pages and attach the fragment before the fragments are searched.
        settle();
        for (Fragment f : product.getSupportFragmentManager().getFragments()) {
            // The pager can keep neighbouring fragments alive, and only the selected one has its
            // user-visible hint set. That is what tells the shown tab apart from a cached one of
            // the same type.
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return (T) f;
            }
        }
        // The message lists the real titles, so a renamed tab is easy to spot.
        throw new AssertionError("no tab " + title + " in " + tabTitles(product));
    }

    static RecyclerView list(Fragment tab, int id, int rows) {
        // Needs the tab's view to exist, which the `settle` in `selectTab` gives.
        RecyclerView list = tab.getView().findViewById(id);
        // Exact equality: a list that settles on any other count fails the wait.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // Without an exact measure and layout, the RecyclerView has no size and binds no view
        // holders.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first so a row below the first screen gets bound. A position with no holder
        // makes the next line throw a NullPointerException.
        list.scrollToPosition(position);
        layout(list);
        // `itemView` is the whole row, so callers find child views by id inside it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at that lookup.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void swipeUp(View view) {
        // A swipe from y 1500 down to 600 at x 540 (the middle of the 1080-wide layout) over 50
        // ms, moving 900 pixels upward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 540, 1100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 540, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, 600, 0));
    }

    @Test
    public void theProductPageShowsItsHeaderTabsGalleryVideosAndShares() {
        ProductDetailsActivity_ product = openFromSearch("ae", "nova x1", 0);
        // Reads the `pid` field directly; the first result for this query is 101.
        assertEquals(101L, product.pid);
        assertEquals("[Online stores (3), Nearby stores (1), Used & refurbished (1), Reviews (2), Our review, Specs, Price insights]",
                tabTitles(product).toString());

        // online offers: the header, the cheapest-first store rows, the international one, similar products
        OnlineStoresTab online = selectTab(product, "Online", OnlineStoresTab.class);
        // The same nine-row layout `ProductOptionsTest` relies on.
        RecyclerView offers = list(online, R.id.list, 9);
        View header = row(offers, 0);
        assertEquals("Nova X1 128GB Black", text(header, R.id.name));
        assertEquals("4.5", text(header, R.id.rate));
        assertEquals("(214 ratings)", text(header, R.id.reviewsCount));
        assertEquals("128GB, Black", text(header, R.id.btnVariation));
        // Three dots, matching the three images the full-screen gallery shows below.
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.dotsLayout)).getChildCount());
        assertEquals("2370 AED", text(row(offers, 1), R.id.price));
        // Row 1 is the summary: the lowest price and the store count.
        assertEquals("3 stores, starting from", text(row(offers, 1), R.id.count));
        assertEquals("TechHub", text(row(offers, 2), R.id.storeName));
        assertEquals("ShopZone", text(row(offers, 3), R.id.storeName));
        assertEquals("+1 option", text(row(offers, 3), R.id.options));
        assertEquals("MegaMart", text(row(offers, 4), R.id.storeName));
        assertEquals("GlobalCart", text(row(offers, 6), R.id.storeName));
        assertEquals("Similar products", text(row(offers, 7), R.id.title));

        // a tap on an image opens the full-screen gallery; swiping up closes it
        header = row(offers, 0);
        ViewPager images = header.findViewById(R.id.imagesPager);
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, product.findViewById(R.id.fullScreenImageLayout).getVisibility());
        ViewPager gallery = product.findViewById(R.id.fullScreenPager);
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) product.findViewById(R.id.fullScreenImageLayout).findViewById(R.id.dotsLayout)).getChildCount());
        // The gallery needs a size before touch events reach it.
        layout(gallery);
        swipeUp(gallery);
        // The upward swipe hides the full-screen layout.
        assertEquals(View.GONE, product.findViewById(R.id.fullScreenImageLayout).getVisibility());

        // video reviews: the list shows the product's video; back closes it
        header.findViewById(R.id.btnVideoReview).performClick();
        assertEquals(View.VISIBLE, product.findViewById(R.id.videoLayout).getVisibility());
        RecyclerView videos = product.findViewById(R.id.videosList);
        layout(videos);
        // Three videos; row 2 is checked and then tapped.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("Nova X1 128GB Black", text(row(videos, 2), R.id.title));
        // (the player stand-in reports that no player service is there; the video shown is the one tapped)
        row(videos, 2).performClick();
        // Lets the tap's work finish before back is pressed.
        settle();
        // With the video layout open, back closes it instead of the page.
        product.onBackPressed();
        assertEquals(View.GONE, product.findViewById(R.id.videoLayout).getVisibility());

        // used offers
        RecyclerView used = list(selectTab(product, "Used", UsedProductsTab.class), R.id.list, 3);
        // Row 1 is the used summary and row 2 the first used store.
        assertEquals("1680 AED", text(row(used, 1), R.id.price));
        assertEquals("MegaMart", text(row(used, 2), R.id.storeName));
        assertEquals("Nova X1 128GB Black (used, good condition)", text(row(used, 2), R.id.name));

        // external ratings and the editorial review
        RecyclerView ratings = list(selectTab(product, "Reviews", RatingsTab.class), R.id.list, 3);
        // Row 0 sums up the ratings of both sites; row 1 is one site.
        assertEquals("214 ratings from 2 websites", text(row(ratings, 0), R.id.scoreDescription));
        assertEquals("GadgetScope", text(row(ratings, 1), R.id.storeName));
        assertEquals("(150 ratings)", text(row(ratings, 1), R.id.reviewsCount));
        PricenaReviewTab review = selectTab(product, "Our review", PricenaReviewTab.class);
        // The review tab's view is itself a WebView, and its shadow keeps the last
        // `loadDataWithBaseURL` call.
        ShadowWebView web = shadowOf((WebView) review.getView());
        // The loaded HTML is the failure message, so a failed check shows what was loaded.
        assertTrue(web.getLastLoadDataWithBaseURL().data, web.getLastLoadDataWithBaseURL().data.contains("<h2>Our verdict</h2>"));

        // specs: the description, then each group of the product's properties
        RecyclerView specs = selectTab(product, "Specs", SpecsTab.class).getView().findViewById(R.id.list);
        // Twelve rows: the description, then group headers each followed by their properties, such
        // as General at 1 and Memory at 5.
        waitFor("the specs", () -> specs.getAdapter() != null && specs.getAdapter().getItemCount() == 12);
        assertTrue(text(row(specs, 0), R.id.description).startsWith("The Nova X1 128GB Black from Nova."));
        assertEquals("General", text(row(specs, 1), R.id.name));
        assertEquals("Brand", text(row(specs, 2), R.id.name));
        assertEquals("Nova", text(row(specs, 2), R.id.value));
        assertEquals("Memory", text(row(specs, 5), R.id.name));
        assertEquals("128GB", text(row(specs, 6), R.id.value));

        // price insights: the cheapest offer, the change and the range
        PriceInsightTab insights = selectTab(product, "Price insights", PriceInsightTab.class);
        TextView change = insights.getView().findViewById(R.id.txtPriceChange);
        // The summary text fills in later, so an empty text means not loaded yet.
        waitFor("the summary", () -> change.getText().length() > 0);
        assertEquals("The lowest price is 2370 AED at TechHub.", text(insights.getView(), R.id.txtDescription));
        assertEquals("Available in 3 stores from 2370 to 2649 AED. The lowest recorded price was 2370 AED (today).",
                text(insights.getView(), R.id.txtAdditional));

        // share sends the product's link
        shadowOf(product).clickMenuItem(R.id.share);
        Intent chooser = nextStartedActivity(product);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent carries the subject and the text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nova X1 128GB Black", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked, a blank line then the product link; the text before
        // it is not fixed here.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\n\nhttp://ae.compare-prices.example/en/product/nova-x1-128gb-black-101"));
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a screen tall enough for the price graph
    public void theInsightsShowTheTrendOfTheCheapestPriceAgainstTheLastRecordedOne() {
        // One home screen is shared by the three `assertTrend` calls, each opening its own page.
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // 101: 2370 now, 2665 on the last recorded date: down 11 %
        assertTrend(home, 101, "nova-x1-128gb-black", "The price dropped by 11% since 2026-11-01 (it was 2665 AED).",
                R.drawable.insights_price_down, "{\"MinPrice\":\"2665\",\"AvgPrice\":\"2901\",\"price_date\":\"2026-11-01\"}");
        // 103: 2462 now, 2227 before: up 11 %
        assertTrend(home, 103, "nova-x1-128gb-silver", "The price went up by 11% since 2026-11-01 (it was 2227 AED).",
                R.drawable.insights_price_up, "{\"MinPrice\":\"2227\",\"AvgPrice\":\"2362\",\"price_date\":\"2026-11-01\"}");
        // 104: 1789 now and before
        assertTrend(home, 104, "orbis-p5-5g-128gb", "The price has been stable since 2026-11-01.",
                R.drawable.insights_price_stable, "{\"MinPrice\":\"1789\",");
    }

    /** The insights tab: the change against the last recorded price, and that price in the graph's data. */
    private static void assertTrend(MainActivity_ home, long pid, String slug, String text, int icon, String lastPoint) {
        // A new page each call, opened by id so the insights tab starts from fresh data.
        ProductDetailsActivity_ product = open(ProductDetailsActivity_.intent(home).pid(pid).slug(slug).get());
        PriceInsightTab insights = selectTab(product, "Price insights", PriceInsightTab.class);
        TextView change = insights.getView().findViewById(R.id.txtPriceChange);
        waitFor("the summary of " + pid, () -> change.getText().length() > 0);
        assertEquals(text, change.getText().toString());
        // Index 0 of the compound drawables is the left one, the trend icon; it is matched by the
        // resource it was created from.
        assertEquals(icon, shadowOf(change.getCompoundDrawables()[0]).getCreatedFromResId());
        ViewGroup graph = insights.getView().findViewById(R.id.webViewContainer);
        // The graph's WebView is child 0 of the container and gets its data later, so the wait is
        // for a first `loadData`.
        waitFor("the graph of " + pid, () -> shadowOf((WebView) graph.getChildAt(0)).getLastLoadData() != null);
        String chart = shadowOf((WebView) graph.getChildAt(0)).getLastLoadData().data;
        // `lastPoint` is a piece of the chart's JSON. For 104 it is cut after MinPrice, so only
        // that field is checked.
        assertTrue(chart, chart.contains(lastPoint));
    }

    @Test
    public void aProductTheServerDoesNotKnowIsReportedAndTheScreenCloses() {
        // pid 999 with a made-up slug, so the server does not know the product.
        ProductDetailsActivity_ product = open("ae", 999, "no-such-product");
        // The dialog must be both a MaterialDialog and showing before it is read.
        waitFor("the message", () -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        assertEquals(product.getString(R.string.product_not_found), dialog.getContentView().getText().toString());
        // The positive button is what closes the page.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(product.isFinishing());
    }

    @Test
    public void aProductWithoutOffersShowsTheNotAvailableViewWithAlternatives() {
        // Product 121 has no offers, so the page shows the not-available view instead of tabs.
        ProductDetailsActivity_ product = open("ae", 121, "mixa-mini-blender");
        RecyclerView unlucky = product.findViewById(R.id.unluckyList);
        // The adapter is swapped for `ProductNotAvailableAdapter` once the page finds there are no
        // offers.
        waitFor("the alternatives", () -> unlucky.getAdapter() instanceof ProductNotAvailableAdapter);
        assertEquals(View.GONE, product.findViewById(R.id.tabs).getVisibility());
        layout(unlucky);
        // the notice, the product's header, then the first group of related products
        assertEquals(3, unlucky.getAdapter().getItemCount());
        assertEquals("Mixa Mini Personal Blender", text(row(unlucky, 1), R.id.name));
        assertEquals("Similar products", text(row(unlucky, 2), R.id.title));
    }

    @Test
    public void aUsedOnlyProductShowsNoPriceOnlineAndItsUsedOffer() {
        // The "sa" country, where product 125 has only a used offer.
        ProductDetailsActivity_ product = open("sa", 125, "nova-band-2");
        // no new offer: no nearby or insights tab, and the online tab has no price
        assertEquals("[Online stores (0), Used & refurbished (1), Specs]", tabTitles(product).toString());
        // No row-count wait here: the online list is read straight after selecting the tab.
        RecyclerView offers = selectTab(product, "Online", OnlineStoresTab.class).getView().findViewById(R.id.list);
        layout(offers);
        // Row 1, the price row, shows the to-be-announced text instead of a price.
        assertEquals(product.getString(R.string.price_to_be_announced), text(row(offers, 1), R.id.price));
        RecyclerView used = list(selectTab(product, "Used", UsedProductsTab.class), R.id.list, 3);
        assertEquals("142 SAR", text(row(used, 1), R.id.price));
        assertEquals("Qimma", text(row(used, 2), R.id.storeName));
    }

    @Test
    public void theFavouriteAsksToLogInFirstThenTogglesForTheUser() throws Exception {
        // `nanoTime` makes the address new on each run, so the registration never finds the
        // account already there.
        String email = "pfav" + System.nanoTime() + "@example.com";
        register(email, "secret123");
        MainActivity_ home = startLauncherAndChoose("ae").get();
        Intent intent = ProductDetailsActivity_.intent(home).pid(104).slug("orbis-p5-5g-128gb").get();
        // The controller is kept so the page can be paused and resumed around the login.
        ActivityController<ProductDetailsActivity_> controller = Robolectric.buildActivity(ProductDetailsActivity_.class, intent).setup();
        ProductDetailsActivity_ product = controller.get();
        // The favourite item shows only once the page has loaded.
        waitFor("the menu", () -> shadowOf(product).getOptionsMenu().findItem(R.id.favorite).isVisible());
        // Tapped while logged out, so the page starts the login choice instead of toggling.
        shadowOf(product).clickMenuItem(R.id.favorite);
        Intent login = nextStartedActivity(product);
        assertEquals(LoginSignUpActivity_.class.getName(), login.getComponent().getClassName());

        // logging in and coming back adds the favourite that was asked for
        controller.pause();
        LoginSignUpActivity_ choice = Robolectric.buildActivity(LoginSignUpActivity_.class, login).setup().get();
        choice.findViewById(R.id.log_in).performClick();
        // The log-in button starts `LoginActivity_`, built from the intent it started.
        LoginActivity_ form = Robolectric.buildActivity(LoginActivity_.class, nextStartedActivity(choice)).setup().get();
        ((TextView) form.findViewById(R.id.email)).setText(email);
        ((TextView) form.findViewById(R.id.password)).setText("secret123");
        form.findViewById(R.id.logIn).performClick();
        // The login form finishes once the login succeeds.
        waitFor("the login", form::isFinishing);
        // On resume the page adds the favourite that was asked for before the login.
        controller.resume();
        waitFor("the favourite", () -> favouriteIcon(product) == R.drawable.product_fav_active);
        // A fresh page built from the same intent must read the favourite back from the server.
        ProductDetailsActivity_ again = open(intent);
        waitFor("the favourite state from the server", () -> favouriteIcon(again) == R.drawable.product_fav_active);

        // a second tap removes it, also on the server (once the page's own calls have answered)
        waitForApiCalls();
        shadowOf(again).clickMenuItem(R.id.favorite);
        // The icon switches back at once; the next page checks the server state.
        waitFor("the removal", () -> favouriteIcon(again) == R.drawable.product_fav);
        settle();
        ProductDetailsActivity_ third = open(intent);
        // `tabs` waits for the third page to load before `settle` and the icon check.
        tabs(third);
        settle();
        assertEquals(R.drawable.product_fav, favouriteIcon(third));
    }

    private static int favouriteIcon(ProductDetailsActivity_ product) {
        // The icon is matched by the drawable resource it was created from, like the trend icon in
        // `assertTrend`.
        return shadowOf(shadowOf(product).getOptionsMenu().findItem(R.id.favorite).getIcon()).getCreatedFromResId();
    }

    /** A new account on the server (as if made earlier on another device). */
    static void register(String email, String password) throws Exception {
        // Posts directly to the test server's registration form, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "ae/en/user/registration/submit?token=test").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The field names have their brackets percent-encoded, and the email is URL-encoded
        // because of its "@".
        String form = "Profile%5Bfirstname%5D=Fav&RegistrationForm%5BEmail%5D=" + URLEncoder.encode(email, "UTF-8")
                + "&RegistrationForm%5BPassword%5D=" + password + "&RegistrationForm%5BverifyPassword%5D=" + password;
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; 200 means the account was made.
        assertEquals(200, c.getResponseCode());
    }
}
