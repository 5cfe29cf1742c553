/*
 * Extends HistoryActivity to bind the history screen, restore like and rate, and hold the
 * components registered through BeanHolder. onCreate registers this activity on its own notifier,
 * restores the saved state, runs the superclass creation and then sets activity_history. That
 * fires onViewChanged, which binds noContent, progressBar, list and toolbar, makes the clearAll
 * view call clearAll and then calls init. afterHistoryLoaded is overridden so that the superclass
 * version runs as a task passed to UiThreadExecutor, not directly in the caller. IntentBuilder_
 * starts the activity and adds no extras of its own.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Subclass of HistoryActivity that binds the history list views and sets up the layout
 * manager once the views exist.
 */
@SuppressLint("Registered")
public final class HistoryActivity_ extends HistoryActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in onCreate; every setContentView overload notifies them.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * Maps a class key to one component: putBean replaces an earlier entry for the same type, and
     * getBean returns null for a type never stored.
     */
    private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // There are no intent extras for this activity; this step only registers the listener and
        // restores like and rate before super.onCreate.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This layout triggers onViewChanged, and through it init, after the superclass has been
        // created.
        setContentView(R.layout.activity_history);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change rebinds the views and runs init again.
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
        // Same ordering as the other overloads: the views are attached first, then the listeners
        // are notified.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the keys that restoreState_ reads.
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type has to match the view found under the id.
        return (T) findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    private void restoreState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the fields are left as they are.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The field types come from HistoryActivity; the generic lookup infers each type from the
        // assignment, so a view of the wrong type fails when it is assigned.
        this.noContent = finder.internalFindViewById(R.id.noContent);
        this.progressBar = finder.internalFindViewById(R.id.progressBar);
        this.list = finder.internalFindViewById(R.id.list);
        this.toolbar = finder.internalFindViewById(R.id.toolbar);

        View ViewClearAll = finder.internalFindViewById(R.id.clearAll);
        // Without a clearAll view in the layout, no clear handler is attached.
        if (ViewClearAll!= null) {
            ViewClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryActivity_.this.clearAll();
                }
            });
        }
        // Called after list is bound, so the layout manager is attached to the view from the
        // current layout.
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> component) {
        // Unchecked cast of whatever putBean stored for this key; it returns null if nothing was
        // stored.
        return (T) componentsMap.get(component);
    }

    @Override
    public <T> void putBean(Class<T> type, T component) {
        // The map is a plain HashMap, with no synchronization around it.
        componentsMap.put(type, component);
    }

    /**
     * Builders for starting this activity from a Context, a platform fragment or a support
     * fragment.
     */
    public static HistoryActivity_.IntentBuilder_ intent(Context context) {
        return new HistoryActivity_.IntentBuilder_(context);
    }

    public static HistoryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HistoryActivity_.IntentBuilder_(fragment);
    }

    public static HistoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new HistoryActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, HistoryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, and the fragment is kept so it
            // receives the result.
            super(fragment.getActivity(), HistoryActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), HistoryActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The chosen starter is the support fragment, then the platform fragment, then an
            // Activity context; for any other Context, startActivity is used and no result comes
            // back.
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

    /**
     * Hands the superclass callback to UiThreadExecutor as a Runnable with a zero delay, under the
     * empty tag.
     */
    @Override
    void afterHistoryLoaded() {
        // The superclass method is wrapped in a Runnable for UiThreadExecutor, so it runs on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // HistoryActivity_.super points at HistoryActivity's version; calling
                // afterHistoryLoaded on this would post the task again without end.
                HistoryActivity_.super.afterHistoryLoaded();
            }
        }, 0L);
    }

}
