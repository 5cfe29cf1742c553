/*
 * Concrete nearby-stores fragment: it inflates the tab layout and binds the parent's view fields
 * by id, then nulls them when the view is destroyed. onCreate temporarily installs its own
 * notifier so that registration lands on the delegate. onViewCreated then fires the delegate,
 * which calls onViewChanged to look up each view from rootView. The builder creates instances
 * carrying arguments, and the bean map is a plain per-instance store.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class NearbyStoresTabFragment extends NearbyStoresFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; every view lookup goes through it.
     */
    private View rootView;

    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> injectedBeans;

    @Override
    public void onDestroyView() {
        // super runs first so the parent can still call mapView.onDestroy before the field is
        // nulled.
        super.onDestroyView();
        rootView = null;
        recyclerView = null;
        coordinatorLayout = null;
        progressBar = null;
        filtersButton = null;
        locateButton = null;
        noShopsLayout = null;
        checkShopsButton = null;
        editFiltersButton = null;
        mapView = null;
        greyText = null;
        buttonsLayout = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the delegate is installed, injectDependencies registers this fragment with it; the
        // previous notifier is then restored so other registrations are unaffected.
        OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(delegate);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(prev);
    }

    public static NearbyStoresTabFragmentBuilder builder() {
        return new NearbyStoresTabFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent is used if there is one; otherwise the tab layout is inflated
        // without attaching to container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(com.norsabex.pricena.R.layout.fragment_nearby_stores_tab, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so the fields are bound only after rootView is set.
        delegate.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews binder) {
        // Each id maps to one field, for example btnLocation to locateButton; a missing id leaves
        // that field null.
        recyclerView = (RecyclerView) binder.internalFindViewById(com.norsabex.pricena.R.id.cardList);
        coordinatorLayout = (CoordinatorLayout) binder.internalFindViewById(com.norsabex.pricena.R.id.coordinatorLayout);
        progressBar = (ProgressBar) binder.internalFindViewById(com.norsabex.pricena.R.id.progressBar);
        filtersButton = (ImageView) binder.internalFindViewById(com.norsabex.pricena.R.id.filtersButton);
        locateButton = (ImageView) binder.internalFindViewById(com.norsabex.pricena.R.id.btnLocation);
        noShopsLayout = (LinearLayout) binder.internalFindViewById(com.norsabex.pricena.R.id.noShops);
        checkShopsButton = (FontButton) binder.internalFindViewById(com.norsabex.pricena.R.id.btnCheckShops);
        editFiltersButton = (FontButton) binder.internalFindViewById(com.norsabex.pricena.R.id.btnEditFilters);
        mapView = (MapView) binder.internalFindViewById(com.norsabex.pricena.R.id.mapView);
        greyText = (FontTextView) binder.internalFindViewById(com.norsabex.pricena.R.id.greyText);
        buttonsLayout = (ViewGroup) binder.internalFindViewById(com.norsabex.pricena.R.id.buttonsLayout);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public NearbyStoresTabFragment() {
        injectedBeans = new HashMap<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) injectedBeans.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        injectedBeans.put(key, value);
    }

    /**
     * Builds this subclass but exposes it as the parent type, with the collected arguments
     * attached.
     */
    public static class NearbyStoresTabFragmentBuilder extends FragmentBuilder<NearbyStoresTabFragmentBuilder, NearbyStoresFragment> {
        @Override
        public NearbyStoresFragment build() {
            NearbyStoresTabFragment fragment = new NearbyStoresTabFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
