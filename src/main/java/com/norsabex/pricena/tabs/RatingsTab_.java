/*
 * Subclass of RatingsTab that binds its list field to the fragment_ratings layout and supplies a
 * builder. onCreate temporarily installs this instance's OnViewChangedNotifier so the registration
 * in init_ lands on it, then restores the previous one. After onCreateView keeps or inflates the
 * content view, onViewCreated fires the notifier, which calls onViewChanged to look up R.id.list.
 * onDestroyView drops both references, so list is null outside the span between onViewCreated and
 * onDestroyView.
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RatingsTab_
        extends RatingsTab
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when no content view is held, for example before
        // onCreateView or after onDestroyView; the cast to T is unchecked.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the superclass wins; otherwise the layout is inflated without
        // attaching, leaving that to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ratings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (RecyclerView) hasViews.internalFindViewById(R.id.list);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, com.norsabex.pricena.tabs.RatingsTab> {

        @Override
        public RatingsTab build() {
            RatingsTab_ _fragment_ = new RatingsTab_();
            _fragment_.setArguments(args);
            return _fragment_;
        }
    }
}
