/*
 * Supplies ReviewFragment's builder, view lookup and hooks. a(LayoutInflater, ViewGroup, Bundle)
 * keeps the view returned by the superclass and inflates fragment_pricena_review only when it is
 * null. init here is empty, so this class registers no listener, and notifyViewChanged in a(View,
 * Bundle) has no field bindings of its own to run. U() drops the stored view.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ReviewTabFragment extends ReviewFragment implements BeanHolder, HasViews {
    private View contentView;
    /**
     * Installed as the current notifier during c(Bundle) and fired from a(View, Bundle).
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ReviewTabFragment() {
        new HashMap<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void U() {
        super.U();
        contentView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Swap the notifier, run init and the superclass, then restore the previous notifier, the
        // same sequence the other tab fragments use.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.c(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.a(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_pricena_review, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    private void init(Bundle savedInstanceState) {}

    /**
     * build returns the ReviewTabFragment subclass typed as ReviewFragment.
     */
    public static class Builder extends FragmentBuilder<Builder, ReviewFragment> {
        public ReviewFragment build() {
            ReviewTabFragment fragment = new ReviewTabFragment();
            fragment.m(args);
            return fragment;
        }
    }
}
