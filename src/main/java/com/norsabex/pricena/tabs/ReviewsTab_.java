/*
 * Subclass of ReviewsTab that binds the list and noContent fields to the fragment_reviews_tab
 * layout and offers a builder that creates instances carrying the collected arguments. During
 * onCreate this instance's notifier is made current so init_ registers the fragment as its
 * listener, and the prior notifier is restored afterwards. onViewCreated then triggers
 * onViewChanged, which assigns both fields from the held content view, and onDestroyView clears
 * them again.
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

public final class ReviewsTab_
        extends ReviewsTab
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations from attaching to this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_reviews_tab when the superclass supplies no view;
        // attachToRoot is false so the container is not changed here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reviews_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
        // Nulling the views here means code that reaches them after the view is destroyed sees
        // null rather than a detached view.
        noContent = null;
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
        noContent = hasViews.internalFindViewById(R.id.noContent);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, com.norsabex.pricena.tabs.ReviewsTab> {

        @Override
        public ReviewsTab build() {
            ReviewsTab_ _fragment_ = new ReviewsTab_();
            _fragment_.setArguments(args);
            return _fragment_;
        }
    }
}
