/*
 * Opens the offers screen from the drawer in the "ae" country and checks which promotions it lists
 * and in what order. Each row is shown either as a coupon or as an offer, depending on whether its
 * coupon layout is visible. Following one offer's "See all" leads to a search filtered by that
 * offer's id, whose products are then compared by name.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.OffersActivity_;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.api.entities.SearchParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The offers and coupons list, and the results of one offer. */
public class OffersTest extends AppTestCase {

    @Test
    public void drawerOffersListsCouponsAndOffersAndOneOpensItsResults() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        openDrawerItem(home, R.id.offers);
        // The drawer item only produces an intent, which launch then turns into the running offers
        // screen.
        OffersActivity_ offers = launch(OffersActivity_.class, nextStartedActivity(home, OffersActivity_.class));
        RecyclerView list = offers.findViewById(R.id.list);
        // The adapter is null until the promotions have loaded.
        waitFor("the offers", () -> list.getAdapter() != null);

        // The ae promotions of type coupon or offer, newest first; a "deal" is not listed.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row counts as a coupon when its coupon layout is visible, and its text is then
            // read from txtCoupon instead of txtOffer.
            View row = listRow(list, i);
            boolean coupon = row.findViewById(R.id.couponLayout).getVisibility() == View.VISIBLE;
            texts.add((coupon ? "coupon: " : "offer: ") + ((TextView) row.findViewById(coupon ? R.id.txtCoupon : R.id.txtOffer)).getText());
        }
        // The store names give the order, with the newest first, and the third promotion shows
        // that a "deal" is missing.
        assertEquals(Arrays.asList("GlobalCart", "MegaMart", "ShopZone"), listTexts(list, R.id.storeName));
        assertEquals(Arrays.asList("coupon: 8% off international orders with GLOBAL8",
                "offer: Free laptop bag with every laptop", "coupon: 10% off audio with code SOUND10"), texts);

        // "See all" of the laptop bag offer runs the search filtered by the offer.
        listRow(list, 1).findViewById(R.id.seeAll).performClick();
        Intent search = nextStartedActivity(offers, SearchActivity_.class);
        SearchParams params = (SearchParams) search.getSerializableExtra("searchParams");
        assertEquals("502", params.offer);
        SearchActivity_ results = launch(SearchActivity_.class, search);
        RecyclerView found = results.findViewById(R.id.list);
        // At least four results are awaited before reading; the sorted, exact list below then
        // rules out any extra product.
        waitFor("the offer's products", () -> found.getAdapter() != null && found.getAdapter().getItemCount() >= 4);
        List<String> names = listTexts(found, R.id.name);
        // Rows without a name view give null entries, which are dropped before sorting.
        names.removeIf(name -> name == null);
        // the four laptops of the offer, and nothing else
        Collections.sort(names);
        assertEquals(Arrays.asList("Orbis Book 13 Ryzen 5 8GB 512GB", "Zentek Air 14 Core i5 8GB 256GB",
                "Zentek Air 14 Core i7 16GB 512GB", "Zentek Pro 16 Core i7 16GB 1TB"), names);
    }
}
