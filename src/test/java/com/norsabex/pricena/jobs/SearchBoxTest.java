/*
 * Robolectric tests of the search overlay, both on home and on the results screen. Typed text
 * brings autocomplete rows, and an empty field brings past searches. Submitting or choosing a row
 * either starts a screen or reloads the results in place, and the voice button asks a speech
 * recogniser. openSearchOnHome runs first in each test and sets home and searchView, which type,
 * submit and shownHistory all use; a test may later point searchView at another screen's box.
 * Started screens are read as the next started intent, so each started search is taken by
 * startedSearch before the next one is checked.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.adapters.AutocompleteAdapter;
import com.norsabex.pricena.adapters.SearchHistoryAdapter;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.views.search.MaterialSearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search box with autocomplete, search history and voice input. */
public class SearchBoxTest extends TouchModeTestCase {

    private MainActivity_ home;
    /**
     * The box that the helpers act on; it is set on home and replaced with the results screen's
     * own box when a test moves there.
     */
    private MaterialSearchView searchView;

    private void openSearchOnHome() {
        // A speech recogniser is installed, so the overlay offers voice input.
        ComponentName recogniser = new ComponentName("com.example.voice", "com.example.voice.Recognise");
        // A made-up activity answering ACTION_RECOGNIZE_SPEECH is registered before home starts,
        // so a recogniser can be resolved when the overlay is set up.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(recogniser);
        packages.addIntentFilterForActivity(recogniser, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        home = startLauncherAndChoose("ae").get();
        home.findViewById(R.id.openSearch).performClick();
        searchView = home.findViewById(R.id.searchView);
        // Tapping openSearch must leave the overlay open.
        assertTrue(searchView.isOpen());
    }

    /** Types the text and waits until the autocomplete list for it is shown. */
    private RecyclerView type(String text) {
        // setText fires the field's text listeners just as typing does, so suggestions are fetched
        // for the text.
        searchView.getSearchView().setText(text);
        RecyclerView list = searchView.getRecyclerView();
        // The last autocomplete row reads the search_for string, a space and the query, so
        // stripping that prefix and comparing proves the rows belong to this text and not to an
        // earlier one. For "nov", the last row must read that prefix followed by nov.
        waitFor("suggestions for " + text, () -> list.getAdapter() instanceof AutocompleteAdapter
                && list.getAdapter().getItemCount() > 0
                && text.equals(rowText(list, list.getAdapter().getItemCount() - 1).replace(searchView.getContext().getString(R.string.search_for) + " ", "")));
        return list;
    }

    private static String rowText(RecyclerView list, int position) {
        View row = listRow(list, position);
        TextView header = row.findViewById(R.id.header);
        // Header rows have a header view and the other rows a name view; whichever exists is read.
        return (header != null ? header : (TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        listRow(list, position).performClick();
        // Runs what the click posted to the main looper before the caller checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the first row whose text contains the given text. */
    private static int rowContaining(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(list, i).contains(text)) {
                return i;
            }
        }
        // The failure names the text that no row contained.
        throw new AssertionError("no row with " + text);
    }

    private void submit(String query) {
        searchView.getSearchView().setText(query);
        // The keyboard's search action submits the field as it stands.
        searchView.getSearchView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> shownHistory() {
        // An empty field makes the overlay show the history instead of suggestions.
        searchView.getSearchView().setText("");
        RecyclerView list = searchView.getRecyclerView();
        assertTrue(list.getAdapter() instanceof SearchHistoryAdapter);
        List<String> out = new ArrayList<>();
        // Skips the first and last rows, which are not searches (the last holds the clear button);
        // with no history the count is 0 and the loop does not run.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            out.add(rowText(list, i));
        }
        return out;
    }

    private SearchParams startedSearch() {
        // Must be a search screen; its searchParams extra carries what was searched.
        Intent started = nextStartedActivity(home);
        assertEquals(SearchActivity_.class.getName(), started.getComponent().getClassName());
        return (SearchParams) started.getSerializableExtra("searchParams");
    }

    @Test
    public void typingSuggestsAndChoosingAModelOpensIt_submittingAndVoiceSearch() {
        openSearchOnHome();
        // Nothing searched yet: the empty field shows no history.
        assertTrue(searchView.getRecyclerView().getAdapter() instanceof SearchHistoryAdapter);
        // No history yet, so not even the non-search rows are shown.
        assertEquals(0, searchView.getRecyclerView().getAdapter().getItemCount());

        RecyclerView list = type("nova x1 2");
        // Row 0 is the model-matches heading in upper case, and the model itself is row 1.
        assertEquals(home.getString(R.string.model_matches).toUpperCase(), rowText(list, 0));
        assertEquals("Nova X1 256GB Black", rowText(list, 1));
        tap(list, 1);
        Intent product = nextStartedActivity(home);
        assertEquals(ProductDetailsActivity_.class.getName(), product.getComponent().getClassName());
        // The product is opened by its slug.
        assertEquals("nova-x1-256gb-black", product.getStringExtra("slug"));

        // Submitting runs the search with the text and empties the field; a blank query is not run.
        searchView.openSearch();
        submit("  ");
        // A whitespace-only query starts nothing.
        assertEquals(null, nextStartedActivity(home));
        submit("Orbis lite");
        assertEquals("Orbis lite", startedSearch().keyword);
        // The field is emptied after a search runs.
        assertEquals("", searchView.getCurrentQuery());

        // The voice button asks the recogniser; its result is put into the field, which asks for
        // suggestions.
        searchView.openSearch();
        searchView.findViewById(R.id.search_view_voice).performClick();
        Intent ask = nextStartedActivity(home);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        Intent voice = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("vibra boom")));
        // Hands the recogniser's answer back to home as if it returned OK; the first result fills
        // the field.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, voice);
        assertEquals("vibra boom", searchView.getCurrentQuery());
        list = type("vibra boom");
        assertEquals("Vibra Boom Mini Bluetooth Speaker", rowText(list, 1));
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndHoldsEight() {
        openSearchOnHome();
        // Nine searches against a history that holds eight: query 1 drops off the end.
        for (int i = 1; i <= 9; i++) {
            searchView.openSearch();
            submit("query " + i);
            startedSearch();
        }
        searchView.openSearch();
        // QUERY 5 differs from query 5 only in case; the old entry goes and the new one, as typed,
        // goes first, leaving eight: QUERY 5, 9, 8, 7, 6, 4, 3, 2.
        submit("QUERY 5");
        startedSearch();
        searchView.openSearch();
        assertEquals(Arrays.asList("QUERY 5", "query 9", "query 8", "query 7", "query 6", "query 4", "query 3", "query 2"), shownHistory());

        // Choosing a past search runs it again.
        tap(searchView.getRecyclerView(), 2);
        // Adapter row 2 is the second search in the list because row 0 is not a search, so tapping
        // it runs query 9.
        assertEquals("query 9", startedSearch().keyword);

        // Clearing empties the list, and it stays empty.
        RecyclerView list = searchView.getRecyclerView();
        // The clear button sits on the last row.
        listRow(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.clearHistory).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(), shownHistory());
    }

    @Test
    public void eachKindOfSuggestionGoesToItsScreen() {
        openSearchOnHome();
        // One text brings several kinds of suggestion; each tap starts a search that is then
        // taken, so the text is typed again before the next tap.
        RecyclerView list = type("nov");
        tap(list, rowContaining(list, "Nova Smartphones"));
        SearchParams catbrand = startedSearch();
        assertEquals("Nova", catbrand.brands);
        // A category-brand row sets both the brand and the category id.
        assertEquals("111", catbrand.selectedCatid);

        list = type("nov");
        tap(list, rowContaining(list, home.getString(R.string.all) + " Nova"));
        SearchParams brand = startedSearch();
        assertEquals("Nova", brand.brands);
        // A brand row sets the brand but no keyword.
        assertEquals(null, brand.keyword);

        list = type("nov");
        // The row third from the end runs a keyword search for "nova", while the last row, the
        // search-for row, runs the text as typed.
        tap(list, list.getAdapter().getItemCount() - 3);
        assertEquals("nova", startedSearch().keyword);

        list = type("nov");
        tap(list, list.getAdapter().getItemCount() - 1);
        assertEquals("nov", startedSearch().keyword);

        list = type("smart");
        tap(list, rowContaining(list, "Smartwatches"));
        SearchParams category = startedSearch();
        assertEquals("113", category.selectedCatid);
        assertEquals("Smartwatches", category.categoryName);

        list = type("shop");
        tap(list, rowContaining(list, "ShopZone"));
        // A store row opens that store's page instead of a search.
        Intent store = nextStartedActivity(home);
        assertEquals(StoreReviewActivity_.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("storeId"));
    }

    @Test
    public void onTheResultsTheBoxSearchesAgainInPlace() {
        openSearchOnHome();
        submit("orbis");
        // The results screen that the submit started is launched here, so it loads for real.
        SearchActivity_ results = launch(SearchActivity_.class, nextStartedActivity(home, SearchActivity_.class));
        RecyclerView found = results.findViewById(R.id.list);
        waitFor("the results", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 5);

        // The box opens with the search shown; a brand in a category searches for it right here.
        results.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // From here on the helpers work on the results screen's own box.
        searchView = results.findViewById(R.id.searchView);
        assertEquals("orbis", searchView.getCurrentQuery());
        RecyclerView list = type("orbis");
        tap(list, rowContaining(list, "Orbis Tablets"));
        // Choosing a suggestion here closes the box and reloads the results in this screen: one
        // tablet, titled by its category, with nothing new started.
        assertFalse(searchView.isOpen());
        waitFor("the brand's tablets", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals("Tablets", ((Toolbar) results.findViewById(R.id.toolbar)).getTitle().toString());
        assertNull(nextStartedActivity(results));

        // The searches are kept once each; choosing one searches for it here too.
        results.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // Though Orbis was searched both from home and by the brand choice here, the history lists
        // it once.
        assertEquals(Arrays.asList("Orbis"), shownHistory());
        // Row 1 is the first past search; choosing it reloads the five results here under the
        // title Orbis.
        tap(searchView.getRecyclerView(), 1);
        waitFor("the results again", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 5);
        assertEquals("Orbis", ((Toolbar) results.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
