/*
 * Extends FilterCategoryPickerActivity so that its fields are filled from the launching intent and
 * saved state, its views are bound, and it can be started through a builder. onCreate swaps in
 * this activity's own OnViewChangedNotifier and registers the activity as a listener on it. It
 * then reads the childCategoryId extra into categoryId, restores like and rate, runs the
 * superclass creation and puts the previous notifier back. Setting the activity_filter_categories
 * layout fires onViewChanged, which binds toolbar and recyclerView and makes the apply view call
 * finishWithSelection. IntentBuilder_ writes the category id under the same key that
 * readIntentExtras_ reads.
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

import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class FilterSubCategoriesActivity_ extends FilterCategoryPickerActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that holds the listeners registered during onCreate; every
     * setContentView overload calls notifyViewChanged on it so the views are bound again against
     * the new hierarchy.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Runs before super.onCreate, so categoryId, like and rate already hold their intent and
        // saved values while the superclass creation runs.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back stops later registrations from landing in this
        // activity's injector.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the superclass has been created; the override below then
        // fires onViewChanged.
        setContentView(R.layout.activity_filter_categories);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification must follow super.setContentView, because before that point the lookups
        // in onViewChanged would find no views.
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
        // Replacing the intent rereads childCategoryId; if the new intent lacks that key,
        // categoryId keeps its current value.
        super.setIntent(newIntent);
        readIntentExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // like and rate are stored under the keys that restoreState_ reads back.
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through HasViews; it returns null when the id is not in the
        // current layout.
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Registers with whichever notifier onCreate has swapped in, which is this activity's
        // injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras_();
        restoreState_(savedInstanceState);
    }

    private void readIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A null extras bundle and a missing key are treated the same way: categoryId is left at
        // its prior value.
        if (extras_!= null&&extras_.containsKey("childCategoryId")) {
            categoryId = extras_.getInt("childCategoryId");
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // On a fresh start the bundle is null, and like and rate keep their field values.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The casts require a Toolbar and a RecyclerView under these ids; a missing id gives null,
        // and a view of another type throws ClassCastException.
        toolbar = (Toolbar) finder.internalFindViewById(R.id.toolbar);
        recyclerView = (RecyclerView) finder.internalFindViewById(R.id.list);

        View ViewApply = finder.internalFindViewById(R.id.apply);
        // The click handler is attached only when the layout has an apply view.
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSubCategoriesActivity_.this.finishWithSelection();
                }
            });
        }
    }

    /**
     * Each of these entry points returns a builder whose intent targets this class.
     */
    public static FilterSubCategoriesActivity_.IntentBuilder_ intent(Context context) {
        return new FilterSubCategoriesActivity_.IntentBuilder_(context);
    }

    public static FilterSubCategoriesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FilterSubCategoriesActivity_.IntentBuilder_(fragment);
    }

    public static FilterSubCategoriesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FilterSubCategoriesActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, FilterSubCategoriesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder is based on the fragment's activity, but it keeps the fragment so that
            // startForResult starts from it and the result returns to that fragment.
            super(fragment.getActivity(), FilterSubCategoriesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FilterSubCategoriesActivity_.class);
            this.supportFragment = supportFragment;
        }

        public FilterSubCategoriesActivity_.IntentBuilder_ categoryId(int childcateordId) {
            // Written under childCategoryId, the exact key that readIntentExtras_ looks up.
            super.extra("childCategoryId", childcateordId);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in a fixed order: support fragment, then platform fragment, then
            // an Activity context. A plain Context cannot receive a result, so the last branch
            // uses startActivity and requestCode is dropped.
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
