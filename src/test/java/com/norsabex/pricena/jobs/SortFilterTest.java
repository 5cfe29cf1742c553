/*
 * Drives a search from the home screen, then the sort and filter screens over its results, and
 * asserts the results, filter rows and chips each choice leads to. Screens are started through
 * Robolectric controllers kept in a map keyed by the activity. child() can therefore pause and
 * stop the screen that opened a child, and back() can destroy the child, deliver its result and
 * restart the opener. Each child must be passed to back() with the opener it was started from,
 * innermost first, because the pending started-for-result intent is taken from that opener's
 * queue.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.FilterBrandActivity_;
import com.norsabex.pricena.activities.FilterCategoriesActivity_;
import com.norsabex.pricena.activities.FilterPropertyActivity_;
import com.norsabex.pricena.activities.FilterStoreActivity_;
import com.norsabex.pricena.activities.FilterSubCategoriesActivity_;
import com.norsabex.pricena.activities.FiltersActivity_;
import com.norsabex.pricena.activities.KeywordRefineActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.PriceRangeActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.SortActivity_;
import com.norsabex.pricena.views.search.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sorting and filtering the search results. */
public class SortFilterTest extends TouchModeTestCase {

    /**
     * Maps each running screen to the controller that started it, so lifecycle steps can be driven
     * on a screen known only as an Activity. start() adds the entry and only back() removes it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /**
     * setup() takes the activity through create, start and resume; its controller is recorded so
     * child() and back() can later move it through the rest of the lifecycle.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Searches from home and waits for the results and their filters. */
    private SearchActivity_ search(String query, int results) {
        // The "ae" choice picks the country on the first start; submitting the query with the
        // keyboard's search action makes home start the results screen, whose intent is then
        // launched here.
        MainActivity_ home = startLauncherAndChoose("ae").get();
        home.findViewById(R.id.openSearch).performClick();
        MaterialSearchView searchView = home.findViewById(R.id.searchView);
        searchView.getSearchView().setText(query);
        searchView.getSearchView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity_ screen = start(SearchActivity_.class, nextStartedActivity(home, SearchActivity_.class));
        waitForResults(screen, results);
        // Results alone are not enough: the filter rows are built from the filters the application
        // holds, so this also waits until PricenaApplication has them.
        waitFor("the filters", () -> PricenaApplication.getCurrentFilters() != null);
        return screen;
    }

    /**
     * Waits for exactly count rows; a list whose adapter is not yet set counts as not ready rather
     * than failing.
     */
    private static void waitForResults(SearchActivity_ screen, int count) {
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(count + " results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /**
     * Returns the text of view id in each row, or null while the list has no adapter, so callers
     * polling this must cope with null.
     */
    private static List<String> results(SearchActivity_ screen, int id) {
        RecyclerView list = screen.findViewById(R.id.list);
        return list.getAdapter() == null ? null : listTexts(list, id);
    }

    /** The screen the activity started for a result, run up to resumed over it, as Android does. */
    private <T extends Activity> T child(Activity from, Class<T> cls) {
        // peek leaves the started intent queued on the opener, so back() can still take it later;
        // the assertion fails if the opener started a different screen.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // The opener is paused and stopped before the child is set up, the order Android uses when
        // a new screen covers an old one.
        screens.get(from).pause().stop();
        return start(cls, started.intent);
    }

    /**
     * Hands the finished child's result back to the screen that started it, which then comes back
     * to the front (Android delivers the result before restarting it).
     */
    private void back(Activity from, Activity child) {
        // The child must already have called finish(), by applying its choice or by
        // onBackPressed(); otherwise this fails before any lifecycle step.
        assertTrue(child.isFinishing());
        // The child's controller leaves the map here, so a screen can go through back() only once.
        screens.remove(child).pause().stop().destroy();
        // This takes and removes the intent the opener started the child with, so the result is
        // matched to that request.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        screens.get(from).restart().resume();
        // A refresh shows the blocking loader until its answer, as a person waits for it.
        waitForApiCalls();
    }

    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.list);
        List<String> names = listTexts(list, R.id.name);
        assertTrue(text + " in " + names, names.contains(text));
        // The tap goes to the first row whose name equals the text; idling the main looper
        // afterwards runs the work the click posted, such as starting the next screen.
        listRow(list, names.indexOf(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chips on the filter screen's row at the position. */
    private static List<String> chips(FiltersActivity_ filters, int position) {
        // Each child of the row's tag view is read as a TextView; a row with no chips gives an
        // empty list, which the reset checks rely on.
        ViewGroup chips = listRow(filters.findViewById(R.id.list), position).findViewById(R.id.tagView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            out.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Tapping the filter bar starts the filters screen for a result; child() asserts that and
     * returns it.
     */
    private FiltersActivity_ openFilters(SearchActivity_ screen) {
        screen.findViewById(R.id.filterLayout).performClick();
        return child(screen, FiltersActivity_.class);
    }

    @Test
    public void sortThenFilterByASubCategory() {
        SearchActivity_ screen = search("orbis", 5);

        screen.findViewById(R.id.sort).performClick();
        SortActivity_ sort = child(screen, SortActivity_.class);
        RecyclerView options = sort.findViewById(R.id.list);
        List<String> labels = listTexts(options, R.id.txtSortOption);
        // The option is found by its label rather than by position, so the test does not depend on
        // the order of the sort options.
        listRow(options, labels.indexOf(sort.getString(R.string.price_low_to_high))).performClick();
        back(screen, sort);
        // Cheapest first must order the five prices ascending from 731 to 3332, the same bounds
        // the price range screen shows later.
        waitFor("the cheapest first", () -> results(screen, R.id.price).equals(Arrays.asList("731", "982", "1789", "2634", "3332")));

        FiltersActivity_ filters = openFilters(screen);
        // The first five rows are fixed filters and the rest come from product properties; the
        // positions used below (0 keyword, 1 category, 2 brand, 3 price range, 4 store, 5 Storage)
        // follow this order.
        assertEquals(Arrays.asList(screen.getString(R.string.keyword_refine), screen.getString(R.string.category),
                screen.getString(R.string.brand), screen.getString(R.string.price_range), screen.getString(R.string.store),
                "Storage", "Colour", "Screen size", "RAM", "Connectivity"), listTexts(filters.findViewById(R.id.list), R.id.philter).subList(0, 10));
        listRow(filters.findViewById(R.id.list), 1).performClick();
        FilterCategoriesActivity_ categories = child(filters, FilterCategoriesActivity_.class);
        tapRow(categories, "Electronics");
        // Each category level opens another screen for a result, so three are stacked above the
        // filters screen: categories, Electronics, then Mobiles & Tablets.
        FilterSubCategoriesActivity_ electronics = child(categories, FilterSubCategoriesActivity_.class);
        tapRow(electronics, "Mobiles & Tablets");
        FilterSubCategoriesActivity_ mobiles = child(electronics, FilterSubCategoriesActivity_.class);
        tapRow(mobiles, "Tablets");
        // Choosing Tablets does not close its screen; pressing back finishes it, and the three
        // back() calls then unwind the stack innermost first, each opener receiving its child's
        // result.
        mobiles.onBackPressed();
        back(electronics, mobiles);
        back(categories, electronics);
        back(filters, categories);
        // Only the deepest chosen category, Tablets, appears as the chip on the category row.
        waitFor("the category chip", () -> chips(filters, 1).equals(Arrays.asList("Tablets")));

        filters.findViewById(R.id.apply).performClick();
        back(screen, filters);
        // Applying returns to the results, which keep only the tablet among the five.
        waitFor("the tablets", () -> results(screen, R.id.name).equals(Arrays.asList("Orbis Pad Pro 11 256GB")));
    }

    /** Opens the filter of the row, lets the choice be made, applies it and waits for its chips. */
    private <T extends Activity> T openRow(FiltersActivity_ filters, int position, Class<T> cls) {
        // Taps the row and returns the screen it started; the caller makes the choice, applies it
        // and passes that screen to back().
        listRow(filters.findViewById(R.id.list), position).performClick();
        return child(filters, cls);
    }

    @Test
    public void chosenFiltersApplyTogetherAndResetClearsThem() {
        SearchActivity_ screen = search("orbis", 5);
        FiltersActivity_ filters = openFilters(screen);

        KeywordRefineActivity_ refine = openRow(filters, 0, KeywordRefineActivity_.class);
        ((TextView) refine.findViewById(R.id.keywordRefine)).setText(" p5 ");
        refine.findViewById(R.id.apply).performClick();
        back(filters, refine);
        // The keyword was typed with surrounding spaces, and its chip shows it trimmed.
        waitFor("the keyword chip", () -> chips(filters, 0).equals(Arrays.asList("p5")));

        FilterBrandActivity_ brand = openRow(filters, 2, FilterBrandActivity_.class);
        tapRow(brand, "Orbis");
        brand.findViewById(R.id.apply).performClick();
        back(filters, brand);
        waitFor("the brand chip", () -> chips(filters, 2).equals(Arrays.asList("Orbis")));

        FilterStoreActivity_ store = openRow(filters, 4, FilterStoreActivity_.class);
        tapRow(store, "MegaMart");
        store.findViewById(R.id.apply).performClick();
        back(filters, store);
        waitFor("the store chip", () -> chips(filters, 4).equals(Arrays.asList("MegaMart")));

        // Row 5 is checked by its label first because property rows follow the data, unlike the
        // fixed rows before it.
        assertEquals("Storage", listTexts(filters.findViewById(R.id.list), R.id.philter).get(5));
        FilterPropertyActivity_ storage = openRow(filters, 5, FilterPropertyActivity_.class);
        tapRow(storage, "128GB");
        storage.findViewById(R.id.apply).performClick();
        back(filters, storage);
        // Only the number of storage chips is checked, not their text.
        waitFor("the storage chip", () -> chips(filters, 5).size() == 1);

        filters.findViewById(R.id.apply).performClick();
        back(screen, filters);
        // All four choices together leave one product. The expected list is on the left so that a
        // null result list, before the adapter exists, compares unequal instead of throwing.
        waitFor("the one match", () -> Arrays.asList("Orbis P5 5G 128GB").equals(results(screen, R.id.name)));

        // Reset clears every choice; applying shows all results again.
        FiltersActivity_ again = openFilters(screen);
        // Reopening keeps the chosen filters: the keyword chip is still there before reset.
        assertEquals(Arrays.asList("p5"), chips(again, 0));
        again.findViewById(R.id.clearFilter).performClick();
        // Every row that had a chip is checked; applying afterwards must bring back all five
        // results.
        waitFor("no chips", () -> chips(again, 0).isEmpty() && chips(again, 2).isEmpty() && chips(again, 4).isEmpty()
                && chips(again, 5).isEmpty());
        again.findViewById(R.id.apply).performClick();
        back(screen, again);
        waitForResults(screen, 5);
    }

    @Test
    public void priceRangeIsKeptInsideTheBoundsButNotSwapped() {
        SearchActivity_ screen = search("orbis", 5);
        FiltersActivity_ filters = openFilters(screen);

        // Below and above the bounds: clamped to them, which is no range at all.
        PriceRangeActivity_ range = openRow(filters, 3, PriceRangeActivity_.class);
        // The range screen starts with the cheapest and dearest result prices, the same 731 and
        // 3332 the sorted list showed.
        assertEquals("731", ((TextView) range.findViewById(R.id.txtMinPrice)).getText().toString());
        assertEquals("3332", ((TextView) range.findViewById(R.id.txtMaxPrice)).getText().toString());
        ((TextView) range.findViewById(R.id.txtMinPrice)).setText("100");
        ((TextView) range.findViewById(R.id.txtMaxPrice)).setText("99999");
        range.findViewById(R.id.btnApply).performClick();
        back(filters, range);
        // 100 and 99999 become 731 and 3332, the full span, so the price row shows no chip once
        // the filters screen is back.
        waitFor("the refresh", () -> chips(filters, 3).isEmpty());

        // A minimum above the maximum is kept as given.
        range = openRow(filters, 3, PriceRangeActivity_.class);
        ((TextView) range.findViewById(R.id.txtMinPrice)).setText("3000");
        ((TextView) range.findViewById(R.id.txtMaxPrice)).setText("1000");
        range.findViewById(R.id.btnApply).performClick();
        back(filters, range);
        // The chip shows the minimum then the maximum as typed, even though 3000 exceeds 1000.
        waitFor("the range chip", () -> chips(filters, 3).equals(Arrays.asList("3000 - 1000")));

        // Nothing costs that: the search offers popular products instead.
        filters.findViewById(R.id.apply).performClick();
        back(screen, filters);
        // With no product in that range the list shows popular products under a heading; the null
        // check comes first because results() is null until the list has an adapter.
        waitFor("the popular products", () -> results(screen, R.id.noResultsText) != null
                && screen.getString(R.string.you_might_be_interested_in).equals(results(screen, R.id.noResultsText).get(0)));

        // Reset clears the range too.
        FiltersActivity_ again = openFilters(screen);
        again.findViewById(R.id.clearFilter).performClick();
        // The chip must disappear on reset alone, without applying.
        waitFor("no range chip", () -> chips(again, 3).isEmpty());
    }
}
