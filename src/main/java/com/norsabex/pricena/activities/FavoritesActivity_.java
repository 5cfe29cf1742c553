/*
 * Extends FavoritesActivity so that setting the favorites layout binds the toolbar, list,
 * empty-state view and progress bar, wires the clear-all button and then calls initViews. Creation
 * runs in a fixed order: the notifier is swapped in, this activity registers with it and restores
 * like and rate, the superclass runs, and only then is the layout set. The like and rate ints
 * travel through the instance-state bundle, and a class-keyed map serves getBean and putBean.
 * IntentBuilder_ starts the screen from a context or from either kind of fragment.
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
public final class FavoritesActivity_ extends FavoritesActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Drives onViewChanged; each of the three setContentView overloads calls it after the layout
     * changes.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Holds one component per class key; putBean overwrites and getBean yields null for an unknown
     * class.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Must precede super.onCreate: registration goes to helper, which replaceNotifier has just
        // made current, and like and rate are set before the superclass runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so helper does not collect listeners from elsewhere.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Fires onViewChanged, which ends in initViews, so initViews runs after super.onCreate and
        // not inside it.
        setContentView(R.layout.activity_favorites);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // No saved bundle on a first launch, so like and rate keep their existing values.
        if (savedInstanceState == null) {
            return;
        }
        // Keys mirror onSaveInstanceState; a key absent from the bundle reads as 0.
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
        // Stored after the superclass's own state; restoreState reads the same keys on recreation.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view in the current layout has this id.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewBinder) {
        toolbar = viewBinder.internalFindViewById(R.id.toolbar);
        // favoritesList, noContentView and progressBar each stay null if the layout lacks the
        // matching id.
        favoritesList = viewBinder.internalFindViewById(R.id.list);
        noContentView = viewBinder.internalFindViewById(R.id.noContent);
        progressBar = viewBinder.internalFindViewById(R.id.progressBar);
        {
            View view = viewBinder.internalFindViewById(R.id.clearAll);
            // The listener is attached only when the layout has a clearAll view; without one, no
            // click leads to clearAll from here.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FavoritesActivity_.this.clearAll();
                    }

                });
            }
        }
        // Called last so every field bound above is set; a later setContentView repeats both the
        // binding and initViews.
        initViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // The cast matches because putBean only accepts a value of the class it is keyed under.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    public static IntentBuilder_ intent(Context context) {
        // Example: FavoritesActivity_.intent(this).startForResult(1) launches the screen and
        // requests a result under code 1.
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
            super(context, FavoritesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FavoritesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FavoritesActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a framework fragment, which wins over an activity
            // context, so the result returns to the component that built the intent.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A non-activity context cannot get results back, so this branch only starts the
                // activity and ignores the request code.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
