/*
 * Shows the stores that stock the current product on a map inside the host ProductDetailsActivity,
 * with a bottom sheet that lists the offers of a tapped store. onStart and setUserVisibleHint both
 * call viewDidAppear, but only once the fragment is both started and visible. viewDidAppear wires
 * the views and calls getMapAsync. onMapReady centres the camera and starts one Picasso logo load
 * per store, and each loaded logo becomes a marker held in markerMap. A marker tap fetches that
 * store's options and fills cardList. While the fragment is resumed, a Handler polls the latitude
 * and longitude strings in preferences every second to keep the user's location marker current.
 */
package com.norsabex.pricena.tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.OfflineProductOptionsActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.adapters.OfflineStoresAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.OfflineStore;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every path casts getActivity() to ProductDetailsActivity, so the fragment only works inside that
 * activity.
 */
@EFragment(R.layout.fragment_nearby_stores_tab)
public class NearbyStoresTab extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private static final String BUNDLE_KEY_MAP_STATE = "mapData";
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * updateLocationRunnable runs there.
     */
    private final Handler handler = new Handler();
    @ViewById
    CoordinatorLayout coordinatorLayout;
    @ViewById
    ImageView btnLocation;
    @ViewById
    FontButton btnEditFilters;
    @ViewById
    FontButton btnCheckShops;
    @ViewById
    FontTextView greyText;
    @ViewById
    RecyclerView cardList;
    @ViewById
    ImageView filtersButton;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    ViewGroup buttonsLayout;
    @ViewById
    LinearLayout noShops;
    @ViewById
    MapView mapView;
    private Snackbar snackbar;
    private BottomSheetBehavior<View> behavior;
    /**
     * Links each store marker to its store so that taps can be resolved and markers dimmed. It is
     * filled asynchronously as logos arrive, so a store whose logo fails never gets a marker. The
     * user's location marker is not added, so tapping it leaves selectedStore null.
     */
    private final HashMap<Marker, OfflineStore> markerMap = new HashMap<>();
    private GoogleMap googleMap;
    /**
     * Branch last written to the phoneCallData preference, so tapping the same branch again does
     * not rewrite it.
     */
    private String branchId;
    private OfflineStore selectedStore;
    /**
     * Screen position of the selected marker once the zoom animation ends. showSelectedStore
     * shifts it in place, so it must be recomputed before each use.
     */
    private Point markerPoint;
    /**
     * isStarted and isVisible are set independently by onStart and setUserVisibleHint, which can
     * arrive in either order. Whichever arrives second triggers viewDidAppear.
     */
    private boolean isStarted;
    private boolean isVisible;
    /**
     * Once true, later taps on btnLocation only re-centre the camera. invalidateLocationButton
     * resets it when the stored longitude is cleared.
     */
    private boolean myLocationShown;
    private Marker myLocationMarker;
    private LatLng myPosition;
    /**
     * Kept as a field, so a later camera reset with no parseable store keeps the previous target.
     */
    private LatLng initialLatLng;
    /**
     * With no stored longitude, a tap only acts if permission was previously denied. It clears
     * that flag, asks the activity for a location again and shows the waiting snackbar. With
     * coordinates, the first tap places the location marker and later taps zoom back to it at
     * level 16. The adapter also receives this listener.
     */
    private final View.OnClickListener btnLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPreferences().longitude().get().isEmpty()) {
                if (getPreferences().locationPermissionDenied().get()) {
                    getPreferences().locationPermissionDenied().put(false);
                    getBaseActivity().getLocation();
                    showLocationMessage();
                }
            } else {
                if (!getPreferences().latitude().get().isEmpty()) {
                    if (!myLocationShown) {
                        showMyLocation();
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 16));

                    }
                }
            }
        }
    };
    /**
     * The current product response is saved as JSON in preferences before the options activity
     * starts with request code 10000. When model variations exist, the current variation string is
     * passed as both the initial and the current options.
     */
    private final View.OnClickListener filtersButtonClick = view -> {
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        if (activity != null) {
            getPreferences().productResponse().put((new Gson()).toJson(activity.productResponse));
            if (activity.productResponse.productsModelVariations.size() > 0) {
                OfflineProductOptionsActivity_.intent(getActivity())
                        .initialOptions(activity.variationString)
                        .currentOptions(activity.variationString)
                        .city(activity.city)
                        .retailer(activity.retailer).startForResult(10000);
            } else {
                OfflineProductOptionsActivity_.intent(getContext()).city(activity.city).retailer(activity.retailer).startForResult(10000);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Covers the case where the tab was already marked visible before the fragment started.
        isStarted = true;
        if (isVisible) {
            viewDidAppear();
        }
    }


    /**
     * Runs every time the tab is shown while started, so everything here is set up again on each
     * appearance.
     */
    private void viewDidAppear() {
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();

        if (activity != null) {
            // Keeps the floating buttons at the visible bottom edge of the coordinator while the
            // app bar collapses. verticalOffset is zero or negative, so the top margin grows as
            // the bar scrolls away. For example, a coordinator of 1600, an app bar of 400 and an
            // offset of -100 give a margin of 1300. A NullPointerException from an unbound view is
            // swallowed.
            activity.app_bar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                try {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) buttonsLayout.getLayoutParams();
                    int startMargin = params.getMarginStart();
                    int endMargin = params.getMarginEnd();
                    params.setMargins(startMargin, coordinatorLayout.getMeasuredHeight() - appBarLayout.getMeasuredHeight() - verticalOffset, endMargin, 0);
                    buttonsLayout.setLayoutParams(params);
                } catch (NullPointerException e) {
                }
            });

            cardList.setLayoutManager(new LinearLayoutManager(getContext()));
            cardList.setItemAnimator(new DefaultItemAnimator());

            btnCheckShops.setOnClickListener(view -> ((ProductDetailsActivity) getActivity()).showOnlineShops());

            invalidateLocationButton();

            // The map is requested only when the chosen city and retailer have stores. Because
            // onMapReady sets googleMap, getMapAsync runs at most once per map.
            if (getStores().size() > 0) {
                mapView.setVisibility(View.VISIBLE);
                noShops.setVisibility(View.GONE);
                if (googleMap == null) {
                    //noinspection MissingPermission
                    mapView.getMapAsync(this);
                }
            } else {
                // With no stores, the two buttons split the screen width evenly, for example 540
                // px each on a 1080 px screen.
                btnEditFilters.getLayoutParams().width = ScreenHelpers.getScreenWidth(getContext()) / 2;
                btnCheckShops.getLayoutParams().width = ScreenHelpers.getScreenWidth(getContext()) / 2;
                noShops.setVisibility(View.VISIBLE);
                cardList.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                btnLocation.setVisibility(View.GONE);
            }

            // needHideFab(true) hides the filter button whenever there are no offline details.
            // needHideFab(false) hides the edit button only in the two variation-based cases.
            if (needHideFab(true)) {
                filtersButton.setVisibility(View.GONE);
            } else {
                filtersButton.setVisibility(View.VISIBLE);
                filtersButton.setOnClickListener(filtersButtonClick);
            }

            if (needHideFab(false)) {
                btnEditFilters.setVisibility(View.GONE);
                greyText.setText(getContext().getString(R.string.check_online_shops_only));
            } else {
                greyText.setText(getContext().getString(R.string.edit_filters_or_check_online));
                btnEditFilters.setVisibility(View.VISIBLE);
                btnEditFilters.setOnClickListener(view -> {
                    getPreferences().productResponse().put((new Gson()).toJson(activity.productResponse));
                    if (activity.productResponse.productsModelVariations.size() > 0) {
                        OfflineProductOptionsActivity_.intent(getActivity())
                                .initialOptions(activity.variationString)
                                .currentOptions(activity.variationString)
                                .city(activity.city)
                                .retailer(activity.retailer).startForResult(10000);
                    } else {
                        OfflineProductOptionsActivity_.intent(getContext()).city(activity.city).retailer(activity.retailer).startForResult(10000);

                    }

                });
            }

            // Taking focus lets the key listener see Back. While the sheet is open, Back closes it
            // through the same reset as a map tap and consumes the key. Once the sheet is hidden,
            // Back passes through. behavior is assigned further down, before any key event can
            // arrive.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((view, keyCode, event) -> {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        return false;
                    } else {
                        mapClickListener.onMapClick(null);
                        return true;
                    }
                }
                return false;
            });
            if (getPreferences().offlineVariationSelected().get()) {
                filtersButton.setImageResource(R.drawable.map_filter_active);
            } else {
                filtersButton.setImageResource(R.drawable.map_filter);
            }

            // Swiping the hideable sheet away runs mapClickListener, so marker alpha and the
            // selection reset exactly as on a map tap.
            behavior = BottomSheetBehavior.from(coordinatorLayout.findViewById(R.id.bottom_sheet));
            behavior.setHideable(true);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View view, float v) {

                }

                @Override
                public void onStateChanged(@NonNull View view, int state) {
                    if (state == BottomSheetBehavior.STATE_HIDDEN) {
                        mapClickListener.onMapClick(null);
                    }
                }
            });

            // Builds the analytics path from the slug, with "-pid" appended only for a non-zero
            // pid. For example, country "ae", locale "en", slug "x" and pid 12 give
            // "ae/en/product/x-12#nearby".
            String logPath = "/product/" + activity.slug;
            if (activity.getPid() != 0) {
                logPath += "-" + activity.getPid();
            }
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + logPath + "#nearby");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;


        if (isStarted && isVisible) {
            viewDidAppear();
            // Requests a location only when the product has offline details, no longitude is
            // stored yet and the user has not denied permission. This stops the snackbar from
            // appearing on every visit after a refusal.
            if (getBaseActivity().productResponse.productDetailsOffline.size() > 0 && (getPreferences().longitude().get().isEmpty() && !getPreferences().locationPermissionDenied().get())) {
                getBaseActivity().getLocation();
                showLocationMessage();
            }
        }

    }

    /**
     * Cast helper. It throws ClassCastException if the host is a different activity.
     */
    private ProductDetailsActivity getBaseActivity() {
        return (ProductDetailsActivity) getActivity();
    }

    /**
     * The indefinite snackbar stays up until hideLocationMessage dismisses it. Nothing is shown if
     * the fragment is detached.
     */
    private void showLocationMessage() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        snackbar = Snackbar.make(btnLocation, getString(R.string.getting_location), Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f4f4f4));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(context, R.color.gray_282828));
        snackbar.show();
    }

    /**
     * Dismisses the snackbar only if it is showing, then refreshes the location button so its
     * state matches the stored coordinates.
     */
    private void hideLocationMessage() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        invalidateLocationButton();
    }

    /**
     * The click listener is re-attached on every call. When the stored longitude has been cleared,
     * the location marker is removed and myLocationShown is reset, so the next tap builds a fresh
     * marker.
     */
    private void invalidateLocationButton() {
        btnLocation.setOnClickListener(btnLocationClick);
        if (getPreferences().longitude().get().isEmpty()) {
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
                myLocationShown = false;
            }
        } else {
            if (myLocationShown) {
                btnLocation.setImageResource(R.drawable.map_locate);
            } else {
                btnLocation.setImageResource(R.drawable.map_locate);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // *** IMPORTANT ***
        // MapView requires that the Bundle you pass contain _ONLY_ MapView SDK
        // objects or sub-Bundles.

        mapView.onCreate(null);
    }

    /**
     * Returns true in three cases: variations exist but no offline details; there are no
     * variations, no model variations and no offline details; or onlineIsChecked is true and there
     * are no offline details. The third case covers the first, so with true the result depends
     * only on offline details. Example: zero variations, two model variations and zero offline
     * details give true for true and false for false. A null response gives false.
     */
    private boolean needHideFab(boolean onlineIsChecked) {
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        ProductResponse response = activity.productResponse;
        if (response != null) {
            if (response.productsVariations.size() > 0 && response.productDetailsOffline.size() == 0) {
                return true;
            } else if (response.productsVariations.size() == 0 && response.productsModelVariations.size() == 0 && response.productDetailsOffline.size() == 0) {
                return true;
            } else if (onlineIsChecked && response.productDetailsOffline.size() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's lifecycle forwarded to it. Location polling starts one
        // second after resume and stops in onPause.
        mapView.onResume();
        handler.postDelayed(updateLocationRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        handler.removeCallbacks(updateLocationRunnable);
    }

    @Override
    public void onDestroyView() {
        // The null check covers views that were never bound.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clearing the stored coordinates makes the next screen start without a location, so it
        // asks for one again.
        handler.removeCallbacks(updateLocationRunnable);

        if (mapView != null) {
            mapView.onDestroy();
        }

        getPreferences().longitude().put("");
        getPreferences().latitude().put("");

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap != null) {
            this.googleMap = googleMap;
            addMarkers();
            googleMap.setOnMapClickListener(mapClickListener);
            ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
            if (activity != null && activity.selectedTabIndex == 1) {
                activity.hideLoader();
            }


        }
    }

    /**
     * Picasso keeps only weak references to Targets. This set holds each BitmapTarget strongly
     * until its load succeeds or fails, so pending targets are not collected.
     */
    private final Set<Target> protectedFromGarbageCollectorTargets = new HashSet<>();

    /**
     * The marker listener is set first. moveCameraToInitialPosition also hides the bottom sheet
     * before the logo loads begin.
     */
    private void addMarkers() {
        googleMap.setOnMarkerClickListener(this);

        moveCameraToInitialPosition();

        loadMarkers();
    }

    /**
     * Restores full alpha on every store marker, hides the sheet, gives cardList an adapter with
     * no store and clears the selection. The back key and the sheet callback call it with null;
     * latLng is not read.
     */
    private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            for (Map.Entry<Marker, OfflineStore> entry : markerMap.entrySet()) {
                entry.getKey().setAlpha(1);
            }
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (cardList != null) {
                cardList.setAdapter(new OfflineStoresAdapter(null, getPreferences().latitude().getOr("0"), getPreferences().longitude().getOr("0"), btnLocationClick, filtersButtonClick));
            }
            selectedStore = null;
        }
    };


    /**
     * Does nothing when detached or before the map is ready. An earlier location marker is removed
     * before the new one is added, so at most one exists. The camera then zooms to level 16.
     */
    private void showMyLocation() {
        Context context = getContext();
        if (context == null || googleMap == null) {
            return;
        }
        if (!getPreferences().latitude().getOr("").isEmpty()) {
            myPosition = new LatLng(Double.parseDouble(getPreferences().latitude().get()), Double.parseDouble(getPreferences().longitude().get()));
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            myLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(myPosition)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 16));
            btnLocation.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_locate));
            myLocationShown = true;
        }
    }

    /**
     * Turns a downloaded store logo into a map marker. The logo is placed in the custom marker
     * layout, and that layout is rendered to a bitmap. The store's GoogleMap field is read as
     * "lat,lng". For example, "25.2, 55.3" splits into "25.2" and " 55.3", and both are trimmed
     * before parsing.
     */
    class BitmapTarget implements Target {
        private final OfflineStore offlineStore;

        public BitmapTarget(OfflineStore offlineStore) {
            this.offlineStore = offlineStore;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (getContext() == null) {
                return;
            }
            String[] coordinates = offlineStore.GoogleMap.split(",");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(R.layout.layout_custom_marker, null);
            ImageView markerImage = markerView.findViewById(R.id.marker_image);
            RelativeLayout markerRoot = markerView.findViewById(R.id.root);

            markerImage.setImageBitmap(bitmap);
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(coordinates[0].trim()), Double.parseDouble(coordinates[1].trim())))
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getContext(), markerRoot))));
            // The marker is registered so that later taps resolve to this store.
            markerMap.put(marker, offlineStore);

            // Drops the strong reference once the marker exists.
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed logo leaves the store with no marker at all.
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * The logo file name is appended to the image host under "/images/stores/".
     */
    private String getStoreLogoUrl(OfflineStore offlineStore) {
        return PricenaApplication.getImageHomeUrl() + "/images/stores/" + offlineStore.Storelogo;
    }

    /**
     * The peek height is 80% of the map height. The marker's screen point is then moved down by
     * 35% of the map height, and the camera is centred on that point, which lifts the marker above
     * the sheet. Example: with a 1000 px map and the marker at y 500, the target point is y 850.
     * Centring it moves the marker to y 150.
     */
    private void showSelectedStore() {
        behavior.setPeekHeight((int) ((double) mapView.getHeight() * 0.8));
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        double peekPercentage = 0.35;
        double mapHeight = (double) mapView.getHeight();
        Projection projection = googleMap.getProjection();
        // Shift the camera so the selected marker stays visible above the bottom sheet
        markerPoint.offset(0, (int) (mapHeight * peekPercentage));
        LatLng markerLatLng = projection.fromScreenLocation(markerPoint);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerLatLng));
    }

    /**
     * The target is registered before load(), so it is held for as long as the request is pending.
     */
    private void loadBitmap(OfflineStore offlineStore) {
        BitmapTarget target = new BitmapTarget(offlineStore);
        protectedFromGarbageCollectorTargets.add(target);
        Picasso.with(getContext()).load(getStoreLogoUrl(offlineStore)).into(target);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        selectedStore = markerMap.get(marker);
        for (Map.Entry<Marker, OfflineStore> entry : markerMap.entrySet()) {
            entry.getKey().setAlpha(0.5f);
        }
        marker.setAlpha(1);


        if (selectedStore != null) {
            if (branchId == null || !branchId.equals(selectedStore.Branchid)) {
                branchId = selectedStore.Branchid;
                getPreferences().phoneCallData().put(selectedStore.ProductID + "," + selectedStore.storeid + "," + branchId);
            }

            // The 600 ms zoom runs first, so the marker's screen point is read at its final
            // position. onFinish checks selectedStore again because a map tap or Back during the
            // animation clears it.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16), 600, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (selectedStore != null) {
                        markerPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
                        showSelectedStore();
                        // Options are cached on the store object, and an empty list counts as not
                        // loaded. A store whose request returned no options is therefore fetched
                        // again on each tap.
                        if (selectedStore.storesOptions == null) {
                            selectedStore.storesOptions = new ArrayList<>();
                        }
                        if (selectedStore.storesOptions.size() == 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Captures the store being requested, so the response can be compared
                            // with the selection current at arrival time.
                            final OfflineStore requestedStore = selectedStore;
                            setApiCall(getApi().getStoresOptions(selectedStore.storeid, String.valueOf(getBaseActivity().getPid()), getBaseActivity().productIDs, getToken(), getBaseActivity().getEncryptedTimestamp(), "offline", selectedStore.Branchid, 4), new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    // A response for a store that is no longer selected is dropped.
                                    if (selectedStore != requestedStore) {
                                        return;
                                    }
                                    getStoresOptionsCallback.onResponse(call, response);
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // Failures are forwarded whatever the current selection is.
                                    getStoresOptionsCallback.onFailure(call, t);
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.GONE);
                            cardList.setAdapter(new OfflineStoresAdapter(selectedStore, getPreferences().latitude().getOr("0"), getPreferences().longitude().getOr("0"), btnLocationClick, filtersButtonClick));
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
     * On success, parses the body into the selected store's cached options, hides the spinner and
     * shows the store in cardList. It skips this when detached or when nothing is selected.
     * Non-success codes and failures go to handleApiError together with this callback.
     */
    private final Callback<String> getStoresOptionsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                if (selectedStore != null && isAdded()) {
                    selectedStore.storesOptions = ResponseParser.parseOnlineStores(response.body());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (cardList != null) {
                        cardList.setAdapter(new OfflineStoresAdapter(selectedStore, getPreferences().latitude().getOr("0"), getPreferences().longitude().getOr("0"), btnLocationClick, filtersButtonClick));
                    }

                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Polls every second while resumed and reposts itself at the end. A locationChanged flag is
     * consumed exactly once. If the marker is already shown, it is moved to the new coordinates
     * without moving the camera. Otherwise the waiting snackbar is dismissed.
     */
    private final Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateLocationButton();
            if (getPreferences().locationChanged().get()) {
                getPreferences().locationChanged().put(false);
                if (myLocationShown) {
                    // The marker is rebuilt only if one exists, so a marker removed by
                    // invalidateLocationButton is not recreated here.
                    myPosition = new LatLng(Double.parseDouble(getPreferences().latitude().get()), Double.parseDouble(getPreferences().longitude().get()));
                    if (myLocationMarker != null) {
                        myLocationMarker.remove();
                        myLocationMarker = googleMap.addMarker(new MarkerOptions()
                                .position(myPosition)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));

                    }
                } else {
                    btnLocation.setImageResource(R.drawable.map_locate);
                    hideLocationMessage();
                }
            }
            // When the activity reports that location failed, the waiting snackbar is dismissed.
            if (getBaseActivity().locationFailed) {
                handler.removeCallbacks(this);
                hideLocationMessage();
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The context must be an Activity, because the screen metrics are read from its window. The
     * view is laid out within the screen size and drawn into an ARGB_8888 bitmap of its measured
     * size.
     */
    private static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Returns an empty list when detached or before the product response exists, so callers can
     * check size safely. Otherwise it returns the stores filtered by the activity's city and
     * retailer.
     */
    private ArrayList<OfflineStore> getStores() {
        if (getActivity() == null || ((ProductDetailsActivity) getActivity()).productResponse == null) {
            return new ArrayList<>();
        }
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        return activity.productResponse.getStoresByCityAndRetailer(activity.city, activity.retailer);
    }

    /**
     * When a user position is stored, the nearest store by Location.distanceTo is chosen; for
     * stores at 3000 m and 1200 m, the 1200 m one wins. With no position, the last parseable store
     * in the list is chosen. Entries with fewer than two comma parts, or with an empty part, are
     * skipped. The local myPosition hides the field of the same name.
     */
    private void moveCameraToInitialPosition() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        String latitudeString = getPreferences().latitude().get();
        String longitudeString = getPreferences().longitude().get();
        LatLng myPosition = null;
        if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
            myPosition = new LatLng(Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
        }
        ArrayList<OfflineStore> stores = getStores();
        float minDistance = Float.MAX_VALUE;
        float distance;
        for (int j = 0; j < stores.size(); j++) {

            String[] coordinates = stores.get(j).GoogleMap.split(",");
            if (coordinates.length < 2) {
                continue;
            }

            String latitude = coordinates[0].trim();
            String longitude = coordinates[1].trim();
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                LatLng storePosition = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                if (myPosition != null) {
                    distance = distance(myPosition, storePosition);
                    if (distance < minDistance) {
                        initialLatLng = storePosition;
                        minDistance = distance;
                    }
                } else {
                    initialLatLng = storePosition;
                }
            }
        }
        // If no store has ever parsed, the camera is left where it is. Otherwise it zooms to level
        // 10.
        if (initialLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, 10));
        }
    }

    /**
     * Uses the same coordinate check as the camera code, then starts one asynchronous logo load
     * per store. Markers appear as the loads complete.
     */
    private void loadMarkers() {

        ArrayList<OfflineStore> stores = getStores();
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).GoogleMap.split(",").length < 2) {
                continue;
            }
            loadBitmap(stores.get(i));
        }
    }

    /**
     * Returns the distance in metres, or 0 when destination is null.
     */
    private static float distance(LatLng source, LatLng destination) {
        float distance = 0;
        if (destination != null) {
            Location sourceLocation = new Location("");
            sourceLocation.setLatitude(source.latitude);
            sourceLocation.setLongitude(source.longitude);

            Location destinationLocation = new Location("");
            destinationLocation.setLatitude(destination.latitude);
            destinationLocation.setLongitude(destination.longitude);
            distance = destinationLocation.distanceTo(sourceLocation);
        }
        return distance;

    }
}
