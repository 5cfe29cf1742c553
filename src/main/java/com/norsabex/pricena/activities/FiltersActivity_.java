/*
 * Extends FiltersActivity to read the noProducts flag from the intent, keep like, rate and
 * filtersChanged across recreation, and bind the filter screen's views. onCreate registers this
 * activity on its own notifier and reads the extra and the saved state before the superclass runs.
 * It then restores the previous notifier and sets activity_filters, which triggers onViewChanged.
 * There, toolbar, recyclerView and clearButton are bound, apply is wired to finishWithResult and
 * the clear button to reloadFilters. IntentBuilder_ supplies noProducts under the key that
 * populateList reads.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FiltersActivity that reads the noProducts extra and saves like, rate and
 * filtersChanged across recreation.
 */
@SuppressLint("Registered")
public final class FiltersActivity_ extends FiltersActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during onCreate; notifyViewChanged on it drives view
     * binding after each content change.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // populateList runs before super.onCreate, so noProducts is set when the superclass
        // builds its screen.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The notifier that was active before onCreate is put back once this activity's listener
        // has been registered.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here goes through the override below, so onViewChanged binds the
        // filter views right after inflation.
        setContentView(R.layout.activity_filters);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners look up their views only after the new layout is attached; notifying earlier
        // would bind null fields.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent rereads noProducts; without that extra noProducts keeps its previous
        // value.
        populateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass state is saved first, and then the three fields are added to the same
        // bundle.
        super.onSaveInstanceState(outState);
        outState.putInt("like", like);
        outState.putInt("rate", rate);
        // filtersChanged is stored under filtersSelected, not under its own name, and
        // restoreState_ reads it back with that same key.
        outState.putBoolean("filtersSelected", filtersChanged);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Must happen while onCreate's notifier is active, so the later setContentView reaches
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        populateList();
        restoreState_(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void populateList() {
        // getExtras returns null for an intent without extras, and the check below covers that
        // case.
        Bundle extras_ = getIntent().getExtras();
        // Only reads the noProducts extra and does not touch the list itself.
        if (extras_!= null&&extras_.containsKey("noProducts")) {
            noProducts = extras_.getBoolean("noProducts");
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // Without saved state, like, rate and filtersChanged keep their current values.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
        // If the key is absent from the bundle, getBoolean gives false.
        filtersChanged = savedInstanceState.getBoolean("filtersSelected");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Only ids present in activity_filters give non-null fields; a view of another type under
        // one of these ids throws ClassCastException.
        toolbar = (Toolbar) finder.internalFindViewById(R.id.toolbar);
        recyclerView = (RecyclerView) finder.internalFindViewById(R.id.list);
        clearButton = (FontTextView) finder.internalFindViewById(R.id.clearFilter);

        View ViewApply = finder.internalFindViewById(R.id.apply);
        // apply is never stored in a field; it is used only to attach the click handler.
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FiltersActivity_.this.finishWithResult();
                }
            });
        }
        // clearButton is null when the layout lacks clearFilter, and then no clear handler is set.
        if (clearButton!= null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FiltersActivity_.this.reloadFilters();
                }
            });
        }
    }

    /**
     * Static entry points that return builders aimed at this activity.
     */
    public static FiltersActivity_.IntentBuilder_ intent(Context context) {
        return new FiltersActivity_.IntentBuilder_(context);
    }

    public static FiltersActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FiltersActivity_.IntentBuilder_(fragment);
    }

    public static FiltersActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FiltersActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, FiltersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment so the result is
            // delivered to it.
            super(fragment.getActivity(), FiltersActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FiltersActivity_.class);
            this.supportFragment = supportFragment;
        }

        public IntentBuilder_ noProducts(boolean noProducts) {
            // Stored under noProducts, the key that populateList reads.
            super.extra("noProducts", noProducts);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The first non-null host wins; with a Context that is not an Activity, the intent is
            // started without a result and requestCode is not used.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
