/*
 * Supplies the view for PriceInsightsFragment. a(LayoutInflater, ViewGroup, Bundle) inflates
 * fragment_price_insight_tab when the superclass returns no view. a(View, Bundle) then fires the
 * notifier, whose onViewChanged binds the eight view fields by id, and U() clears them. c(Bundle)
 * installs this instance's notifier while init registers the listener, then restores the previous
 * notifier. Builder creates instances and hands its args to m.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class PriceInsightsTabFragment extends PriceInsightsFragment implements BeanHolder, HasViews, OnViewChangedListener {
    private View contentView;
    /**
     * Collects the listener registered during c(Bundle); notifyViewChanged in a(View, Bundle)
     * calls onViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public PriceInsightsTabFragment() {
        new HashMap<>();
    }

    /**
     * registerOnViewChangedListener is static and registers with whichever notifier is current,
     * which is why c(Bundle) swaps notifiers before calling this.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Once these are null, PriceInsightsFragment.j(boolean) skips loading because progressBar is
     * null.
     */
    @Override
    public void U() {
        super.U();
        contentView = null;
        progressBar = null;
        descriptionText = null;
        priceChangeText = null;
        additionalText = null;
        descriptionLayout = null;
        priceChangeLayout = null;
        additionalLayout = null;
        webViewContainer = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Order matters: swap in this notifier, register, run the superclass, then restore the
        // previous notifier so other fragments register with their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.c(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment's host adds the
        // returned view to the container itself.
        contentView = super.a(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_price_insight_tab, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and PriceInsightsFragment checks
        // some of these fields for null.
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        descriptionText = (FontTextView) hasViews.internalFindViewById(R.id.txtDescription);
        priceChangeText = (FontTextView) hasViews.internalFindViewById(R.id.txtPriceChange);
        additionalText = (FontTextView) hasViews.internalFindViewById(R.id.txtAdditional);
        descriptionLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtDescriptionLayout);
        priceChangeLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtPriceChangeLayout);
        additionalLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtAdditionalLayout);
        webViewContainer = (ViewGroup) hasViews.internalFindViewById(R.id.webViewContainer);
    }

    /**
     * build declares PriceInsightsFragment as its return type, but it returns this subclass so
     * that view binding takes place.
     */
    public static class Builder extends FragmentBuilder<Builder, PriceInsightsFragment> {
        public PriceInsightsFragment build() {
            PriceInsightsTabFragment fragment = new PriceInsightsTabFragment();
            fragment.m(args);
            return fragment;
        }
    }
}
