/*
 * Concrete NearbyStoresTab subclass used at runtime. It inflates fragment_nearby_stores_tab and
 * binds eleven views: the store list, map, progress bar, buttons and empty-state layout. onCreate
 * installs this fragment's notifier during super.onCreate so that init_ registers with it.
 * onViewCreated then fires onViewChanged, which fills the view fields. Unlike CommentsTab_, no
 * arguments are injected and no init method is called after binding. onDestroyView nulls all
 * eleven view fields, so code in NearbyStoresTab running after that point sees nulls.
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NearbyStoresTab_
        extends NearbyStoresTab
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so registrations made elsewhere
        // go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, every lookup returns null, so onViewChanged
        // would bind nothing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept; otherwise the layout is inflated without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_nearby_stores_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be released and marks the views as gone until the
        // next onViewChanged.
        contentView_ = null;
        cardList = null;
        coordinatorLayout = null;
        progressBar = null;
        filtersButton = null;
        btnLocation = null;
        noShops = null;
        btnCheckShops = null;
        btnEditFilters = null;
        mapView = null;
        greyText = null;
        buttonsLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only listener registration happens here; the fragment reads no arguments.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls super first, then binds views, so NearbyStoresTab's own onViewCreated runs while
        // its view fields are still unset.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NearbyStoresTab_.FragmentBuilder_ builder() {
        return new NearbyStoresTab_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to its declared type, so a layout element of another type throws
        // ClassCastException here.
        cardList = ((RecyclerView) hasViews.internalFindViewById(R.id.cardList));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        filtersButton = ((ImageView) hasViews.internalFindViewById(R.id.filtersButton));
        btnLocation = ((ImageView) hasViews.internalFindViewById(R.id.btnLocation));
        noShops = ((LinearLayout) hasViews.internalFindViewById(R.id.noShops));
        btnCheckShops = ((FontButton) hasViews.internalFindViewById(R.id.btnCheckShops));
        btnEditFilters = ((FontButton) hasViews.internalFindViewById(R.id.btnEditFilters));
        mapView = ((MapView) hasViews.internalFindViewById(R.id.mapView));
        greyText = ((FontTextView) hasViews.internalFindViewById(R.id.greyText));
        buttonsLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsLayout));
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<NearbyStoresTab_.FragmentBuilder_, NearbyStoresTab> {


        @Override
        public NearbyStoresTab build() {
            NearbyStoresTab_ fragment_ = new NearbyStoresTab_();
            // The builder has no argument setters, so args holds only what callers add through
            // FragmentBuilder's own methods.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
