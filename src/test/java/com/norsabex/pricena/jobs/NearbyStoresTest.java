/*
 * Checks the product page's nearby stores tab: the map's markers and camera, the city filter, a
 * store's card, directions, phone calls and the location permission. deviceInAbuDhabi grants the
 * location permissions, enables GPS and sets a last known fix, which the tab stores as prefs
 * latitude and longitude. map gets the map through getMapAsync and waits for a given marker count
 * while moving the main looper's clock forward. filterAllCities runs the filter screen, returns
 * its result to the product page and reselects the rebuilt tab. answer delivers a permission
 * result through Activity's internal dispatch method.
 */
package com.norsabex.pricena.jobs;

import static com.norsabex.pricena.jobs.ProductPageTest.layout;
import static com.norsabex.pricena.jobs.ProductPageTest.open;
import static com.norsabex.pricena.jobs.ProductPageTest.openFromSearch;
import static com.norsabex.pricena.jobs.ProductPageTest.row;
import static com.norsabex.pricena.jobs.ProductPageTest.selectTab;
import static com.norsabex.pricena.jobs.ProductPageTest.tabTitles;
import static com.norsabex.pricena.jobs.ProductPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.OfflineProductOptionsActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.tabs.NearbyStoresTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Nearby stores on the product page. */
public class NearbyStoresTest extends AppTestCase {

    /**
     * Compared with the camera target and with marker positions through LatLng.equals, so the
     * coordinates must match exactly.
     */
    private static final LatLng DUBAI_MALL = new LatLng(25.1972, 55.2796);
    private static final LatLng MARINA_MALL = new LatLng(24.4764, 54.3213);

    private static LocationManager locationService() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device in Abu Dhabi, GPS on, the location permission granted. */
    private static void deviceInAbuDhabi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationService()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The tab is expected to keep these values as the strings "24.4667" and "54.3667".
        location.setLatitude(24.4667);
        location.setLongitude(54.3667);
        // Stamps the fix with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationService()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static GoogleMap map(NearbyStoresTab tab, int markers) {
        // A one-element array lets the callback lambda assign the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Picasso hands the loaded logos (which add the markers) over after a delay, by the clock.
        waitFor(markers + " markers", () -> {
            // Each poll advances the main looper by 50 ms, so delayed logo callbacks run and add
            // their markers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return map[0] != null && map[0].getMarkers().size() == markers;
        });
        return map[0];
    }

    private static Marker markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            // Throws AssertionError when no marker sits exactly at the position.
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    /** The nearby tab's filter: all cities. Returns the rebuilt tab. */
    private static NearbyStoresTab filterAllCities(ProductDetailsActivity_ product, NearbyStoresTab tab) {
        tab.getView().findViewById(R.id.filtersButton).performClick();
        Intent intent = nextStartedActivity(product);
        assertEquals(OfflineProductOptionsActivity_.class.getName(), intent.getComponent().getClassName());
        OfflineProductOptionsActivity_ filters = Robolectric.buildActivity(OfflineProductOptionsActivity_.class, intent).setup().get();
        RecyclerView list = filters.findViewById(R.id.list);
        layout(list);
        // the model's options, then city and retailer
        assertEquals("Storage", text(row(list, 1), R.id.optionName));
        assertEquals("City", text(row(list, 4), R.id.optionName));
        assertEquals("Dubai", text(row(list, 4), R.id.optionValue));
        // Tapping the City row replaces the options with the city choices: three rows, with all
        // cities at 0 and Abu Dhabi at 2.
        row(list, 4).performClick();
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(product.getString(R.string.all_cities), text(row(list, 0), R.id.optionName));
        assertEquals("Abu Dhabi", text(row(list, 2), R.id.optionName));
        row(list, 0).performClick();
        layout(list);
        // Choosing all cities brings the options back with row 4 showing that choice.
        assertEquals(product.getString(R.string.all_cities), text(row(list, 4), R.id.optionValue));
        row(list, 6).findViewById(R.id.applyBtn).performClick();
        // All cities is returned as an empty "city" extra.
        assertEquals("", shadowOf(filters).getResultIntent().getStringExtra("city"));
        // Hands the filter's result to the product page, whose tab title then shows two stores.
        shadowOf(product).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitFor("the tabs for all cities", () -> tabTitles(product).contains("Nearby stores (2)"));
        return selectTab(product, "Nearby", NearbyStoresTab.class);
    }

    /** The user's answer to the permission request, delivered the way Android does. */
    private static void answer(ProductDetailsActivity_ product, ShadowActivity.PermissionsRequest request, int result) {
        // One result per requested permission, all the same.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The extras and the reflective call mirror how the platform delivers a permission answer,
        // since that method is not public.
        ReflectionHelpers.callInstanceMethod(Activity.class, product, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    @Test
    public void theNearbyStoresShowOnTheMapNearestFirst_filterDirectionsAndCalls() {
        // Must run before the page opens so that a position can be read.
        deviceInAbuDhabi();
        ProductDetailsActivity_ product = openFromSearch("ae", "nova x1", 0);
        // without a chosen city the country's default city (Dubai) is used
        assertTrue(tabTitles(product).toString(), tabTitles(product).contains("Nearby stores (1)"));
        NearbyStoresTab tab = selectTab(product, "Nearby", NearbyStoresTab.class);
        // the device's position is asked for and kept
        waitFor("the position", () -> "24.4667".equals(prefs().latitude().get()));
        assertEquals("54.3667", prefs().longitude().get());
        GoogleMap map = map(tab, 1);
        assertEquals(DUBAI_MALL, map.getCameraPosition().target);

        // all cities: a marker per store, the camera on the nearest
        tab = filterAllCities(product, tab);
        map = map(tab, 2);
        // Of the two stores, MARINA_MALL is the nearer to the device's Abu Dhabi position, so the
        // camera moves there.
        assertEquals(MARINA_MALL, map.getCameraPosition().target);

        // a store's card: branch, address, its offers
        View sheet = tab.getView();
        layout(sheet);
        map.clickMarker(markerAt(map, MARINA_MALL));
        // Gives the card time to load by advancing the clock 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView cards = sheet.findViewById(R.id.cardList);
        // The card has 4 rows: store details at 1, the available options at 2 and a price at 3.
        waitFor("the store's card", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        layout(cards);
        View store = row(cards, 1);
        assertEquals("TechHub Marina Mall", text(store, R.id.storeName));
        assertEquals("Marina Mall, Ground floor", text(store, R.id.txtLocation));
        assertEquals("1 " + product.getString(R.string.available_option), text(row(cards, 2), R.id.title));
        assertEquals("2483", text(row(cards, 3), R.id.price));

        // directions from the device's position
        store.findViewById(R.id.directions).performClick();
        Intent directions = nextStartedActivity(product);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions are a view intent on a maps URI with the device's position as the start and
        // MARINA_MALL's coordinates as the destination.
        assertEquals(Uri.parse("http://maps.google.com/maps?+saddr=24.4667,54.3667&daddr=24.4764,54.3213"), directions.getData());

        // two numbers: the list of phones, then the dialer; the call is logged for the branch
        int calls = server.count("call:3:101:32");
        store.findViewById(R.id.txtPhone).performClick();
        // With two numbers the tap opens a list dialog. Row 0 shows the first number, and tapping
        // row 1 dials the second.
        RecyclerView phones = ((MaterialDialog) latestDialog()).getRecyclerView();
        layout(phones);
        assertEquals("+971 2 555 0322", text(row(phones, 0), R.id.title));
        row(phones, 1).performClick();
        Intent dial = nextStartedActivity(product);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+971 50 555 0322"), dial.getData());
        waitFor("the logged call", () -> server.count("call:3:101:32") == calls + 1);
    }

    /**
     * Covers a refused permission, a new request from the location button, and GPS switched off
     * after a position was kept. In each case the map falls back to DUBAI_MALL.
     */
    @Test
    public void withoutPermissionOrPositionTheMapStartsAtTheLastStore() {
        // the permission refused
        ProductDetailsActivity_ product = open("ae", 101, "nova-x1-128gb-black");
        NearbyStoresTab tab = selectTab(product, "Nearby", NearbyStoresTab.class);
        ShadowActivity.PermissionsRequest request = shadowOf(product).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // A denied answer must set locationPermissionDenied.
        answer(product, request, PackageManager.PERMISSION_DENIED);
        assertTrue(prefs().locationPermissionDenied().get());
        tab = filterAllCities(product, tab);
        GoogleMap map = map(tab, 2);
        // With no position the camera is not moved to the nearest store and rests on DUBAI_MALL.
        assertEquals(DUBAI_MALL, map.getCameraPosition().target);
        // the location button asks again
        tab.getView().findViewById(R.id.btnLocation).performClick();
        // The location button clears the denied flag and makes a new request, so the last request
        // is a different object.
        assertFalse(prefs().locationPermissionDenied().get());
        assertNotSame(request, shadowOf(product).getLastRequestedPermission());

        // a position, then GPS switched off: the receiver forgets the position
        deviceInAbuDhabi();
        product = open(ProductDetailsActivity_.intent(product).pid(101).slug("nova-x1-128gb-black").get());
        tab = selectTab(product, "Nearby", NearbyStoresTab.class);
        waitFor("the position", () -> !prefs().latitude().get().isEmpty());
        // Switching GPS off and broadcasting the provider change clears the stored latitude and
        // sets the denied flag again.
        shadowOf(locationService()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs().latitude().get());
        assertTrue(prefs().locationPermissionDenied().get());
        tab = filterAllCities(product, tab);
        assertEquals(DUBAI_MALL, map(tab, 2).getCameraPosition().target);
    }
}
