/*
 * Subclass of SpecsTab that binds list and progressBar to the fragment_specs_tab layout and
 * carries the slug argument. The builder's slug method stores the value under SLUG_ARG, and build
 * attaches those arguments to a new SpecsTab_. In onCreate, init_ registers the fragment with its
 * own notifier and copies slug from the arguments before super.onCreate, so the field is ready for
 * the later lifecycle steps. The views themselves are assigned only when onViewCreated fires the
 * notifier.
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecsTab_
        extends SpecsTab
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's slug method and injectFragmentArguments_, so both sides
     * must use the same constant.
     */
    public static final String SLUG_ARG = "slug";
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
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_specs_tab without attaching when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_specs_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        list = null;
        // Clearing progressBar and list here is what the null checks in SpecsTab's callback guard
        // against.
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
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
        progressBar = (RelativeLayout) hasViews.internalFindViewById(R.id.progressBar);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Missing arguments or a missing key leave slug unchanged, which is null on a fresh
            // instance; a key mapped to null sets it to null.
            if (args_.containsKey(SLUG_ARG)) {
                slug = args_.getString(SLUG_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, com.norsabex.pricena.tabs.SpecsTab> {

        @Override
        public SpecsTab build() {
            SpecsTab_ _fragment_ = new SpecsTab_();
            _fragment_.setArguments(args);
            return _fragment_;
        }

        public FragmentBuilder_ slug(String slug) {
            // Chained before build; calling it twice keeps the last value because putString
            // overwrites the key.
            args.putString(SLUG_ARG, slug);
            return this;
        }
    }
}
