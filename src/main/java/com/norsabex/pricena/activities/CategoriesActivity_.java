/*
 * Extends CategoriesActivity so that setting the categories layout fills its toolbar and list
 * fields, its like and rate ints survive recreation, and a class-keyed map answers bean lookups.
 * onCreate swaps in its own notifier, registers this activity with it, restores state, runs the
 * superclass and only then sets the layout. Each setContentView overload then calls back into
 * onViewChanged. The nested IntentBuilder_ decides whether a support fragment, a framework
 * fragment or a context starts the screen, so a result reaches the caller that asked for it.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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

/**
 * Subclass of CategoriesActivity that binds views, keeps the like and rate fields across
 * recreation and answers bean lookups; it is launched through intent.
 */
@SuppressLint("Registered")
public final class CategoriesActivity_ extends CategoriesActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Calls onViewChanged after each setContentView; it holds this activity as a listener only
     * after initState has run inside onCreate.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Components keyed by class through putBean; a second put for the same class replaces the
     * first, and getBean on a class not yet stored returns null.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Runs before super.onCreate so the listener registers with helper rather than the earlier
        // notifier, and like and rate are restored before the superclass runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so later registrations elsewhere do not land on this
        // activity's helper.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // This call fires notifyViewChanged, so this class leaves toolbar and list unbound while
        // super.onCreate runs.
        setContentView(R.layout.activity_categories);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle means a fresh start; like and rate keep the values they already hold.
        if (savedInstanceState == null) {
            return;
        }
        // The keys match those written in onSaveInstanceState; a missing key reads as 0.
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
        // The superclass saves its state first; restoreState reads these same two keys back on
        // recreation.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button is consumed here and routed to goBack; any other item falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the current layout has no view with that id, and onViewChanged stores
        // that null as is.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewBinder) {
        // Both lookups repeat on every content change, so a layout without these ids leaves the
        // fields null.
        toolbar = viewBinder.internalFindViewById(R.id.toolbar);
        list = viewBinder.internalFindViewById(R.id.list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // The cast holds because putBean's signature ties each stored value to the class used as
        // its key.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    /**
     * Example: CategoriesActivity_.intent(context).startForResult(5) opens this screen and asks
     * for a result under request code 5.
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
            super(context, CategoriesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoriesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), CategoriesActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, so its own onActivityResult gets the result
            // instead of the host activity's.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A plain context cannot receive results, so the request code is dropped and the
                // activity is only started.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
