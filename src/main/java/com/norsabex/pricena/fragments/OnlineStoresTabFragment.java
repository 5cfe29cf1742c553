/*
 * Supplies the layout and view lookup for OnlineStoresFragment. onCreateView falls back to
 * inflating fragment_online_stores_tab, a(int) searches contentView, and a(hasViews) assigns
 * storesList and tooltip and makes a click on the tooltip hide it. c(bundle) passes viewNotifier
 * to c_2.a around init and super.c, then passes back the value that call returned.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.c.a_2;
import e.a.a.e.c_2;

import java.util.HashMap;

// Binds the views of OnlineStoresFragment and keeps its loading state across recreation.
public final class OnlineStoresTabFragment extends OnlineStoresFragment implements a_2, e.a.a.e.a_2, e.a.a.e.b_2 {
    private View contentView;
    private final c_2 viewNotifier = new c_2();

    public OnlineStoresTabFragment() {
        new HashMap<>();
    }

    private void init(Bundle bundle) {
        c_2.a((e.a.a.e.b_2) this);
        restoreSavedInstanceState(bundle);
    }

    private void restoreSavedInstanceState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Reads the value e(bundle) stored under the same key, so requestInternationalStores still
        // treats a request as pending after recreation.
        loadingInter = bundle.getBoolean("loadingInter");
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Drops contentView, storesList and tooltip; after this, a(int) returns null.
     */
    @Override
    public void U() {
        super.U();
        contentView = null;
        storesList = null;
        tooltip = null;
    }

    /**
     * Returns null until onCreateView has set contentView.
     */
    @Override
    public <T extends View> T a(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void c(Bundle bundle) {
        // The previous value is restored after super.c, so the swap covers only init and the
        // superclass call.
        c_2 previousNotifier = c_2.a(viewNotifier);
        init(bundle);
        super.c(bundle);
        c_2.a(previousNotifier);
    }

    @Override
    public void e(Bundle bundle) {
        super.e(bundle);
        bundle.putBoolean("loadingInter", loadingInter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = super.onCreateView(inflater, container, bundle);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_online_stores_tab, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        viewNotifier.a((e.a.a.e.a_2) this);
    }

    @Override
    public void a(e.a.a.e.a_2 hasViews) {
        // Either view may be null if the layout lacks it, which is why the click listener is
        // attached only when tooltip was found.
        storesList = (RecyclerView) hasViews.a(R.id.list);
        tooltip = (RelativeLayout) hasViews.a(R.id.tooltip);
        RelativeLayout layout = tooltip;
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnlineStoresTabFragment.this.hideTooltip();
                }
            });
        }
    }

    public static class Builder extends e.a.a.d.d_2<Builder, OnlineStoresFragment> {
        /**
         * Returns the binding subclass, so callers typed on OnlineStoresFragment get these view
         * assignments.
         */
        public OnlineStoresFragment a() {
            OnlineStoresTabFragment fragment = new OnlineStoresTabFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
