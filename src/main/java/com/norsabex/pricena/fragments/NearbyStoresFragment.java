/*
 * Shows the offline stores that carry the current product as logo markers on a map, with a bottom
 * sheet that lists the options of whichever store marker is tapped. setupViews runs whenever the
 * fragment is both started and marked visible; it wires the buttons and bottom sheet and asks for
 * the map once. onMapReady centres the camera on the store nearest the user and starts logo loads,
 * and each loaded logo becomes a marker recorded in the markers map. A marker tap dims the other
 * markers, stores the branch in settings, zooms in, and fills the sheet from cached or freshly
 * requested options. While the fragment is resumed, a runnable repeats every second to follow
 * location flags in settings, moving the user marker and the "locating" snackbar.
 */
package com.norsabex.pricena.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.OfflineProductOptionsActivity_;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.adapters.OfflineStoreAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.OfflineStore;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.utils.ScreenUtils;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NearbyStoresFragment extends ApiFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * The view fields are package-private so a subclass can assign them after inflation and null
     * them when the view is destroyed. Code here assumes they are bound before setupViews runs.
     */
    RecyclerView recyclerView;

    CoordinatorLayout coordinatorLayout;

    ProgressBar progressBar;

    ImageView filtersButton;

    ImageView locateButton;

    LinearLayout noShopsLayout;

    FontButton checkShopsButton;

    FontButton editFiltersButton;

    MapView mapView;

    FontTextView greyText;

    ViewGroup buttonsLayout;

    /**
     * Null until onMapReady, and initMap, adjustMapCenter and the marker code all dereference it
     * without a check.
     */
    private GoogleMap googleMap;
    /**
     * Created in setupViews. mapClickListener, moveToNearestStore and the back-key handler all use
     * it, so setupViews must run before the map becomes ready or the user clicks.
     */
    private BottomSheetBehavior<View> bottomSheet;
    /**
     * selectedLatLng is the camera target chosen by moveToNearestStore; userLatLng is where the
     * user marker was last placed.
     */
    private LatLng selectedLatLng, userLatLng;
    private Marker userMarker;
    /**
     * Set in the marker tap's onFinish just before adjustMapCenter, which shifts it in place.
     */
    private Point screenPoint;
    /**
     * resumed is only ever set to true, in onStart; mapReady holds the latest setUserVisibleHint
     * value; locationShown is true while the user marker is placed.
     */
    private boolean resumed, mapReady, locationShown;
    private Snackbar snackbar;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * refreshRunnable is posted on it.
     */
    private final Handler handler = new Handler();
    /**
     * The branch last written to settings, so that tapping the same branch again skips the write.
     */
    private String selectedBranchId;

    private OfflineStore selectedStore;
    /**
     * Filled only when a logo bitmap loads, so a store whose logo fails to load gets no marker and
     * cannot be selected.
     */
    private final HashMap<Marker, OfflineStore> markers = new HashMap<>();
    /**
     * Picasso keeps only weak references to Target objects, so this set keeps each target alive
     * until its load succeeds or fails.
     */
    private final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Used by the locate button and passed to the store adapter. With no stored longitude it asks
     * for a location only while isLocationRequested is true, clearing that flag first. Without
     * that flag the tap does nothing. With both coordinates stored, the first tap adds the user
     * marker and later taps recentre on it at zoom 16.
     */
    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getSettings().getLongitude().isEmpty()) {
                if (getSettings().isLocationRequested()) {
                    getSettings().setLocationRequested(false);
                    getProductActivity().requestLocation();
                    showLocatingSnackbar();
                }
            } else {
                if (!getSettings().getLatitude().isEmpty()) {
                    if (!locationShown) {
                        showUserLocation();
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 16));
                    }
                }

            }
        }
    };

    /**
     * Replaces any previous user marker so at most one is on the map. It does nothing until
     * googleMap is set, and needs both coordinates stored as parseable decimal strings; it only
     * checks that latitude is non-empty.
     */
    private void showUserLocation() {
        Context context = getContext();
        if (context != null && googleMap != null && !getSettings().getLatitude().isEmpty()) {
            userLatLng = new LatLng(Double.parseDouble(getSettings().getLatitude()), Double.parseDouble(getSettings().getLongitude()));
            if (userMarker != null) {
                userMarker.remove();
            }
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(userLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 16));
            locateButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_locate));
            locationShown = true;
        }
    }

    /**
     * Called only from the marker tap's onFinish, after screenPoint has been set to the marker's
     * screen position at the centre of the view.
     */
    private void adjustMapCenter() {
        // Example: on a 1000 px tall map the peek is 800 px. The point then moves 350 px down, and
        // centring on it leaves the marker 350 px above the middle.
        bottomSheet.setPeekHeight((int) (mapView.getHeight() * 0.8));
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        Projection projection = googleMap.getProjection();

        // shift the selected marker up so it stays visible above the bottom sheet
        screenPoint.offset(0, (int) (mapView.getHeight() * 0.35));

        LatLng centerLatLng = projection.fromScreenLocation(screenPoint);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(centerLatLng));
    }


    /**
     * Saves the whole product response as JSON in settings before the options screen opens for
     * request code 10000. The default variation is passed only when model variations exist.
     */
    private final View.OnClickListener productOptionsClickListener = view -> {
        ProductActivity productActivity = (ProductActivity) getActivity();
        if (productActivity != null) {
            getSettings().setOfflineProductJson(new Gson().toJson(productActivity.productResponse));
            if (productActivity.productResponse.productsModelVariations.size() > 0) {

                OfflineProductOptionsActivity_.createIntentBuilder(getActivity())
                        .variation(productActivity.defaultVariation)
                        .selectedVariation(productActivity.defaultVariation)
                        .city(productActivity.city)
                        .retailer(productActivity.retailer)
                        .startForResult(10000);
            } else {

                OfflineProductOptionsActivity_.createIntentBuilder(getContext())
                        .city(productActivity.city)
                        .retailer(productActivity.retailer)
                        .startForResult(10000);
            }
        }
    };

    /**
     * Needs the view fields bound and getView() non-null. It can run many times, so the map is
     * requested only while googleMap is still null.
     */
    private void setupViews() {
        ProductActivity productActivity = (ProductActivity) getActivity();
        if (productActivity != null) {
            productActivity.appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                try {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonsLayout.getLayoutParams();
                    int marginStart = layoutParams.getMarginStart();
                    int marginEnd = layoutParams.getMarginEnd();
                    // Top margin = coordinator height − app bar height − verticalOffset.
                    // verticalOffset is 0 when the bar is fully expanded and negative as it
                    // collapses; for example 1800 − 400 − (−150) = 1550. The catch covers calls
                    // that arrive after the view fields have been nulled.
                    layoutParams.setMargins(marginStart, coordinatorLayout.getMeasuredHeight() - appBarLayout.getMeasuredHeight() - verticalOffset, marginEnd, 0);
                    buttonsLayout.setLayoutParams(layoutParams);
                } catch (NullPointerException ignore) {
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            checkShopsButton.setOnClickListener(view -> ((ProductActivity) getActivity()).resetSelectedTab());

            updateLocateButton();

            // With no stores, the empty-state layout is shown instead, and its two buttons each
            // take half the screen width.
            if (getStoresList().size() > 0) {
                mapView.setVisibility(View.VISIBLE);
                noShopsLayout.setVisibility(View.GONE);
                if (googleMap == null) {
                    mapView.getMapAsync(this);
                }
            } else {
                editFiltersButton.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext()) / 2;
                checkShopsButton.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext()) / 2;

                noShopsLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                locateButton.setVisibility(View.GONE);
            }

            // isOnlineOnly(true) is true exactly when the response has no offline details, so the
            // filter button is offered only when offline stores exist.
            if (isOnlineOnly(true)) {
                filtersButton.setVisibility(View.GONE);
            } else {
                filtersButton.setVisibility(View.VISIBLE);
                filtersButton.setOnClickListener(productOptionsClickListener);
            }

            if (isOnlineOnly(false)) {
                editFiltersButton.setVisibility(View.GONE);
                greyText.setText(getContext().getString(R.string.check_online_shops_only));
            } else {
                greyText.setText(getContext().getString(R.string.edit_filters_or_check_online));
                editFiltersButton.setVisibility(View.VISIBLE);
                editFiltersButton.setOnClickListener(view -> {
                    getSettings().setOfflineProductJson(new Gson().toJson(productActivity.productResponse));
                    if (productActivity.productResponse.productsModelVariations.size() > 0) {
                        OfflineProductOptionsActivity_.createIntentBuilder(getActivity())
                                .variation(productActivity.defaultVariation)
                                .selectedVariation(productActivity.defaultVariation)
                                .city(productActivity.city)
                                .retailer(productActivity.retailer)
                                .startForResult(10000);
                    } else {
                        OfflineProductOptionsActivity_.createIntentBuilder(getContext())
                                .city(productActivity.city)
                                .retailer(productActivity.retailer)
                                .startForResult(10000);
                    }
                });
            }

            // The view takes focus so that it receives key events. Back closes an open sheet
            // through mapClickListener and consumes the event; if the sheet is already hidden,
            // back passes through.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((view, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        return false;
                    }
                    mapClickListener.onMapClick(null);
                    return true;
                }
                return false;
            });

            if (getSettings().hasActiveFilters()) {
                filtersButton.setImageResource(R.drawable.map_filter_active);
            } else {
                filtersButton.setImageResource(R.drawable.map_filter);
            }

            // Swiping the sheet hidden triggers the same reset as tapping the map.
            bottomSheet = BottomSheetBehavior.from(coordinatorLayout.findViewById(R.id.bottom_sheet));
            bottomSheet.setHideable(true);
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int i) {
                    if (i == BottomSheetBehavior.STATE_HIDDEN) {
                        mapClickListener.onMapClick(null);
                    }
                }

                @Override
                public void onSlide(View view, float v) {

                }
            });

            // Example: slug "x" with product id 42 gives "/product/x-42", and id 0 gives just
            // "/product/x". The title then becomes websiteUrl + "/" + localePath + that path +
            // "#nearby".
            String productPath = "/product/" + productActivity.slug;
            if (productActivity.getProductId() != 0) {
                productPath += "-" + productActivity.getProductId();
            }
            setActionBarTitle(getSettings().getWebsiteUrl() + "/" + getSettings().getLocalePath() + productPath + "#nearby");
        }
    }

    /**
     * Ignores its argument, so the back key and the sheet callback can pass null. It restores
     * every store marker to full opacity, hides the sheet, shows an adapter with no store, and
     * clears selectedStore. selectedBranchId is kept.
     */
    private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            for (HashMap.Entry<Marker, OfflineStore> entry : markers.entrySet()) {
                Marker marker = entry.getKey();
                marker.setAlpha(1f);
            }

            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

            if (recyclerView != null) {
                recyclerView.setAdapter(new OfflineStoreAdapter(null, getSettings().getLatitude(), getSettings().getLongitude(), filterClickListener, productOptionsClickListener));
            }
            selectedStore = null;
        }
    };


    /**
     * Order matters only in that googleMap must already be set. moveToNearestStore also hides
     * bottomSheet, so setupViews must have created it.
     */
    private void initMap() {
        googleMap.setOnMarkerClickListener(this);
        moveToNearestStore();
        addStoreMarkers();
    }

    private ProductActivity getProductActivity() {
        return (ProductActivity) getActivity();
    }

    /**
     * Returns a new empty list when the activity or its response is missing. Otherwise it returns
     * the response's stores filtered by the activity's city and retailer.
     */
    private ArrayList<OfflineStore> getStoresList() {
        if (getActivity() != null && ((ProductActivity) getActivity()).productResponse != null) {
            ProductActivity productActivity = (ProductActivity) getActivity();
            return productActivity.productResponse.getStoresByCityAndRetailer(productActivity.city, productActivity.retailer);
        }
        return new ArrayList<>();
    }

    /**
     * Distance in metres from Location.distanceTo. It returns 0 when l2 is null, and l1 must not
     * be null.
     */
    private static float distanceBetween(LatLng l1, LatLng l2) {
        float dist = 0;

        if (l2 != null) {
            Location loc1 = new Location("");
            loc1.setLatitude(l1.latitude);
            loc1.setLongitude(l1.longitude);

            Location loc2 = new Location("");
            loc2.setLatitude(l2.latitude);
            loc2.setLongitude(l2.longitude);

            dist = loc2.distanceTo(loc1);
        }

        return dist;
    }

    private void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        updateLocateButton();
    }

    /**
     * Re-attaches the click listener on every call. When the longitude is cleared, it removes the
     * user marker and resets locationShown, so the next locate tap adds the marker again.
     */
    void updateLocateButton() {
        locateButton.setOnClickListener(filterClickListener);
        if (getSettings().getLongitude().isEmpty()) {
            if (userMarker != null) {
                userMarker.remove();
                userMarker = null;
                locationShown = false;
            }
        } else {
            if (!locationShown) {
                locateButton.setImageResource(R.drawable.map_locate);
            } else {
                locateButton.setImageResource(R.drawable.map_locate);
            }
        }
    }

    /**
     * Skips coordinate strings without two comma-separated parts, because the marker target parses
     * both. Java's split drops trailing empty parts, so "25.2," yields one part and is skipped.
     */
    private void addStoreMarkers() {
        ArrayList<OfflineStore> storesList = getStoresList();
        for (int i = 0; i < storesList.size(); i++) {
            if (storesList.get(i).GoogleMap.split(",").length < 2) {
                continue;
            }
            addStoreMarker(storesList.get(i));
        }
    }

    /**
     * Picks the store nearest the user, at zoom 10. With no user position the last store with
     * coordinates wins. Each store's GoogleMap field should be "lat,lng"; a value without a comma
     * is skipped. selectedLatLng is not reset, so an earlier choice survives when no store has
     * coordinates.
     */
    private void moveToNearestStore() {

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        String lat = getSettings().getLatitude();
        String lng = getSettings().getLongitude();

        LatLng userPosition = !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) ? new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : null;

        float minimumDistance = Float.MAX_VALUE;

        ArrayList<OfflineStore> storesList = getStoresList();
        // Example: with the user at 25.20,55.27, stores at 25.21,55.27 (about 1.1 km) and
        // 25.30,55.27 (about 11 km) give the first. Because the test is a strict less-than, a tie
        // keeps the earlier store.
        for (int i = 0; i < storesList.size(); i++) {
            OfflineStore store = storesList.get(i);
            String[] coordinates = store.GoogleMap.split(",");
            String coordinateLatitude = coordinates[0].trim();
            String coordinateLongitude = coordinates.length > 1 ? coordinates[1].trim() : "";

            if (!TextUtils.isEmpty(coordinateLatitude) && !TextUtils.isEmpty(coordinateLongitude)) {
                LatLng storePosition = new LatLng(Double.parseDouble(coordinateLatitude), Double.parseDouble(coordinateLongitude));
                if (userPosition != null) {
                    float distance = distanceBetween(userPosition, storePosition);
                    if (distance < minimumDistance) {
                        selectedLatLng = storePosition;
                        minimumDistance = distance;
                    }
                } else {
                    selectedLatLng = storePosition;
                }
            }
        }

        if (selectedLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 10));
        }
    }

    /**
     * The snackbar is indefinite and stays until dismissSnackbar closes it, which the refresh
     * runnable does once a location arrives or is pending.
     */
    void showLocatingSnackbar() {
        Context context = getContext();
        if (context != null) {
            snackbar = Snackbar.make(locateButton, getString(R.string.getting_location), Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f4f4f4));
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(context, R.color.gray_282828));
            snackbar.show();
        }
    }

    /**
     * The map is destroyed before super, because a subclass may null mapView after calling
     * super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * mapView may already be null here after the view was destroyed, hence the check. The offline
     * selection and filters saved in settings are cleared, so they do not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        if (mapView != null) {
            mapView.onDestroy();
        }

        getSettings().setOfflineSelection("");
        getSettings().setOfflineFilters("");

        super.onDestroy();
    }

    /**
     * Removing the runnable here pairs with the post in onResume, so at most one refresh chain
     * runs at a time.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Posted on every resume and removed in onPause, so it runs only while resumed.
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * setupViews runs here only if the visibility hint already arrived; otherwise
     * setUserVisibleHint runs it later.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        if (mapReady) {
            setupViews();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * With a null response the result is false. Every true branch requires that there are no
     * offline details. With ignoreOnlineStores false, the result is true only if, in addition,
     * variations exist or model variations are empty.
     */
    private boolean isOnlineOnly(boolean ignoreOnlineStores) {
        ProductResponse response = ((ProductActivity) getActivity()).productResponse;
        if (response != null) {
            if (response.productsVariations.size() > 0 && response.productDetailsOffline.size() == 0) {
                return true;
            }
            if (response.productsVariations.size() == 0 && response.productsModelVariations.size() == 0 && response.productDetailsOffline.size() == 0) {
                return true;
            }

            if (ignoreOnlineStores && response.productDetailsOffline.size() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * mapReady takes the visibility flag. When the fragment is visible and started, views are set
     * up; the activity is asked for a location only if there are offline details, no stored
     * longitude and no request already flagged.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        mapReady = visible;
        if (resumed && mapReady) {
            setupViews();
            if (getProductActivity().productResponse != null && getProductActivity().productResponse.productDetailsOffline.size() > 0 && getSettings().getLongitude().isEmpty() && !getSettings().isLocationRequested()) {
                getProductActivity().requestLocation();
                showLocatingSnackbar();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing null instead of the saved bundle means the map view restores no earlier camera
        // or state.
        mapView.onCreate(null);
    }

    /**
     * The target is registered before the load starts, so it stays reachable even when Picasso
     * delivers the bitmap right away.
     */
    void addStoreMarker(OfflineStore store) {
        StoreMarkerTarget target = new StoreMarkerTarget(store);
        pendingTargets.add(target);
        Picasso.with(getContext())
                .load(getStoreLogoUrl(store))
                .into(target);
    }

    class StoreMarkerTarget implements Target {

        private final OfflineStore store;

        public StoreMarkerTarget(OfflineStore store) {
            this.store = store;
        }

        /**
         * If the fragment has no context, nothing is drawn and the target stays in pendingTargets.
         * googleMap is already set, because loads start from initMap.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            if (getContext() != null) {
                String[] coordinates = store.GoogleMap.split(",");
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_custom_marker, null);

                ImageView markerImage = view.findViewById(R.id.marker_image);
                RelativeLayout markerLayout = view.findViewById(R.id.root);
                markerImage.setImageBitmap(bitmap);
                // The marker icon is the inflated custom layout, showing the logo and rendered to
                // a bitmap. Its position is the store's two trimmed coordinate parts.
                markers.put(googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(coordinates[0].trim()), Double.parseDouble(coordinates[1].trim())))
                        .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(getContext(), markerLayout)))), store);

                pendingTargets.remove(this);
            }
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {

        }
    }

    /**
     * context must be an Activity, because of the cast. Passing raw pixel sizes to measure leaves
     * the MeasureSpec mode bits at zero (UNSPECIFIED), so the view measures to its wrap-content
     * size, and the bitmap takes exactly that measured size.
     */
    private static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.layout(0, 0, displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The map is stored before initMap, which uses it. The activity is told the map is ready only
     * when tab index 1 is selected.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            initMap();
            googleMap.setOnMapClickListener(mapClickListener);
            ProductActivity productActivity = (ProductActivity) getActivity();
            if (productActivity != null && productActivity.selectedTab == 1) {
                productActivity.onNearbyMapReady();
            }
        }
    }

    /**
     * The logo URL is the application's image base URL + "/images/stores/" + the store's logo file
     * name.
     */
    private String getStoreLogoUrl(OfflineStore store) {
        return PricenaApplication.getImgHomeUrl() + "/images/stores/" + store.Storelogo;
    }

    /**
     * Returning true consumes the tap, so the map's default camera move and info window do not
     * run. Tapping the user marker finds no store: it dims every store marker and leaves the user
     * marker opaque.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        selectedStore = markers.get(marker);

        for (HashMap.Entry<Marker, OfflineStore> entry : markers.entrySet()) {
            Marker marker2 = entry.getKey();
            marker2.setAlpha(0.5f);
        }
        marker.setAlpha(1f);

        if (selectedStore != null) {

            if (selectedBranchId == null || !selectedBranchId.equals(selectedStore.Branchid)) {
                selectedBranchId = selectedStore.Branchid;

                // Stored as "ProductID,storeid,branchId", joined with commas.
                getSettings().setSelectedBranch(selectedStore.ProductID + "," + selectedStore.storeid + "," + selectedBranchId);
            }

            // A 600 ms zoom to 16. onFinish checks selectedStore again because a map tap during
            // the animation clears it.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16), 600, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (selectedStore != null) {
                        screenPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
                        adjustMapCenter();

                        // Options are cached on the store object, so only an empty list triggers a
                        // request. The arguments "offline" and 4 are passed as they stand.
                        if (selectedStore.storesOptions == null) {
                            selectedStore.storesOptions = new ArrayList<>();
                        }

                        if (selectedStore.storesOptions.size() == 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            // request new
                            final OfflineStore requestedStore = selectedStore;
                            enqueueRequest(getApi().getStoresOptions(selectedStore.storeid, String.valueOf(getProductActivity().getProductId()), getProductActivity().productIds,
                                    getCountryCode(), getProductActivity().getOfflineOptions(), "offline", selectedStore.Branchid, 4), new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    // A response for a store that is no longer selected is dropped.
                                    if (selectedStore != requestedStore) {
                                        return;
                                    }
                                    storesCallback.onResponse(call, response);
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {
                                    storesCallback.onFailure(call, throwable);
                                }
                            });
                        } else {
                            // set old options
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setAdapter(new OfflineStoreAdapter(selectedStore, getSettings().getLatitude(), getSettings().getLongitude(), filterClickListener, productOptionsClickListener));
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

        return true;
    }

    /**
     * Results apply to the selected store; the request's wrapper drops those for a store that is
     * no longer selected. Failed HTTP codes and errors are handed to the base class with this
     * callback for retry handling.
     */
    private final Callback<String> storesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                if (selectedStore != null && isAdded()) {
                    // The parsed list replaces the cache, so the next tap on this store reuses it
                    // without a request.
                    selectedStore.storesOptions = ApiResponseParser.parseOnlineStores(response.body());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (recyclerView != null) {
                        recyclerView.setAdapter(new OfflineStoreAdapter(selectedStore, getSettings().getLatitude(), getSettings().getLongitude(), filterClickListener, productOptionsClickListener));
                    }
                }
            } else {
                enqueueRequestById(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            handleError(throwable, this);
        }
    };

    // Checks every second whether the user's location has changed
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run refreshes the locate button, then consumes the isLocationUpdated flag. The
            // marker is moved only if it is shown; otherwise the locating snackbar is dismissed.
            updateLocateButton();

            if (getSettings().isLocationUpdated()) {
                getSettings().setLocationUpdated(false);
                if (locationShown) {
                    // Both coordinates must be parseable here, because the flag says a new
                    // location was stored.
                    userLatLng = new LatLng(Double.parseDouble(getSettings().getLatitude()), Double.parseDouble(getSettings().getLongitude()));
                    if (userMarker != null) {
                        userMarker.remove();
                        userMarker = googleMap.addMarker(new MarkerOptions()
                                .position(userLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
                    }
                } else {
                    locateButton.setImageResource(R.drawable.map_locate);
                    dismissSnackbar();
                }
            }
            if (getProductActivity().locationPending) {
                handler.removeCallbacks(this);
                dismissSnackbar();
            }

            // Reposts itself every second, so the loop continues until onPause or onDestroy
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };
}
