/*
 * Concrete CommentsTab subclass used at runtime. It inflates fragment_comments_tab, injects the
 * url argument and the two RelativeLayout views, and then calls init. onCreate installs this
 * fragment's notifier so that init_ registers with it. onViewCreated then fires onViewChanged,
 * which binds views before init adds the WebView. onDestroyView nulls the view fields, which
 * CommentsTab's null checks rely on. Instances come from builder().url(...).build().
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentsTab_
        extends CommentsTab
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ must reach this fragment's notifier; the earlier
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for every id before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; only a null result falls back to inflating
        // the layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_comments_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        progressBarLayout = null;
        root = null;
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

    public static CommentsTab_.FragmentBuilder_ builder() {
        return new CommentsTab_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBarLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progressBarLayout));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        // Runs after both views are bound, because init adds the WebView into root. It runs on
        // each view creation.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no "url" key, url keeps its current value, null on a new instance.
        if (args!= null) {
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<CommentsTab_.FragmentBuilder_, CommentsTab> {


        @Override
        public CommentsTab build() {
            CommentsTab_ fragment_ = new CommentsTab_();
            // args is the Bundle filled by url() through FragmentBuilder.
            fragment_.setArguments(args);
            return fragment_;
        }
        public CommentsTab_.FragmentBuilder_ url(String url) {
            args.putString("url", url);
            return this;
        }

    }

}
