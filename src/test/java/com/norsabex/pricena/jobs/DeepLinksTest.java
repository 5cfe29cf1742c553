/*
 * Checks deep links end to end: how they resolve in the manifest, how they are parsed and which
 * screen they open. view builds browsable VIEW intents, parse hands a URI straight to
 * DeepLinkingUtils.parseDeepLink, and open starts MainActivity_ with the link and returns the next
 * intent it starts. Before each test, a first start for "ae" runs so that stores and categories
 * are cached. Parsing store names and category paths depends on that cache, and one case clears
 * the stores to show that a store link then gives null. Country changes persist in preferences, so
 * the country switch is checked last in its test.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.StoresActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.api.entities.PushMessage;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.utils.DeepLinkingUtils;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * VIEW intents to the launcher go through DeepLinkingUtils to their screens.
 */
public class DeepLinksTest extends AppTestCase {

    /**
     * Runs before each test, so every test starts from a completed first start with its caches
     * filled.
     */
    @Before
    public void firstStart() throws Exception {
        // with the push token kept, the first start runs its whole chain (stores and categories)
        runStartedServices();
        startLauncherAndChoose("ae");
        // The wait ends once the Arabic categories are saved, which the test treats as the end of
        // the chain.
        waitFor("the end of the start chain", () -> PreferencesManager.getCategoriesAr() != null);
    }

    @Test
    public void productLinkOpensTheProductFromTheLauncher() {
        Intent link = view("https://ae.shop.example/en/product/nova-x1-128gb-black-101");
        // The product slug and id are split at the last hyphen: "nova-x1-128gb-black-101" gives
        // slug "nova-x1-128gb-black" and pid 101, passed as a long extra.
        Intent started = open(link);
        assertEquals(ProductDetailsActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(101L, started.getLongExtra("pid", 0));
        assertEquals("nova-x1-128gb-black", started.getStringExtra("slug"));

        // the manifest sends every link form to the launcher, and no other site's links
        String[] ours = {"https://ae.shop.example/en/stores", "http://sa.shop.example/mobiles#brand/nova",
                "pricena://app/ae/product/nova-x1-128gb-black/101", "app://shop.example/ae/stores"};
        // Covers four forms: https web, http with a fragment, the custom scheme and the short
        // link. Each must resolve to exactly one handler, MainActivity_.
        for (String uri : ours) {
            List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view(uri), 0);
            assertEquals(uri, 1, handlers.size());
            assertEquals(MainActivity_.class.getName(), handlers.get(0).activityInfo.name);
        }
        // A link on any other host matches no activity of the app.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view("https://example.com/en/stores"), 0).isEmpty());
    }

    @Test
    public void parserTurnsEachLinkFormIntoItsMessage() {
        // This link has no language segment and still parses, taking the country "ae" from the
        // subdomain.
        PushMessage m = parse("https://ae.shop.example/product/nova-x1-128gb-black-101");
        assertEquals("ae", m.cc);
        assertEquals("4", m.t);
        assertEquals("101", m.params.pid);
        assertEquals("nova-x1-128gb-black", m.params.slug);
        // With no trailing number, pid is "0" and the whole last segment becomes the slug.
        m = parse("https://ae.shop.example/ar/product/nova-x1");
        assertEquals("0", m.params.pid);
        assertEquals("nova-x1", m.params.slug);
        // A trailing slash does not change the link's type.
        assertEquals("7", parse("https://ae.shop.example/en/stores/").t);
        assertEquals("9", parse("https://ae.shop.example/en/offers").t);
        // An offer link takes the id "502" from its last segment, and its title from the store
        // name plus " Offers".
        m = parse("https://ae.shop.example/en/offers/megamart/502");
        assertEquals("5", m.t);
        assertEquals("502", m.params.offer);
        assertEquals("megamart Offers", m.params.searchTitle);
        // Store names are looked up in the cached stores: shopzone gives id "1" and megamart gives
        // "2". The reviews suffix switches the type from "1" to "8".
        m = parse("https://ae.shop.example/en/stores/shopzone");
        assertEquals("1", m.t);
        assertEquals("1", m.params.stores);
        m = parse("https://ae.shop.example/en/stores/megamart/reviews");
        assertEquals("8", m.t);
        assertEquals("2", m.params.stores);
        // Category path slugs map to ids: electronics/mobiles-tablets gives "11", and adding
        // smartphones gives "111". A brand segment in the path sets brands.
        assertEquals("11", parse("https://ae.shop.example/en/electronics/mobiles-tablets").params.selectedCatid);
        m = parse("https://ae.shop.example/en/electronics/mobiles-tablets/smartphones/brand/nova");
        assertEquals("111", m.params.selectedCatid);
        assertEquals("nova", m.params.brands);
        // The query parameter s becomes the keyword.
        assertEquals("nova", parse("https://ae.shop.example/en/search?s=nova").params.keyword);
        // The go link reads pid, store and src from the query into pid, stores and slug.
        m = parse("https://ae.shop.example/en/product/go?pid=101&store=1&src=nova-x1-128gb-black&snum=2&srank=1&ref=mail");
        assertEquals("18", m.t);
        assertEquals("101", m.params.pid);
        assertEquals("1", m.params.stores);
        assertEquals("nova-x1-128gb-black", m.params.slug);

        // the #fragment carries the filters
        m = parse("https://ae.shop.example/en/electronics/mobiles-tablets/smartphones#price/100/3000/sort/2/instock/store/1/2/colourprpt/black/white/brand/nova/apex");
        // Tracing the fragment: price/100/3000 sets min and max; sort/2 sets the sort option; a
        // bare instock sets "1"; store/1/2 joins to "1,2"; colourprpt/black/white sets Property1
        // "colour" with values "black,white"; brand/nova/apex gives "nova,apex".
        SearchParams p = m.params;
        assertEquals("111", p.selectedCatid);
        assertEquals("100", p.minprice);
        assertEquals("3000", p.maxprice);
        assertEquals("2", p.sortOption);
        assertEquals("1", p.instock);
        assertEquals("1,2", p.stores);
        assertEquals("colour", p.Property1);
        assertEquals("black,white", p.Property1Values);
        assertEquals("nova,apex", p.brands);
        // a brand list ends where a property starts, and a fragment needs no path
        p = parse("https://ae.shop.example/en/electronics#brand/nova/colourprpt/black").params;
        // The brand list stops at the first segment ending in "prpt", which starts a property.
        assertEquals("nova", p.brands);
        assertEquals("colour", p.Property1);
        assertEquals("black", p.Property1Values);
        // Even with only a host, the fragment's filters are read.
        assertEquals("nova", parse("https://ae.shop.example/#brand/nova").params.brands);

        // the custom scheme: country first, then keyword/value pairs, with or without filters
        m = parse("pricena://app/ae/product/nova-x1-128gb-black/101");
        // In this form the product id is its own segment after the slug, not a hyphen suffix.
        assertEquals("ae", m.cc);
        assertEquals("4", m.t);
        assertEquals("101", m.params.pid);
        m = parse("pricena://app/sa/keyword/nova/category/111#store/4/offer");
        assertEquals("sa", m.cc);
        assertEquals("nova", m.params.keyword);
        assertEquals("111", m.params.selectedCatid);
        // Store ids are taken as given here, with no name lookup; a bare offer segment sets the
        // offer to "*".
        assertEquals("4", m.params.stores);
        assertEquals("*", m.params.offer);

        // a short link goes through the web parser
        assertEquals("7", parse("app://shop.example/ae/stores").t);
        // a link with no path says nothing
        assertNull(parse("https://ae.shop.example/"));
        // with no stores cached (as right after a country switch) a store link says nothing, with a fragment too
        PreferencesManager.saveStores(null);
        assertNull(parse("https://ae.shop.example/en/stores/shopzone#sort/1"));
        assertNull(parse("https://ae.shop.example/en/stores/megamart/reviews#sort/1"));
    }

    @Test
    public void linksOfAnotherCountrySwitchItAndOthersFallBack() {
        // an unknown country stays on the current one
        assertEquals(StoresActivity_.class.getName(), open(view("https://zz.shop.example/en/stores")).getComponent().getClassName());
        // The unknown country "zz" leaves the saved country as it was.
        assertEquals("ae", prefs().countryCode().get());
        // a search link opens the search with its filters
        Intent search = open(view("https://ae.shop.example/en/electronics#brand/nova"));
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        SearchParams params = (SearchParams) search.getSerializableExtra("searchParams");
        // The category slug electronics alone gives id "1".
        assertEquals("1", params.selectedCatid);
        assertEquals("nova", params.brands);
        // the store exit: goToStore, validate, then the store's page
        Intent exit = open(view("https://ae.shop.example/en/product/go?pid=101&store=1&src=nova-x1-128gb-black&snum=2&srank=1"));
        assertEquals(WebViewActivity_.class.getName(), exit.getComponent().getClassName());
        // The web view's url ends with the store id and then the product id, taken from the go
        // link's store=1 and pid=101.
        assertTrue(String.valueOf(exit.getExtras().get("url")), String.valueOf(exit.getExtras().get("url")).endsWith("store/1/101"));
        // a login link asks a signed-out user to sign in
        Intent login = open(view("https://ae.shop.example/en/user/login"));
        // The first start leaves the user signed out, so the login link opens the sign-in screen.
        assertEquals(LoginSignUpActivity_.class.getName(), login.getComponent().getClassName());
        // an unparsable link shows home
        MainActivity_ home = Robolectric.buildActivity(MainActivity_.class, view("https://ae.shop.example/")).setup().get();
        waitFor("home", () -> ((RecyclerView) home.findViewById(R.id.list)).getAdapter() != null);
        assertNull(nextStartedActivity(home));

        // a link of the other country switches to it before opening its screen
        assertEquals(StoresActivity_.class.getName(), open(view("https://sa.shop.example/en/stores")).getComponent().getClassName());
        // The switch updates both the saved country and the Retrofit base URL, which now contains
        // "/sa/".
        assertEquals("sa", prefs().countryCode().get());
        assertTrue(PricenaApplication.getRetrofit().baseUrl().toString().contains("/sa/"));
    }

    private static Intent view(String uri) {
        // The BROWSABLE category is added as browsers add it, so that manifest filters requiring
        // it match.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static PushMessage parse(String uri) {
        Context context = RuntimeEnvironment.getApplication();
        // No activity starts here; a null result means the parser could not use the link.
        return DeepLinkingUtils.parseDeepLink(context, Uri.parse(uri));
    }

    /** Starts the launcher with the link and returns the screen it goes to. */
    private static Intent open(Intent link) {
        // setup runs the launcher's create, start and resume with the link as its intent.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, link).setup();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local, so the one-element array holds the started intent; the
        // wait ends when one appears.
        waitFor("a screen for " + link.getData(), () -> (next[0] = nextStartedActivity(controller.get())) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
