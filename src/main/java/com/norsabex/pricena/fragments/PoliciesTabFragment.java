/*
 * Supplies the layout and view lookup for StorePoliciesFragment, in the same pattern as
 * OnlineStoresTabFragment. onCreateView falls back to fragment_policies_tab, a(int) searches
 * contentView, and a(hasViews) assigns list. No state is saved, so init only passes itself to
 * c_2.a.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.e.b_2;
import e.a.a.e.c_2;

import java.util.HashMap;

// Binds the views of StorePoliciesFragment.
public final class PoliciesTabFragment extends StorePoliciesFragment implements e.a.a.c.a_2, e.a.a.e.a_2, b_2 {
    private View contentView;
    private final c_2 viewNotifier = new c_2();

    public PoliciesTabFragment() {
        new HashMap<>();
    }

    private void init(Bundle bundle) {
        c_2.a((b_2) this);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void U() {
        // Clears contentView and list; after this, a(int) returns null.
        super.U();
        contentView = null;
        list = null;
    }

    @Override
    public <T extends View> T a(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void c(Bundle bundle) {
        // Keeps the previous c_2 value and restores it once init and super.c have run.
        c_2 previousNotifier = c_2.a(viewNotifier);
        init(bundle);
        super.c(bundle);
        c_2.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = super.onCreateView(inflater, container, bundle);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_policies_tab, container, false);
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
        list = (RecyclerView) hasViews.a(R.id.list);
    }

    public static class Builder extends e.a.a.d.d_2<Builder, StorePoliciesFragment> {
        /**
         * Builds the binding subclass but returns it typed as StorePoliciesFragment.
         */
        public StorePoliciesFragment a() {
            PoliciesTabFragment fragment = new PoliciesTabFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
