package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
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
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 21: the offers and coupons list, and the results of one offer. */
public class OffersTest extends AppTestCase {

    @Test
    public void drawerOffersListsCouponsAndOffersAndOneOpensItsResults() {
        MainActivity_ home = startLauncherAndChoose("ae").get();
        home.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.offers, 0);
        Intent started = nextStartedActivity(home);
        assertEquals(OffersActivity_.class.getName(), started.getComponent().getClassName());
        OffersActivity_ offers = Robolectric.buildActivity(OffersActivity_.class, started).setup().get();
        RecyclerView list = offers.findViewById(R.id.list);
        waitFor("the offers", () -> list.getAdapter() != null);

        // The ae promotions of type coupon or offer, newest first; a "deal" is not listed.
        List<String> stores = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            stores.add(((TextView) row.findViewById(R.id.storeName)).getText().toString());
            boolean coupon = row.findViewById(R.id.couponLayout).getVisibility() == View.VISIBLE;
            texts.add((coupon ? "coupon: " : "offer: ") + ((TextView) row.findViewById(coupon ? R.id.txtCoupon : R.id.txtOffer)).getText());
        }
        assertEquals(Arrays.asList("GlobalCart", "MegaMart", "ShopZone"), stores);
        assertEquals(Arrays.asList("coupon: 8% off international orders with GLOBAL8",
                "offer: Free laptop bag with every laptop", "coupon: 10% off audio with code SOUND10"), texts);

        // "See all" of the laptop bag offer runs the search filtered by the offer.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seeAll).performClick();
        Intent search = nextStartedActivity(offers);
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        SearchParams params = (SearchParams) search.getSerializableExtra("searchParams");
        assertEquals("502", params.offer);
        SearchActivity_ results = Robolectric.buildActivity(SearchActivity_.class, search).setup().get();
        RecyclerView found = results.findViewById(R.id.list);
        waitFor("the offer's products", () -> found.getAdapter() != null && found.getAdapter().getItemCount() >= 4);
        layout(found);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getAdapter().getItemCount(); i++) {
            TextView name = found.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        System.out.println(names);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
