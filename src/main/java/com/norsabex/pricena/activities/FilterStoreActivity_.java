/*
 * Extends FilterStoreActivity: after the superclass's onCreate it sets activity_filter_categories,
 * and the view-change callback binds the toolbar, the list into recyclerView, the title view into
 * storeLabel and the clearFilter view into storeValue. A tap on storeValue runs resetAndFinish,
 * and a tap on the apply view runs finishWithResult. Creation swaps in this activity's notifier,
 * registers with it and restores like and rate before the superclass runs. The two ints are saved
 * into the instance-state bundle. IntentBuilder_ starts the screen and sends a result request
 * through the fragment or activity that built it.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public final class FilterStoreActivity_ extends FilterStoreActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Calls onViewChanged after each of the three setContentView overloads.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Per-class component map; a second putBean for a class replaces the first.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Before super.onCreate, so registration goes to helper and like and rate are restored
        // when the superclass runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before this onCreate.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Fires onViewChanged; fields and listeners are therefore unset during super.onCreate.
        setContentView(R.layout.activity_filter_categories);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh launch gives no bundle, so like and rate keep their values.
        if (savedInstanceState == null) {
            return;
        }
        // Reads the keys onSaveInstanceState writes; a missing key yields 0.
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
        // Written after the superclass's state, under the keys restoreState reads back.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when the layout has no view with this id.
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
        // Each lookup repeats on every content change, and a missing id leaves its field null.
        recyclerView = viewBinder.internalFindViewById(R.id.list);
        storeLabel = viewBinder.internalFindViewById(R.id.titleText);
        // storeValue is the view with id clearFilter; the listener below makes a tap on it run
        // resetAndFinish.
        storeValue = viewBinder.internalFindViewById(R.id.clearFilter);
        View view = viewBinder.internalFindViewById(R.id.apply);
        {
            // Reads the freshly bound field, so the listener sits on the same TextView the
            // superclass holds.
            TextView view_ = storeValue;
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterStoreActivity_.this.resetAndFinish();
                    }

                });
            }
        }
        // With no apply view in the layout, finishWithResult gets no click trigger from here.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FilterStoreActivity_.this.finishWithResult();
                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // The cast matches because putBean pairs each value with its own class.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    public static IntentBuilder_ intent(Context context) {
        // Example: FilterStoreActivity_.intent(this).startForResult(6) opens the store filter and
        // awaits a result under code 6.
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
            super(context, FilterStoreActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterStoreActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FilterStoreActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment, then framework fragment, then activity, so the result reaches the
            // component that built the intent.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A plain context cannot receive results, so this branch only starts the screen.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
