/*
 * Extends ImageSearchActivity to bind its toolbar and list, restore like and rate, hold components
 * through BeanHolder, and turn the home menu item into goBack. onCreate registers this activity on
 * its own notifier and restores the saved state before the superclass runs. It then sets
 * activity_image_search, which fires onViewChanged; the views are bound there and setupScreen is
 * called. IntentBuilder_ starts the activity without adding extras.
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

@SuppressLint("Registered")
public final class ImageSearchActivity_ extends ImageSearchActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Receives the listeners registered in onCreate and notifies them each time the content view
     * changes.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * Components stored by class: one entry per key, and later puts overwrite earlier ones.
     */
    private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Restores like and rate and registers the listener while this activity's notifier is the
        // active one.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here leads to onViewChanged and thus to setupScreen.
        setContentView(R.layout.activity_image_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is handled before the superclass sees it, so a superclass handler for home
        // never runs; every other item goes to super.
        if (item.getItemId() == android.R.id.home) {
            this.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are bound only after the new layout is in place.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written under the keys that restoreState_ reads.
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller must assign the result to the view's real type.
        return (T) findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    private void restoreState_(Bundle savedInstanceState) {
        // Only a recreated activity has a bundle to read from.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        toolbar = finder.internalFindViewById(R.id.toolbar);
        // A missing id leaves the field null; setupScreen then runs with whatever was found.
        recyclerView = finder.internalFindViewById(R.id.list);
        // Called last, so setupScreen sees toolbar and recyclerView from the current layout.
        this.setupScreen();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> component) {
        // Returns null for a class that was never passed to putBean.
        return (T) componentsMap.get(component);
    }

    @Override
    public <T> void putBean(Class<T> type, T component) {
        componentsMap.put(type, component);
    }

    /**
     * Builders whose intents target this class.
     */
    public static ImageSearchActivity_.IntentBuilder_ intent(Context context) {
        return new ImageSearchActivity_.IntentBuilder_(context);
    }

    public static ImageSearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ImageSearchActivity_.IntentBuilder_(fragment);
    }

    public static ImageSearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImageSearchActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ImageSearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Keeps the fragment so startForResult can start from it and send the result back
            // there.
            super(fragment.getActivity(), ImageSearchActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ImageSearchActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then an Activity context; a
            // non-Activity context falls back to startActivity and ignores requestCode.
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
