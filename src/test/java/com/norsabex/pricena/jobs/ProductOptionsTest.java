/*
 * Robolectric tests of the product page's option screens. A store row's options link opens that
 * store's listings. The header's variation button opens an options screen, and the product id in
 * its result intent makes the page reload that variant. A store's international listings and a
 * similar product open their own screens, and a product without variations hides the button. The
 * helpers are used in a fixed order: select the Online tab and wait for an exact row count, lay
 * out, then read rows. `openOptions` keeps the intent it started so the test can later hand the
 * same request back through `receiveResult`.
 */
package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.ProductPageTest.layout;
import static com.norsabex.pricena.jobs.ProductPageTest.list;
import static com.norsabex.pricena.jobs.ProductPageTest.open;
import static com.norsabex.pricena.jobs.ProductPageTest.openFromSearch;
import static com.norsabex.pricena.jobs.ProductPageTest.row;
import static com.norsabex.pricena.jobs.ProductPageTest.selectTab;
import static com.norsabex.pricena.jobs.ProductPageTest.tabTitles;
import static com.norsabex.pricena.jobs.ProductPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.InternationalMoreOptionsActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.MoreOptionsActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.ProductOptionsActivity_;
import com.norsabex.pricena.activities.SimilarProductActivity_;
import com.norsabex.pricena.tabs.OnlineStoresTab;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Product options: variations, all offers of a store, international offers, similar products. */
public class ProductOptionsTest extends AppTestCase {

    /**
     * Selects the first tab whose title starts with "Online", waits until its list holds exactly
     * `rows` items, then lays it out. Any other count fails the wait, so each caller states the
     * row count for the product it opened.
     */
    private static RecyclerView offers(ProductDetailsActivity_ product, int rows) {
        return list(selectTab(product, "Online", OnlineStoresTab.class), R.id.list, rows);
    }

    /** Taps the header's variation button and opens the options screen it starts. */
    private static ProductOptionsActivity_ openOptions(ProductDetailsActivity_ product, RecyclerView offers, Intent[] started) {
        // Row 0 is the header row, and the variation button lives inside it.
        row(offers, 0).findViewById(R.id.btnVariation).performClick();
        // Kept in the caller's one-slot array because `receiveResult` later needs this exact
        // request intent. Returning only the screen would lose it.
        started[0] = nextStartedActivity(product);
        assertEquals(ProductOptionsActivity_.class.getName(), started[0].getComponent().getClassName());
        // `setup()` runs the screen through create, start and resume with the started intent, so
        // it reads the same extras the page put there.
        return Robolectric.buildActivity(ProductOptionsActivity_.class, started[0]).setup().get();
    }

    /**
     * Unlike `list`, this does not wait: the options screen must hold `rows` items straight after
     * `setup` or a click, or the assertion fails.
     */
    private static RecyclerView options(ProductOptionsActivity_ screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list);
        assertEquals(rows, list.getAdapter().getItemCount());
        // Laying out after the count check lets `row` find bound view holders.
        layout(list);
        return list;
    }

    @Test
    public void aStoresOffersAndTheVariationsOfTheProduct_theChosenVariantReloads() {
        // The first search result for this query in the "ae" country, which `ProductPageTest`
        // shows is pid 101.
        ProductDetailsActivity_ product = openFromSearch("ae", "nova x1", 0);
        // Nine rows: header, summary, three stores, the international header and store, and the
        // similar products, as the row checks in `ProductPageTest` lay out.
        RecyclerView offers = offers(product, 9);
        assertEquals("128GB, Black", text(row(offers, 0), R.id.btnVariation));

        // all offers of one store: ShopZone has two listings of the product
        row(offers, 3).findViewById(R.id.options).performClick();
        // Row 3 is the store with "+1 option", so its options link starts the store-options
        // screen.
        Intent storeOptions = nextStartedActivity(product);
        assertEquals(MoreOptionsActivity_.class.getName(), storeOptions.getComponent().getClassName());
        MoreOptionsActivity_ store = Robolectric.buildActivity(MoreOptionsActivity_.class, storeOptions).setup().get();
        RecyclerView storeList = store.findViewById(R.id.list);
        // The adapter can still be null when `setup` returns, so the condition checks it before
        // the count of two listings.
        waitFor("the store's offers", () -> storeList.getAdapter() != null && storeList.getAdapter().getItemCount() == 2);
        layout(storeList);
        assertEquals("ShopZone", text(row(storeList, 0), R.id.storeName));
        assertEquals("2411", text(row(storeList, 0), R.id.price));
        assertEquals("2649", text(row(storeList, 1), R.id.price));
        // `getTitle` returns a CharSequence, so it is turned into a String before comparing with
        // the resource text.
        assertEquals(store.getString(R.string.store_options), String.valueOf(((Toolbar) store.findViewById(R.id.toolbar)).getTitle()));

        // the options of the current model: all options, storage, colour, apply
        Intent[] started = new Intent[1];
        // Opens the options screen, and `started[0]` now holds the request intent for the later
        // `receiveResult`.
        ProductOptionsActivity_ screen = openOptions(product, offers, started);
        // Four rows: all options, storage, colour and the apply row.
        RecyclerView list = options(screen, 4);
        // The title is looked up from the decor view because it sits outside the list.
        assertEquals(screen.getString(R.string.Options), text(screen.getWindow().getDecorView(), R.id.titleText));
        assertEquals("Storage", text(row(list, 1), R.id.optionName));
        assertEquals("128GB", text(row(list, 1), R.id.optionValue));
        assertEquals("Black", text(row(list, 2), R.id.optionValue));
        // storage offers only the values that exist in black
        row(list, 1).performClick();
        // A tap on the storage row swaps the list to that attribute's choices; only two remain for
        // black, and row 1 is 256GB.
        list = options(screen, 2);
        assertEquals("256GB", text(row(list, 1), R.id.optionName));
        // Picking a choice brings back the four-row summary with the new value filled in.
        row(list, 1).performClick();
        list = options(screen, 4);
        assertEquals("256GB", text(row(list, 1), R.id.optionValue));
        // The apply button is in row 3; only this tap sets the result checked next.
        row(list, 3).findViewById(R.id.applyBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen variant comes back as a String extra "pid", here 102.
        assertEquals("102", shadowOf(screen).getResultIntent().getStringExtra("pid"));

        // the page reloads the offers of the chosen variant
        shadowOf(product).receiveResult(started[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // `offers` is looked up again on every poll, because the page rebuilds its list when the
        // new variant loads. The header label changing is the sign the reload happened.
        waitFor("the variant", () -> "256GB, Black".equals(text(row(offers(product, 9), 0), R.id.btnVariation)));
        // Fetched again so the following rows come from the reloaded list, not the earlier layout.
        offers = offers(product, 9);
        assertEquals("2853 AED", text(row(offers, 1), R.id.price));
        assertEquals("Nova X1 256GB Black", text(row(offers, 2), R.id.name));
        // `getPid` returns a long, so the String "102" from the result has become the page's
        // numeric id.
        assertEquals(102L, product.getPid());

        // "all options" lists every model with its price, cheapest first; picking one reloads that variant
        screen = openOptions(product, offers, started);
        // Row 0 is "all options"; tapping it turns the list into one row per model.
        row(options(screen, 4), 0).performClick();
        // Three models, listed cheapest first with their prices.
        list = options(screen, 3);
        assertEquals("128GB, Black", text(row(list, 0), R.id.optionName));
        assertEquals("128GB, Silver", text(row(list, 1), R.id.optionName));
        assertEquals("AED 2462", text(row(list, 1), R.id.price));
        // A tap on a model sets the result at once, without the apply row.
        row(list, 1).performClick();
        assertEquals("103", shadowOf(screen).getResultIntent().getStringExtra("pid"));
        // `started[0]` was overwritten by the second `openOptions`, so this passes back the second
        // request.
        shadowOf(product).receiveResult(started[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // (no international offer for this one)
        waitFor("the silver variant", () -> "128GB, Silver".equals(text(row(offers(product, 7), 0), R.id.btnVariation)));
        // Seven rows instead of nine: with no international offer for this variant, the
        // international header and store rows are gone.
        offers = offers(product, 7);
        assertEquals("2462 AED", text(row(offers, 1), R.id.price));
        // The counts in the titles belong to the silver variant now shown; the nearby count
        // differs from the black model's one in `ProductPageTest`.
        assertEquals("[Online stores (3), Nearby stores (2), Used & refurbished (1), Reviews (2), Our review, Specs, Price insights]",
                tabTitles(product).toString());
    }

    @Test
    public void theInternationalOffersOfOneStoreAndASimilarProductOpenFromTheProductPage() {
        // Opens the page straight from an id intent instead of through search.
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // Product 117 lays out its offers differently from the phone in the first test.
        ProductDetailsActivity_ product = open(ProductDetailsActivity_.intent(home).pid(117).slug("auralis-home-speaker").get());
        // the header, the stores header, two local stores, the international header, GlobalCart
        // (two listings), two similar groups
        RecyclerView offers = offers(product, 8);
        // Index 5 follows the layout above: 0 header, 1 stores header, 2 and 3 local stores, 4
        // international header, 5 the international store.
        View globalCart = row(offers, 5);
        assertEquals("GlobalCart", text(globalCart, R.id.storeName));
        assertEquals("843", text(globalCart, R.id.price));
        // "+1 option" means the store has one listing besides the one shown, which gives the two
        // rows checked below.
        assertEquals("+1 option", text(globalCart, R.id.options));
        globalCart.findViewById(R.id.options).performClick();
        Intent intent = nextStartedActivity(product);
        assertEquals(InternationalMoreOptionsActivity_.class.getName(), intent.getComponent().getClassName());
        InternationalMoreOptionsActivity_ international = Robolectric.buildActivity(InternationalMoreOptionsActivity_.class, intent).setup().get();
        RecyclerView list = international.findViewById(R.id.list);
        layout(list);
        // No wait here: the international screen's list is expected to be filled as soon as
        // `setup` returns.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Auralis Home Smart Speaker", text(row(list, 0), R.id.name));
        assertEquals("Auralis Home Smart Speaker (US plug)", text(row(list, 1), R.id.name));
        assertEquals("889", text(row(list, 1), R.id.price));

        // a product of the similar list opens in a product page
        RecyclerView similarList = row(offers, 6).findViewById(R.id.list);
        // Row 6 holds a nested list of similar products; a tap on its first item opens a plain
        // product page.
        clickItem(similarList, 0);
        Intent next = nextStartedActivity(product);
        assertEquals(ProductDetailsActivity_.class.getName(), next.getComponent().getClassName());
        // the page's own callback for a chosen product opens the similar product's page on top
        // (no built list calls it on this page)
        product.onProductSelected("nova-band-2", 125, null, null);
        Intent similar = nextStartedActivity(product);
        // Unlike the tap above, this callback starts `SimilarProductActivity_` rather than another
        // `ProductDetailsActivity_`.
        assertEquals(SimilarProductActivity_.class.getName(), similar.getComponent().getClassName());
        SimilarProductActivity_ page = Robolectric.buildActivity(SimilarProductActivity_.class, similar).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabs);
        // The similar page's tabs fill in only after its data loads, so zero tabs means not ready
        // yet.
        waitFor("the similar product's tabs", () -> tabs.getTabCount() > 0);
        assertEquals("Online stores (3)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    @Test
    public void aProductWithoutVariationsHasNoVariationButton() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // Product 104 has no variations.
        ProductDetailsActivity_ product = open(ProductDetailsActivity_.intent(home).pid(104).slug("orbis-p5-5g-128gb").get());
        // Seven rows; row 0 is the header holding the hidden button.
        View header = row(offers(product, 7), 0);
        // GONE rather than INVISIBLE, so the button takes no space in the header.
        assertEquals(View.GONE, header.findViewById(R.id.btnVariation).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.arrow).getVisibility());
        // `performClick` runs any listener even on a GONE view, so this checks that the tap itself
        // starts nothing, not only that the button is hidden.
        header.findViewById(R.id.btnVariation).performClick();
        assertNull(nextStartedActivity(product));
    }
}
