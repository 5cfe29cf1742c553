/*
 * Drives the category screens from home's drawer down to the search results that a row starts. It
 * checks the top-level list, the sub-category list, the sub-sub-category list and the results at
 * each step. The helpers chain together: names reads a screen's row texts, and choose taps a named
 * row and returns the started intent, which the test then launches as a separate activity.
 * openCategories waits until both the English and the Arabic category lists are cached before it
 * opens the drawer item. The second test switches the language first and expects the cached Arabic
 * list right after the restart.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.CategoriesActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.SubCategoryActivity_;
import com.norsabex.pricena.activities.SubSubCategoryActivity_;
import com.norsabex.pricena.adapters.FoundProductsAdapter;
import com.norsabex.pricena.adapters.SearchGroupsAdapter;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.utils.PreferencesManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Browsing the categories. */
public class CategoriesTest extends TouchModeTestCase {

    /**
     * Returns the text of each row's name view, in list order; both choose and the assertions
     * compare against it.
     */
    private static List<String> names(Activity screen) {
        return listTexts(screen.findViewById(R.id.list), R.id.name);
    }

    /** Taps the row with the text and returns the intent of the screen it starts. */
    private static Intent choose(Activity screen, String name, Class<? extends Activity> next) {
        List<String> names = names(screen);
        // The message lists the names that were found, so a missing row shows what the list held
        // instead.
        assertTrue(name + " in " + names, names.contains(name));
        // indexOf takes the first matching row, so with duplicate texts the first one is always
        // the row tapped.
        listRow(screen.findViewById(R.id.list), names.indexOf(name)).performClick();
        // Only the intent is returned; the caller decides whether and how to launch the next
        // screen.
        return nextStartedActivity(screen, next);
    }

    private static CategoriesActivity_ openCategories(MainActivity_ home) {
        // Home caches both languages' lists once it has loaded.
        waitFor("the categories", () -> PreferencesManager.getCategories() != null && PreferencesManager.getCategoriesAr() != null);
        openDrawerItem(home, R.id.categories);
        // Launches the categories activity from the intent home started, so the test goes on with
        // that screen and not with home.
        return launch(CategoriesActivity_.class, nextStartedActivity(home, CategoriesActivity_.class));
    }

    private static RecyclerView results(Intent search, int count) {
        SearchActivity_ screen = launch(SearchActivity_.class, search);
        RecyclerView list = screen.findViewById(R.id.list);
        // The wait ends only once an adapter is set and it holds exactly count items, so a partly
        // filled list keeps it waiting.
        waitFor(count + " results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void aSubCategoryOpensItsResults_allOfACategoryOpensItsGroups() throws Exception {
        runStartedServices(); // the push token service: home's loading ends with the categories after it
        MainActivity_ home = startLauncherAndChoose("ae").get();
        CategoriesActivity_ categories = openCategories(home);
        // The top-level list keeps this order, and later steps find rows by these texts.
        assertEquals(Arrays.asList("Electronics", "Home & Kitchen"), names(categories));

        SubCategoryActivity_ electronics = launch(SubCategoryActivity_.class, choose(categories, "Electronics", SubCategoryActivity_.class));
        // A category's list begins with an "All" row named after it, followed by its children.
        assertEquals(Arrays.asList("All Electronics", "Mobiles & Tablets", "Computers", "Audio"), names(electronics));
        SubSubCategoryActivity_ mobiles = launch(SubSubCategoryActivity_.class, choose(electronics, "Mobiles & Tablets", SubSubCategoryActivity_.class));
        assertEquals(Arrays.asList("All Mobiles & Tablets", "Smartphones", "Tablets", "Smartwatches"), names(mobiles));

        Intent smartphones = choose(mobiles, "Smartphones", SearchActivity_.class);
        SearchParams params = (SearchParams) smartphones.getSerializableExtra("searchParams");
        // Smartphones searches category id "111", passed under the "searchParams" extra; a leaf
        // category's results use FoundProductsAdapter, here five products.
        assertEquals("111", params.selectedCatid);
        RecyclerView list = results(smartphones, 5);
        assertTrue(list.getAdapter() instanceof FoundProductsAdapter);

        // "All" of a category with sub-categories shows them as groups.
        list = results(choose(electronics, "All Electronics", SearchActivity_.class), 3);
        // The groups are electronics' children without the "All" row, in the same order.
        assertTrue(list.getAdapter() instanceof SearchGroupsAdapter);
        assertEquals(Arrays.asList("Mobiles & Tablets", "Computers", "Audio"), listTexts(list, R.id.title));
        Intent allMobiles = choose(mobiles, "All Mobiles & Tablets", SearchActivity_.class);
        // The "All" row searches the parent id "11", while its child Smartphones searched "111".
        assertEquals("11", ((SearchParams) allMobiles.getSerializableExtra("searchParams")).selectedCatid);
    }

    @Test
    public void theListIsInTheChosenLanguageFromTheCacheOfTheStart() throws Exception {
        runStartedServices();
        MainActivity_ home = startLauncherAndChoose("ae").get();
        // Both caches must exist before the switch, because the restarted home is checked before
        // it loads anything.
        waitFor("both lists", () -> PreferencesManager.getCategories() != null && PreferencesManager.getCategoriesAr() != null);
        openDrawerItem(home, R.id.language);
        MaterialDialog languages = (MaterialDialog) latestDialog();
        // The second row of the language dialog is the one that sets the locale to "ar", as the
        // next assertion shows.
        listRow(languages.getRecyclerView(), 1).performClick();
        assertEquals("ar", prefs().appLocale().get());

        // Right after the restart, before home loads anything, the list is the Arabic one.
        CategoriesActivity_ categories = openCategories(launch(MainActivity_.class, nextStartedActivity(home, MainActivity_.class)));
        // The Arabic names come in the same order as the English ones.
        assertEquals(Arrays.asList("إلكترونيات", "المنزل والمطبخ"), names(categories));
        SubCategoryActivity_ electronics = launch(SubCategoryActivity_.class, choose(categories, "إلكترونيات", SubCategoryActivity_.class));
        // The "All" row keeps its English prefix and adds the Arabic category name after it.
        assertEquals(Arrays.asList("All إلكترونيات", "الجوالات والأجهزة اللوحية", "الكمبيوتر", "الصوتيات"), names(electronics));
    }
}
