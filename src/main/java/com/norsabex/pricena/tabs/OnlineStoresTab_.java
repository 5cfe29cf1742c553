/*
 * Subclass of OnlineStoresTab that does the AndroidAnnotations work at runtime. It inflates
 * fragment_online_stores_tab, looks up list and tooltip once the view exists, and attaches the
 * tooltip click handler. It saves and restores loadingInter through the instance state bundle.
 * onCreate registers this fragment with its own view-change notifier, and onViewCreated fires that
 * notifier to bind the views. onDestroyView clears the view references again.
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

public final class OnlineStoresTab_ extends OnlineStoresTab implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in while init_ runs, so the registration there lands on this
        // fragment's own notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores loadingInter before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so onViewChanged then leaves the fields null.
        return (contentView_==null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated here only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_online_stores_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy from being held. Code in
        // the superclass must null-check list and tooltip outside a live view.
        contentView_ = null;
        list = null;
        tooltip = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OnlineStoresTab_.FragmentBuilder_ builder() {
        return new OnlineStoresTab_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the annotated fields by id; both stay null if the ids are missing from the layout.
        list = (RecyclerView) hasViews.internalFindViewById(R.id.list);
        tooltip = (RelativeLayout) hasViews.internalFindViewById(R.id.tooltip);

        if (tooltip != null) {
            tooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnlineStoresTab_.this.hideTooltip();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that restoreSavedInstanceState_ reads.
        outState.putBoolean("loadingInter", loadingInter);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        loadingInter = savedInstanceState.getBoolean("loadingInter");
    }

    /**
     * Creates the concrete subclass and attaches the builder's arguments, so callers get a
     * fragment with views and state already wired.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<OnlineStoresTab_.FragmentBuilder_, OnlineStoresTab> {

        @Override
        public OnlineStoresTab build() {
            OnlineStoresTab_ fragment_ = new OnlineStoresTab_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
