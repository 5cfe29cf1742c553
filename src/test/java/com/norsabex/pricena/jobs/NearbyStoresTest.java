package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.ProductPageTest.layout;
import static com.norsabex.pricena.jobs.ProductPageTest.open;
import static com.norsabex.pricena.jobs.ProductPageTest.row;
import static com.norsabex.pricena.jobs.ProductPageTest.selectTab;
import static com.norsabex.pricena.jobs.ProductPageTest.tabTitles;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.tabs.NearbyStoresTab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 27: nearby stores on the product page. */
public class NearbyStoresTest extends AppTestCase {

    private static void deviceAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static GoogleMap map(NearbyStoresTab tab) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE) b.append('[').append(((android.widget.TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void explore() {
        deviceAt(24.4667, 54.3667);
        ProductDetailsActivity_ product = open("ae", 101, "nova-x1-128gb-black");
        System.out.println("tabs " + tabTitles(product));
        NearbyStoresTab tab = selectTab(product, "Nearby", NearbyStoresTab.class);
        GoogleMap map = map(tab);
        waitFor("the markers", () -> map.getMarkers().size() > 0);
        settle();
        System.out.println("prefs " + prefs().latitude().get() + "," + prefs().longitude().get() + " denied " + prefs().locationPermissionDenied().get());
        System.out.println("markers " + map.getMarkers().size() + " camera " + map.getCameraPosition());
        for (Marker m : map.getMarkers()) System.out.println("marker " + m.getPosition());
        Marker marker = map.getMarkers().get(0);
        View v = tab.getView();
        layout(v);
        map.clickMarker(marker);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        RecyclerView cards = v.findViewById(R.id.cardList);
        waitFor("the store card", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 3);
        layout(cards);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) System.out.println("card " + i + " " + texts(row(cards, i)));
        System.out.println("phoneCallData " + prefs().phoneCallData().get());
        row(cards, 1).findViewById(R.id.directions).performClick();
        Intent directions = nextStartedActivity(product);
        System.out.println("directions " + directions);
        row(cards, 1).findViewById(R.id.txtPhone).performClick();
        settle();
        System.out.println("dialog " + latestDialog() + " next " + nextStartedActivity(product));
        tab.getView().findViewById(R.id.filtersButton).performClick();
        Intent filters = nextStartedActivity(product);
        System.out.println("filters " + filters + " " + filters.getExtras());
    }
}
