/*
 * Extends FilterCategoriesActivity: once the superclass's onCreate has run, it sets the
 * activity_filter_categories layout, whose view-change callback binds the toolbar and category
 * list and makes the apply view call finishOk. Creation swaps in this activity's notifier,
 * registers with it and restores the like and rate ints before the superclass runs, then restores
 * the earlier notifier. The two ints are written to the instance-state bundle on save.
 * IntentBuilder_ starts the screen and returns a result through whichever fragment or activity
 * built it.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class FilterCategoriesActivity_ extends FilterCategoriesActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Notifies onViewChanged after each of the three setContentView overloads.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Components stored per class key; putBean replaces an earlier entry for that class.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Precedes super.onCreate so registration targets helper and like and rate are already
        // restored.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before onCreate began.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Fires onViewChanged, so toolbar, categoryList and the apply listener are set only after
        // super.onCreate returns.
        setContentView(R.layout.activity_filter_categories);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // No bundle on a fresh launch; like and rate stay as they are.
        if (savedInstanceState == null) {
            return;
        }
        // Same keys as onSaveInstanceState; an absent key yields 0.
        like = savedInstanceState.getInt("like" );
        rate = savedInstanceState.getInt("rate" );
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved after the superclass's state so restoreState can read them back.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when the current layout has no view with this id.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewBinder) {
        // Lookups run again on every content change; a missing id leaves its field null.
        toolbar = viewBinder.internalFindViewById(R.id.toolbar);
        categoryList = viewBinder.internalFindViewById(R.id.list);
        // The apply view is local only, used just to attach the listener below.
        View view = viewBinder.internalFindViewById(R.id.apply);
        // With no apply view in the layout, finishOk gets no click trigger from here.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FilterCategoriesActivity_.this.finishOk();
                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // The cast is sound because putBean stores each value under its own class.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    /**
     * Example: FilterCategoriesActivity_.intent(this).startForResult(4) opens the category filter
     * and awaits a result under code 4.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, FilterCategoriesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterCategoriesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FilterCategoriesActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order support fragment, framework fragment, activity, so the most
            // specific caller receives the result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A plain context gets no result callback, so the screen is only started.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
