package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.FavoritesActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Favourites added from the results and the product page, kept in the favourites list. */
public class FavouritesTest extends AppTestCase {

    /**
     * Kept as a field because the helpers open screens through this home's drawer and product
     * group.
     */
    private MainActivity_ home;

    @Test
    public void favouritesFromTheResultsAndTheProductPageAreListedOpenedAndCleared() {
        home = startLauncherAndChoose("ae").get();
        // logged out, the drawer's favourites ask to log in first; a new user signs up
        openDrawerItem(home, R.id.fav);
        Intent gate = nextStartedActivity(home, LoginSignUpActivity_.class);
        assertEquals(2, gate.getIntExtra("startActivityCode", 0));
        signUpFreshUser(gate);

        // the heart of a product page
        String first = ((TextView) listRow(firstProductGroupOnHome(home).findViewById(R.id.list), 0).findViewById(R.id.title)).getText().toString();
        ProductDetailsActivity_ product = openProduct(0);
        shadowOf(product).clickMenuItem(R.id.favorite);
        waitForApiCalls();
        assertEquals(R.drawable.product_fav_active, heartIcon(product));

        // the heart of another product in the results of home's first group
        firstProductGroupOnHome(home).findViewById(R.id.more).performClick();
        SearchActivity_ results = launch(SearchActivity_.class, nextStartedActivity(home, SearchActivity_.class));
        RecyclerView found = results.findViewById(R.id.list);
        waitFor("the results", () -> found.getAdapter() != null && listTexts(found, R.id.name).contains(first));
        // A row other than the product already made a favourite is taken, so the list ends up
        // holding two different products: position 1 if the first product sits at 0, otherwise 0.
        int other = listTexts(found, R.id.name).indexOf(first) == 0 ? 1 : 0;
        String second = listTexts(found, R.id.name).get(other);
        listRow(found, other).findViewById(R.id.favoriteIcon).performClick();
        waitForApiCalls();
        assertEquals(R.drawable.results_fav_active, shadowOf(((ImageView) listRow(found, other).findViewById(R.id.favoriteIcon)).getDrawable()).getCreatedFromResId());

        // both are listed, newest first, with their prices
        FavoritesActivity_ favourites = openFavourites();
        RecyclerView list = favourites.findViewById(R.id.list);
        // Newest first: the one added from the results comes before the one from the product page.
        assertEquals(Arrays.asList(second, first), listTexts(list, R.id.name));
        assertNotEquals("", listTexts(list, R.id.price).get(0));

        // a row opens its product, whose heart shows the favourite
        listRow(list, 1).findViewById(R.id.regularLayout).performClick();
        ProductDetailsActivity_ again = launch(ProductDetailsActivity_.class, nextStartedActivity(favourites, ProductDetailsActivity_.class));
        waitFor("the product", () -> shadowOf(again).getOptionsMenu().findItem(R.id.favorite).isVisible());
        waitForApiCalls();
        // The default values differ (0 and -1), so a missing extra on either side cannot make the
        // two match.
        assertEquals(product.getIntent().getLongExtra("pid", 0), again.getIntent().getLongExtra("pid", -1));
        assertEquals(R.drawable.product_fav_active, heartIcon(again));

        // clear all, confirmed: nothing is left, here or on the server
        favourites.findViewById(R.id.clearAll).performClick();
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The list is checked both here and on a newly opened favourites screen, which loads again
        // and so shows what the server kept.
        waitFor("the empty list", () -> favourites.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, openFavourites().findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void anEmptyListSaysSoAndASwipedFavouriteGoesOnlyWhenItsUndoTimeRunsOut() {
        home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.fav);
        signUpFreshUser(nextStartedActivity(home, LoginSignUpActivity_.class));
        FavoritesActivity_ empty = openFavourites();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noContent).getVisibility());
        // An empty list leaves the adapter unset.
        assertEquals(null, ((RecyclerView) empty.findViewById(R.id.list)).getAdapter());

        // Each heart is waited on before the next, so the three are added in a known order.
        for (int i = 0; i < 3; i++) {
            shadowOf(openProduct(i)).clickMenuItem(R.id.favorite);
            waitForApiCalls();
        }
        RecyclerView list = openFavourites().findViewById(R.id.list);
        List<String> names = listTexts(list, R.id.name);
        assertEquals(3, names.size());

        // undone in time the row stays; two rows swiped one after the other both go, here and on
        // the server, which still has the one undone
        checkSwipeUndo(list, names);
        // Only the third favourite remains, both in this list and on a newly loaded screen.
        assertEquals(names.subList(2, 3), listTexts(list, R.id.name));
        assertEquals(names.subList(2, 3), listTexts(openFavourites().findViewById(R.id.list), R.id.name));
    }

    /** The product at the position of home's first group of products, once its page has loaded. */
    private ProductDetailsActivity_ openProduct(int position) {
        clickItem(firstProductGroupOnHome(home).findViewById(R.id.list), position);
        ProductDetailsActivity_ product = launch(ProductDetailsActivity_.class, nextStartedActivity(home, ProductDetailsActivity_.class));
        waitFor("the product", () -> shadowOf(product).getOptionsMenu().findItem(R.id.favorite).isVisible());
        waitForApiCalls();
        return product;
    }

    private static int heartIcon(ProductDetailsActivity_ product) {
        // Pending main-thread work is run first, so the icon read is the one after the latest
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(product).getOptionsMenu().findItem(R.id.favorite).getIcon()).getCreatedFromResId();
    }

    private FavoritesActivity_ openFavourites() {
        openDrawerItem(home, R.id.fav);
        FavoritesActivity_ favourites = launch(FavoritesActivity_.class, nextStartedActivity(home, FavoritesActivity_.class));
        // The API calls are waited on, so callers read a loaded list.
        waitForApiCalls();
        return favourites;
    }
}
