/*
 * Opens the stores list from the home drawer, then a store's page, and checks its tabs, links and
 * buttons, and also the list's search box. A screen that a tap starts is found through the intent
 * its opener queued. Where the test needs the screen itself, it is launched from that intent; the
 * others are checked only through their intents. tabList selects a page of the store's pager and
 * finds the list inside that page's fragment. installBrowser makes an activity that handles http
 * links known to the package manager.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AddReviewActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.activities.StoresActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.tabs.PoliciesTab_;
import com.norsabex.pricena.tabs.ReviewsTab_;
import com.norsabex.pricena.tabs.StoreGeneralInfoTab_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The stores directory and a store's page with its reviews, info and policies. */
public class StoresTest extends AppTestCase {

    /**
     * Country "ae" is chosen at the first start; the drawer's stores item makes home start
     * StoresActivity_, which is launched from that intent.
     */
    private StoresActivity_ openStores() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.stores);
        return launch(StoresActivity_.class, nextStartedActivity(home, StoresActivity_.class));
    }

    @Test
    public void aStoreOpensItsPageWithReviewsInfoPoliciesProductsAndAddReview() {
        StoresActivity_ stores = openStores();
        RecyclerView list = stores.findViewById(R.id.list);
        // the stores cached at start-up, with the review counts the server computed
        assertEquals(Arrays.asList("ShopZone", "MegaMart", "TechHub", "GlobalCart"), listTexts(list, R.id.storeName));
        // The bracketed count of the first store equals the 23 reviews its page reaches once every
        // page is loaded.
        assertEquals("(23)", listTexts(list, R.id.reviewsCount).get(0));

        listRow(list, 0).performClick();
        StoreReviewActivity_ store = launch(StoreReviewActivity_.class, nextStartedActivity(stores, StoreReviewActivity_.class));
        ViewPager pager = store.findViewById(R.id.pager);
        // The pager's adapter is set only once the store page has its data, so this waits for the
        // store to load.
        waitFor("the store page", () -> pager.getAdapter() != null);
        assertEquals("ShopZone", store.getSupportActionBar().getTitle());
        // The rating line joins the localized label, a space and the average.
        assertEquals(store.getString(R.string.average_rating) + " 3.6", ((TextView) store.findViewById(R.id.reviewsCount)).getText().toString());

        // reviews: the first 20 come with the store, scrolling fetches the rest
        RecyclerView reviews = tabList(store, pager, 0);
        assertEquals(20, reviews.getAdapter().getItemCount());
        reviews.scrollBy(0, 5000);
        // Scrolling far past the end fetches the next page; the count then reaches the 23 shown in
        // the stores list.
        waitFor("the next page of reviews", () -> reviews.getAdapter().getItemCount() == 23);

        // general info: the website opens in the app's web view (no browser here), the phone in
        // the dialer; without a mail app the e-mail row says so
        RecyclerView info = tabList(store, pager, 1);
        List<String> titles = listTexts(info, R.id.title);
        assertEquals(store.getString(R.string.Website), titles.get(0));
        listRow(info, 0).findViewById(R.id.url).performClick();
        Intent web = nextStartedActivity(store, WebViewActivity_.class);
        // The url extra is the store's website, built from the test server's base URL and store id
        // 1.
        assertEquals(server.baseUrl() + "store/1/", String.valueOf(web.getExtras().get("url")));
        // The contact row is the last row of the info list.
        View contact = listRow(info, titles.size() - 1);
        assertEquals("+971 4 555 0101", ((TextView) contact.findViewById(R.id.phone)).getText().toString());
        contact.findViewById(R.id.phoneLayout).performClick();
        // The dial intent carries the number unchanged after tel:, spaces included.
        Intent dial = nextStartedActivity(store);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971 4 555 0101", dial.getDataString());
        contact.findViewById(R.id.emailLayout).performClick();
        // No mail app is registered here, so the e-mail tap ends in this toast instead of a
        // started screen.
        assertEquals(store.getString(R.string.there_is_no_email_client), ShadowToast.getTextOfLatestToast());

        // policies: with a browser installed, a policy link opens in it as a custom tab
        installBrowser();
        RecyclerView policies = tabList(store, pager, 2);
        List<String> links = listTexts(policies, R.id.link);
        // The returns link is found by its label, which joins a localized prefix and the host of
        // the server's URL.
        int returns = links.indexOf(store.getString(R.string.more_info_on) + " 127.0.0.1");
        listRow(policies, returns).findViewById(R.id.link).performClick();
        Intent tab = nextStartedActivity(store);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The intent targets the browser registered just above, and the session extra marks it as
        // a custom tab rather than a plain view intent.
        assertEquals("com.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(server.baseUrl() + "store/1/returns", tab.getDataString());

        // all products: the results of the store
        store.findViewById(R.id.seeAll).performClick();
        Intent search = nextStartedActivity(store, SearchActivity_.class);
        // The search is limited to this store by its id, the same 1 used in its URLs.
        assertEquals("1", ((SearchParams) search.getSerializableExtra("searchParams")).stores);
        assertEquals("ShopZone " + store.getString(R.string.products), search.getStringExtra("title"));

        // add review: logged out it asks to log in; logged in it opens the form for this store
        store.findViewById(R.id.addReview).performClick();
        // Logged out, the tap only starts the login screen; logInAsDemo completes the login from
        // that intent so the second tap goes further.
        logInAsDemo(nextStartedActivity(store, LoginSignUpActivity_.class));
        store.findViewById(R.id.addReview).performClick();
        // The review form is preset to this store's id.
        assertEquals("1", nextStartedActivity(store, AddReviewActivity_.class).getStringExtra("defaultStoreId"));
    }

    @Test
    public void typingFiltersTheStoresByEitherNameAndClosingShowsAllAgain() {
        StoresActivity_ stores = openStores();
        RecyclerView list = stores.findViewById(R.id.list);
        SearchView search = stores.findViewById(R.id.searchView);
        // The field is opened before typing; setQuery with submit false filters on the text change
        // alone, with no waiting.
        search.setIconified(false);
        List<String> all = Arrays.asList("ShopZone", "MegaMart", "TechHub", "GlobalCart");

        // any case, trimmed, in the store's name or its other-language name
        search.setQuery("MEGA", false);
        // MEGA matches MegaMart regardless of case.
        assertEquals(Arrays.asList("MegaMart"), listTexts(list, R.id.storeName));
        search.setQuery("  AR ", false);
        // The spaces are trimmed and ar matches inside two names, which keep their list order.
        assertEquals(Arrays.asList("MegaMart", "GlobalCart"), listTexts(list, R.id.storeName));
        search.setQuery("هب", false);
        // This text matches none of the English names; it finds TechHub through its other-language
        // name.
        assertEquals(Arrays.asList("TechHub"), listTexts(list, R.id.storeName));
        search.setQuery("qimma", false);
        // A query that matches nothing empties the list.
        assertEquals(Arrays.asList(), listTexts(list, R.id.storeName));
        // blank text shows every store
        search.setQuery("   ", false);
        assertEquals(all, listTexts(list, R.id.storeName));

        // the close button first empties the text (all stores again), then closes the field
        search.setQuery("tech", false);
        assertEquals(Arrays.asList("TechHub"), listTexts(list, R.id.storeName));
        search.findViewById(R.id.search_close_btn).performClick();
        // The first close tap only clears the query, which brings back the full list; the field
        // stays open.
        assertEquals("", search.getQuery().toString());
        assertEquals(all, listTexts(list, R.id.storeName));
        search.findViewById(R.id.search_close_btn).performClick();
        // The second tap, with the query already empty, closes the field.
        assertTrue(search.isIconified());
    }

    private static void installBrowser() {
        // This adds one activity and a filter to Robolectric's package manager so that a default
        // ACTION_VIEW intent with an http link resolves to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the http scheme is registered, so https links would not resolve to this activity.
        filter.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** The list of a store tab, after the tab was shown. */
    static RecyclerView tabList(StoreReviewActivity_ store, ViewPager pager, int page) {
        // Selecting the page and idling the main looper lets the pager create and attach that
        // tab's fragment before it is looked for.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 is the reviews tab, page 1 general info, and any other number the policies tab.
        Class<?> tab = page == 0 ? ReviewsTab_.class : page == 1 ? StoreGeneralInfoTab_.class : PoliciesTab_.class;
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                // The first attached fragment of the tab's class gives the list from its view.
                return f.getView().findViewById(R.id.list);
            }
        }
        // Reached when no attached fragment has that class.
        throw new AssertionError("no tab " + page);
    }
}
