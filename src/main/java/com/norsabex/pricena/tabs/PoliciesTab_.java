/*
 * Subclass of PoliciesTab that inflates fragment_policies_tab and binds the list field once the
 * view exists. onCreate registers this fragment with its own view-change notifier, onViewCreated
 * fires it, and onDestroyView clears the reference. The nested builder creates instances with
 * arguments attached.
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

public final class PoliciesTab_ extends PoliciesTab implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this fragment with its own notifier. The earlier notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null after onDestroyView, so a late lookup leaves the field null.
        return (contentView_==null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated here only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_policies_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the destroyed view is not held; the list is bound again on the next
        // onViewCreated.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds list before any later lifecycle call can use it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PoliciesTab_.FragmentBuilder_ builder() {
        return new PoliciesTab_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (RecyclerView) hasViews.internalFindViewById(R.id.list);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<PoliciesTab_.FragmentBuilder_, PoliciesTab> {

        @Override
        public PoliciesTab build() {
            // Builds the concrete subclass so its view binding runs, and passes on the builder's
            // arguments.
            PoliciesTab_ fragment_ = new PoliciesTab_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
