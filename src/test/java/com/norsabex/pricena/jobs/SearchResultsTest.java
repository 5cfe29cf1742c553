/*
 * Robolectric tests of the search results screen, started either from the home search box or
 * through ActivityHelpers.startSearchActivity. They cover row contents, international offers after
 * the local ones, opening and sharing, and list and grid modes. They also cover paging, category
 * groups, the no-results fallbacks, and the favourite toggle with its login detour. home is
 * started lazily by searchFromHome and searchIntent and reused within a test. open checks that
 * each started intent targets SearchActivity_ before building it, and results waits for an exact
 * row count before rows are read through rowOnScreen.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.adapters.FoundProductsAdapter;
import com.norsabex.pricena.adapters.SearchGroupsAdapter;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.views.search.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The search results. */
public class SearchResultsTest extends TouchModeTestCase {

    private MainActivity_ home;

    /** Searches from the home screen's search box and opens the results screen the app starts. */
    private SearchActivity_ searchFromHome(String query) {
        // Started once per test, so a second search reuses the same home.
        if (home == null) {
            home = startLauncherAndChoose("ae").get();
        }
        home.findViewById(R.id.openSearch).performClick();
        MaterialSearchView searchView = home.findViewById(R.id.searchView);
        searchView.getSearchView().setText(query);
        searchView.getSearchView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results screen that the submit started is built and set up here.
        return open(nextStartedActivity(home));
    }

    private static SearchActivity_ open(Intent intent) {
        assertEquals(SearchActivity_.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen starts loading at once.
        return Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
    }

    private static RecyclerView results(SearchActivity_ screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list);
        // Waits for exactly that many rows; with more or fewer rows the wait does not end.
        waitFor(rows + " result rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The row, scrolled to and laid out by the window at the screen's size. */
    private static View rowOnScreen(RecyclerView list, int position) {
        // A holder exists only for a bound position: scrolling there and idling the looper binds
        // it, otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String subtitle(SearchActivity_ screen) {
        // String.valueOf turns a missing subtitle into "null" instead of throwing.
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void searchShowsResultsAndOpensAProduct_shareAndViewModes() {
        SearchActivity_ screen = searchFromHome("nova x1");
        RecyclerView list = results(screen, 3);
        assertEquals("nova x1", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // The subtitle is the count, a space and the products string, here 3.
        assertEquals("3 " + screen.getString(R.string.products), subtitle(screen));
        View first = rowOnScreen(list, 0);
        assertEquals("Nova X1 128GB Black", text(first, R.id.name));
        assertEquals("2370", text(first, R.id.price));
        assertEquals("3 online shops", text(first, R.id.soldBy));

        // The image loads asynchronously, so the row is fetched again on each check until its
        // drawable is a bitmap.
        waitFor("the product image", () -> ((ImageView) rowOnScreen(list, 0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

        // At the end of the local results, the international stores' offers follow.
        int goToStore = server.count("call:products/goToStore");
        list.scrollBy(0, 100000);
        // Scrolling past the three local rows adds a heading at row 3 and two international offers
        // at rows 4 and 5, six rows in all.
        waitFor("the international offers", () -> list.getAdapter().getItemCount() == 6);
        assertEquals(screen.getString(R.string.showing_products_international_stores), text(rowOnScreen(list, 3), R.id.title));
        View abroad = rowOnScreen(list, 4);
        assertEquals("Nova X1 128GB Black", text(abroad, R.id.name));
        assertEquals("2199", text(abroad, R.id.price));
        assertEquals(screen.getString(R.string.from_shop) + " GlobalCart", text(abroad, R.id.soldBy));
        abroad.findViewById(R.id.btnGoToShop).performClick();
        // The go-to-store counter, read before the tap, must rise by exactly one.
        waitFor("the way to the store", () -> server.count("call:products/goToStore") == goToStore + 1);

        // Row 1 is the second local result, whose product id is 102.
        rowOnScreen(list, 1).findViewById(R.id.root).performClick();
        Intent product = nextStartedActivity(screen);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        assertEquals(102L, product.getLongExtra("pid", 0));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = nextStartedActivity(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the query URL-encoded, with the space as a plus; the text itself
        // is used as the failure message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("keyword=nova+x1"));

        // The grid mode is kept for the next search.
        screen.findViewById(R.id.grid).performClick();
        // The grid button switches the layout manager at once, and the next search from the same
        // home must open in grid too.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        SearchActivity_ next = searchFromHome("orbis");
        RecyclerView nextList = results(next, 5);
        assertTrue(nextList.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void pagingLoadsTheNextPagesUntilOneIsEmpty() {
        home = startLauncherAndChoose("ae").get();
        SearchParams params = new SearchParams();
        // Only a sort is set, with no keyword or category.
        params.sortOption = "pop";
        int calls = server.count("call:search/list");
        ActivityHelpers.startSearchActivity(home, params);
        SearchActivity_ screen = open(nextStartedActivity(home));
        // Worked example: the first page gives 20 rows, the next adds 5 for 25, and the third
        // comes back empty, three list calls in all.
        RecyclerView list = results(screen, 20);
        list.scrollBy(0, 100000);
        // results returns the same list view, now with 25 rows.
        RecyclerView more = results(screen, 25);
        // The next page is empty, which ends paging: scrolling on asks for no more.
        more.scrollBy(0, 100000);
        waitFor("the empty page", () -> server.count("call:search/list") == calls + 3);
        settle();
        // Scrolling up and down again must not ask once more, since the empty page ended paging:
        // calls stay at three over the baseline and the rows at 25.
        more.scrollBy(0, -100000);
        more.scrollBy(0, 100000);
        settle();
        assertEquals(calls + 3, server.count("call:search/list"));
        assertEquals(25, more.getAdapter().getItemCount());
    }

    @Test
    public void browsingACategoryWithSubCategoriesShowsGroups() {
        home = startLauncherAndChoose("ae").get();
        SearchParams params = new SearchParams();
        // A category with sub-categories shows groups rather than flat products.
        params.selectedCatid = "11";
        params.categoryName = "Mobiles & Tablets";
        ActivityHelpers.startSearchActivity(home, params);
        SearchActivity_ screen = open(nextStartedActivity(home));
        RecyclerView list = results(screen, 3);
        assertTrue(list.getAdapter() instanceof SearchGroupsAdapter);
        View tablets = rowOnScreen(list, 1);
        assertEquals("Tablets", text(tablets, R.id.title));
        // The group's more button opens a new results screen for that sub-category as a flat list.
        tablets.findViewById(R.id.more).performClick();
        SearchActivity_ all = open(nextStartedActivity(screen));
        RecyclerView flat = results(all, 2);
        assertTrue(flat.getAdapter() instanceof FoundProductsAdapter);
        assertEquals("Tablets", ((Toolbar) all.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void nothingFoundSuggestsAnotherWordOrShowsPopularProducts() {
        SearchActivity_ screen = searchFromHome("novo");
        // Six rows: the message row first, then five products for the suggested word.
        RecyclerView list = results(screen, 6);
        // The message names the typed word and the word searched instead; the title keeps the
        // typed word, while the subtitle counts the five found.
        assertEquals(screen.getString(R.string.no_results_for) + " \"novo\"\n\n" + screen.getString(R.string.showing_results_for) + " \"nova\"",
                text(rowOnScreen(list, 0), R.id.noResultsText));
        assertEquals("Nova X1 128GB Black", text(rowOnScreen(list, 1), R.id.name));
        assertEquals("novo", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("5 " + screen.getString(R.string.products), subtitle(screen));

        // No near word: the popular products of the country are offered instead, counted as none.
        screen = searchFromHome("zzqx");
        // Twenty-one rows: the message, then twenty popular products, while the subtitle counts 0.
        list = results(screen, 21);
        assertEquals(screen.getString(R.string.you_might_be_interested_in), text(rowOnScreen(list, 0), R.id.noResultsText));
        assertEquals("0 " + screen.getString(R.string.products), subtitle(screen));
    }

    @Test
    public void favouriteAsksToLogInFirstThenTogglesForTheUser() {
        // Built through a controller so the test can pause and resume the screen around the login.
        ActivityController<SearchActivity_> controller = Robolectric.buildActivity(SearchActivity_.class, searchIntent("orbis lite")).setup();
        SearchActivity_ screen = controller.get();
        RecyclerView list = results(screen, 1);
        rowOnScreen(list, 0).findViewById(R.id.favoriteIcon).performClick();
        // While logged out, the favourite tap starts the login screen instead.
        Intent login = nextStartedActivity(screen);
        assertEquals(LoginSignUpActivity_.class.getName(), login.getComponent().getClassName());

        // Signing up (which logs in) and coming back adds the favourite that was asked for.
        controller.pause();
        signUpFreshUser(login);
        controller.resume();
        waitFor("the favourite", () -> isFavourite(rowOnScreen(list, 0)));

        // A tap removes it and another adds it again; the server keeps it for a new search.
        rowOnScreen(list, 0).findViewById(R.id.favoriteIcon).performClick();
        // Each tap flips the state, and each wait confirms the icon after the server has answered.
        waitFor("the removal", () -> !isFavourite(rowOnScreen(list, 0)));
        rowOnScreen(list, 0).findViewById(R.id.favoriteIcon).performClick();
        waitFor("the favourite again", () -> isFavourite(rowOnScreen(list, 0)));
        // A new screen for the same search must show the favourite as set, so the state comes from
        // the server.
        SearchActivity_ again = open(searchIntent("orbis lite"));
        RecyclerView againList = results(again, 1);
        waitFor("the favourite status", () -> isFavourite(rowOnScreen(againList, 0)));
    }

    private Intent searchIntent(String keyword) {
        if (home == null) {
            home = startLauncherAndChoose("ae").get();
        }
        // Only the started intent is returned, so the caller decides how the screen is built.
        ActivityHelpers.startSearchActivity(home, new SearchParams(keyword));
        return nextStartedActivity(home);
    }

    private static boolean isFavourite(View row) {
        // Compares the resource that the icon's drawable was created from, read through the
        // Robolectric shadow, with the active favourite drawable.
        return shadowOf(((ImageView) row.findViewById(R.id.favoriteIcon)).getDrawable()).getCreatedFromResId() == R.drawable.results_fav_active;
    }
}
