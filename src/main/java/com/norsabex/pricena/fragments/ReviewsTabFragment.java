/*
 * Fragment on top of ReviewsListFragment that supplies the reviews layout and sets its recycler
 * view and empty view by id. The created view is kept in contentView for id lookups and is
 * cleared, along with both bound views, in U().
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.d.d_2;
import e.a.a.e.b_2;
import e.a.a.e.c_2;

import java.util.HashMap;

public final class ReviewsTabFragment extends ReviewsListFragment implements e.a.a.c.a_2, e.a.a.e.a_2, b_2 {

    private View contentView;
    private final c_2 onViewChangedNotifier = new c_2();

    public ReviewsTabFragment() {
        new HashMap<>();
    }

    // registers this fragment as the listener for view changes
    private void init(Bundle bundle) {
        c_2.a((b_2) this);
    }

    public static Builder loadReviewsPage() {
        return new Builder();
    }

    public static class Builder extends d_2<Builder, ReviewsListFragment> {

        @Override
        public ReviewsListFragment a() {
            ReviewsTabFragment fragment = new ReviewsTabFragment();
            // Passes the builder's field a to the new fragment's m().
            fragment.m(a);
            return fragment;
        }
    }

    @Override
    public void U() {
        super.U();
        contentView = null;
        recyclerView = null;
        emptyView = null;
    }

    @Override
    public <T extends View> T a(int id) {
        View view = this.contentView;
        // Returns null until a content view exists and again after U() clears it.
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void c(Bundle bundle) {
        // The returned value is handed back to c_2.a after init and super.c, so both calls run
        // between the swap and the restore.
        c_2 previousNotifier = c_2.a(onViewChangedNotifier);
        init(bundle);
        super.c(bundle);
        c_2.a(previousNotifier);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = super.a(inflater, container, bundle);
        // Falls back to inflating fragment_reviews_tab when the superclass returns no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_reviews_tab, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle bundle) {
        super.a(view, bundle);
        onViewChangedNotifier.a((e.a.a.e.a_2) this);
    }

    @Override
    public void a(e.a.a.e.a_2 binder) {
        // Sets the inherited recyclerView and emptyView from the list and noContent ids. U() sets
        // both back to null.
        recyclerView = (RecyclerView) binder.a(R.id.list);
        emptyView = binder.a(R.id.noContent);
    }
}
