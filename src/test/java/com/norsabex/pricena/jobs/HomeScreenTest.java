/*
 * Drives the home screen in Robolectric against the server's data and checks its rows, the screen
 * each tap starts, the paging of product groups and pull-to-refresh. Both tests begin with
 * startHome, which picks the "ae" country, waits until slidersSyncMillis is set and closes the
 * first-run tutorial. The helpers lay the home RecyclerView out before reading it, because view
 * holders exist only after a layout pass. rows turns the list into titles, row returns one
 * laid-out item, and scrollDown scrolls to trigger the next page. State shared across steps lives
 * in prefs() and the PreferencesManager statics, and the second test follows the page counter and
 * cached groups stored there.
 */
package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.FirstStartTest.layout;
import static com.norsabex.pricena.jobs.FirstStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.OffersActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.StoresActivity_;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's sections, their taps, paging of the product groups, pull-to-refresh. */
public class HomeScreenTest extends AppTestCase {

    /**
     * Reads the seeded home top to bottom, taps each section's entries and checks every started
     * intent, then views two products and refreshes so a history row appears.
     */
    @Test
    public void homeShowsTheSectionsOfTheSeedAndEachTapOpensItsScreen() throws Exception {
        runStartedServices();
        MainActivity_ home = startHome();
        // Both must hold before the rows are read: a non-empty gcmId in prefs and a non-null
        // getCategoriesAr result.
        waitFor("the push registration, the feed and the categories that end the chain",
                () -> !prefs().gcmId().get().isEmpty() && PreferencesManager.getCategoriesAr() != null);
        RecyclerView list = home.findViewById(R.id.list);
        // This order fixes the indices used below: banners at 0, stores at 1, the product group at
        // 4 and coupons at 6.
        assertEquals(Arrays.asList("banners", "Stores on Pricena", "Deals and coupons", "Biggest price drops", "Smartphones",
                "Shop fashion", "Latest coupons"), rows(list));

        // banners: the first opens its product, the second a category search
        ViewPager banners = row(list, 0).findViewById(R.id.imagesPager);
        // Three pages are expected. Child 0 is a product banner, which carries pid 101, and child
        // 1 is a category banner, whose search carries category id "121".
        assertEquals(3, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        Intent product = nextStartedActivity(home);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        // The default of 0 makes a missing pid fail the comparison instead of throwing.
        assertEquals(101L, product.getLongExtra("pid", 0));
        banners.getChildAt(1).performClick();
        assertEquals("121", searchParams(nextStartedActivity(home)).selectedCatid);

        // stores: the active ones' logos search the store; "More" lists all stores
        RecyclerView stores = row(list, 1).findViewById(R.id.list);
        // The adapter already knows its 4 stores, but findViewHolderForAdapterPosition returns
        // holders only after the list has been laid out.
        assertEquals(4, stores.getAdapter().getItemCount());
        layout(stores);
        stores.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.storeLogo).performClick();
        Intent storeSearch = nextStartedActivity(home);
        // The logo's search filters on store id "1" through SearchParams.stores and is titled with
        // the store's name followed by " Products".
        assertEquals("1", searchParams(storeSearch).stores);
        assertEquals("ShopZone Products", storeSearch.getStringExtra("title"));
        row(list, 1).findViewById(R.id.more).performClick();
        assertEquals(StoresActivity_.class.getName(), nextStartedActivity(home).getComponent().getClassName());

        // a product group: its cards with name and price, a card opens the product, "More" the search
        View phones = row(list, 4);
        RecyclerView cards = phones.findViewById(R.id.list);
        List<String> prices = texts(cards, R.id.price);
        // Passing the list as the message shows every price on failure. At least three cards are
        // required, and the first price must be digits followed by " AED".
        assertTrue(prices.toString(), prices.size() >= 3 && prices.get(0).matches("\\d+ AED"));
        assertEquals("Nova X1 128GB Black", texts(cards, R.id.title).get(0));
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        product = nextStartedActivity(home);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        // A card opens the product by slug, while the banner above opened it by pid.
        assertEquals("nova-x1-128gb-black", product.getStringExtra("slug"));
        phones.findViewById(R.id.more).performClick();
        Intent groupSearch = nextStartedActivity(home);
        // The group's "More" searches its category id "111" under the group's own title.
        assertEquals("111", searchParams(groupSearch).selectedCatid);
        assertEquals("Smartphones", groupSearch.getStringExtra("title"));

        // coupons: one coupon's "see all" searches its offer; "More" opens the offers
        View coupons = row(list, 6);
        RecyclerView couponList = coupons.findViewById(R.id.list);
        layout(couponList);
        String offerText = ((TextView) couponList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtCoupon)).getText().toString();
        // The coupon row shows the first cached coupon, so its text and, next, its "see all" offer
        // id are compared with PreferencesManager.getCoupons().get(0).
        assertEquals(PreferencesManager.getCoupons().get(0).OfferText, offerText);
        couponList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seeAll).performClick();
        assertEquals(PreferencesManager.getCoupons().get(0).OfferID, searchParams(nextStartedActivity(home)).offer);
        coupons.findViewById(R.id.more).performClick();
        assertEquals(OffersActivity_.class.getName(), nextStartedActivity(home).getComponent().getClassName());

        // after viewing two products, the refreshed home has "Recently viewed", whose "More" is the history
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root).performClick();
        Intent second = nextStartedActivity(home);
        for (Intent viewed : Arrays.asList(product, second)) {
            // Each product page is built from its intent and must be torn down before the next one
            // starts.
            ActivityController<ProductDetailsActivity_> page = Robolectric.buildActivity(ProductDetailsActivity_.class, viewed).setup();
            String pid = String.valueOf(viewed.getLongExtra("pid", 0));
            // The view counts once productViewed for that pid returns a non-empty value.
            waitFor("the product view", () -> !PreferencesManager.productViewed(pid).isEmpty());
            settle(); // its log call
            page.pause().stop().destroy();
        }
        // Calls the refresh listener directly, as a pull would, and the wait that follows ends
        // when the spinner stops.
        home.onRefresh();
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefresh);
        waitFor("the refreshed home", () -> !refresh.isRefreshing());
        List<String> rows = rows(list);
        // The history row is appended after every other row, so it is read at the last index.
        assertEquals("Recently viewed", rows.get(rows.size() - 1));
        View recent = row(list, rows.size() - 1);
        List<String> names = texts(recent.findViewById(R.id.list), R.id.title);
        // Most recent first: the second card viewed, then the first.
        assertEquals(Arrays.asList(texts(cards, R.id.title).get(1), "Nova X1 128GB Black"), names);
        recent.findViewById(R.id.more).performClick();
        assertEquals(HistoryActivity_.class.getName(), nextStartedActivity(home).getComponent().getClassName());
    }

    /**
     * Scrolls through the paged product groups until an empty page stops the requests, then
     * refreshes and checks that paging restarts from the first page.
     */
    @Test
    public void scrollingPagesTheGroupsUntilAnEmptyPageAndPullToRefreshStartsOver() {
        MainActivity_ home = startHome();
        RecyclerView list = home.findViewById(R.id.list);
        // The row count after the first load is the baseline that the paged groups add to.
        int firstRows = list.getAdapter().getItemCount();
        // After the first load the counter already points at page 1, the next page to request.
        assertEquals(1, (int) prefs().homeSlidersPage().get());

        // pages 1 and 2 hold 3 and 2 groups; page 3 is empty and ends the paging
        scrollDown(list);
        waitFor("page 1", () -> prefs().homeSlidersPage().get() == 2);
        scrollDown(list);
        waitFor("page 2", () -> prefs().homeSlidersPage().get() == 3);
        scrollDown(list);
        waitFor("the empty page 3", () -> prefs().homeSlidersPage().get() == -1);
        // Lets the adapter take in the last page before the rows are counted.
        settle();
        assertEquals(rows(list).toString(), firstRows + 5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Headphones and speakers", "For your kitchen", "New arrivals", "Most popular"),
                rows(list).subList(rows(list).size() - 4, rows(list).size()));
        assertEquals(5, PreferencesManager.getPagginatedProductGroups().size());
        // A scroll past the end must leave the counter at -1 and add no rows.
        scrollDown(list);
        settle();
        assertEquals("no request after the last page", -1, (int) prefs().homeSlidersPage().get());
        assertEquals(firstRows + 5, list.getAdapter().getItemCount());

        // pull-to-refresh empties the caches and runs the chain again from page 0
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefresh);
        // Kept so the refresh can be shown to have synced again.
        long synced = prefs().slidersSyncMillis().get();
        home.onRefresh();
        // Straight after onRefresh the spinner shows, the counter is reset to 0 and the paged
        // cache is empty, before any answer arrives.
        assertTrue(refresh.isRefreshing());
        assertEquals(0, (int) prefs().homeSlidersPage().get());
        assertEquals(0, PreferencesManager.getPagginatedProductGroups().size());
        waitFor("the refreshed home", () -> !refresh.isRefreshing());
        // After the reload the counter is back at 1 and three groups are cached, and the list has
        // its first-load size again.
        assertTrue(prefs().slidersSyncMillis().get() > synced);
        assertEquals(1, (int) prefs().homeSlidersPage().get());
        assertEquals(3, PreferencesManager.getProductGroups().size());
        assertEquals(firstRows, list.getAdapter().getItemCount());
        scrollDown(list);
        waitFor("page 1 again", () -> prefs().homeSlidersPage().get() == 2);
    }

    // ------------------------------------------------------------------ helpers of this job

    private static MainActivity_ startHome() {
        // The launcher run with the "ae" choice yields the home activity, whose data counts as
        // loaded once a sync time is stored.
        MainActivity_ home = startLauncherAndChoose("ae").get();
        waitFor("the home data", () -> prefs().slidersSyncMillis().get() > 0);
        // The first run shows a tutorial over the home screen, which is closed before any row is
        // tapped.
        home.findViewById(R.id.closeButton).performClick(); // the first run's tutorial
        return home;
    }

    private static void scrollDown(RecyclerView list) {
        // A fixed layout is needed first so the list has children to scroll, and 400 pixels down
        // reaches the bottom that triggers paging.
        layoutTall(list);
        list.scrollBy(0, 400);
    }

    private static void layoutTall(RecyclerView list) {
        // An exact 1080x1920 size makes the measure independent of any parent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        // Throws a NullPointerException if the position got no holder in that layout, for example
        // one below the visible area.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One entry per row of the home list: its title, or "banners" for the banner pager. */
    private static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.title);
            // A row with an image pager counts as "banners". Any other row gives its title text,
            // or "?" if it has no title view.
            rows.add(row.findViewById(R.id.imagesPager) != null ? "banners" : title == null ? "?" : title.getText().toString());
        }
        return rows;
    }

    private static SearchParams searchParams(Intent intent) {
        // Fails unless the intent targets the search screen before its searchParams extra is cast.
        assertEquals(SearchActivity_.class.getName(), intent.getComponent().getClassName());
        return (SearchParams) intent.getSerializableExtra("searchParams");
    }
}
