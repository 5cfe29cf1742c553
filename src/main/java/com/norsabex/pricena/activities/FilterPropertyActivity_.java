/*
 * Extends FilterPropertyActivity so it can be opened with a propertyNumber int, which is copied
 * into propertyId from the launch intent during onCreate and again whenever setIntent replaces the
 * intent. After the superclass's onCreate it sets activity_filter_categories; the view-change
 * callback binds the toolbar, property list, title and clear button, makes the clear button run
 * clearSelection and makes the apply view run finishWithResult. The like and rate ints are kept
 * across recreation through the instance-state bundle. IntentBuilder_ adds propertyIndex for
 * passing the number and routes result requests to the caller that built it.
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
public final class FilterPropertyActivity_ extends FilterPropertyActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Runs onViewChanged after each setContentView overload once this activity has registered.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * One component per class; putBean overwrites and getBean returns null for classes not stored.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Runs before super.onCreate so the listener registers with helper and propertyId, like
        // and rate are set before the superclass runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Returns the previously current notifier to its place.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Fires onViewChanged, so the views and click listeners exist only after super.onCreate.
        setContentView(R.layout.activity_filter_categories);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The extra is read before restoreState; restoreState touches only like and rate, so
        // propertyId is not overwritten by it.
        readPropertyNumber();
        restoreState(savedInstanceState);
    }

    private void readPropertyNumber() {
        // getExtras is null when the intent carries no extras, and then propertyId keeps its
        // current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("propertyNumber" )) {
                // The key must match the one propertyIndex writes.
                propertyId = extras_.getInt("propertyNumber" );
            }
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh launch has no bundle, leaving like and rate untouched.
        if (savedInstanceState == null) {
            return;
        }
        // Keys match onSaveInstanceState; a missing key reads as 0.
        like = savedInstanceState.getInt("like" );
        rate = savedInstanceState.getInt("rate" );
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads propertyNumber after the intent is replaced; if the new intent lacks the key,
        // the previous propertyId stays.
        super.setIntent(newIntent);
        readPropertyNumber();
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
        // Saved after the superclass's state under the keys restoreState reads.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view in the current layout has this id.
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
        propertyList = viewBinder.internalFindViewById(R.id.list);
        // The title and clear-button lookups give null fields if the layout lacks those ids.
        propertyNameText = viewBinder.internalFindViewById(R.id.titleText);
        clearButton = viewBinder.internalFindViewById(R.id.clearFilter);
        View view = viewBinder.internalFindViewById(R.id.apply);
        {
            // Uses clearButton as just bound, so clearSelection is tied to the same TextView the
            // superclass sees.
            TextView view_ = clearButton;
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterPropertyActivity_.this.clearSelection();
                    }

                });
            }
        }
        // With no apply view, finishWithResult gets no click trigger from here.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FilterPropertyActivity_.this.finishWithResult();
                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // The cast is sound because putBean keys each value by its own class.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    public static IntentBuilder_ intent(Context context) {
        // Call propertyIndex on the returned builder before starting, or propertyId is not set
        // from the intent.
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
            super(context, FilterPropertyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterPropertyActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FilterPropertyActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first so its onActivityResult receives the result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A non-activity context cannot take results, so the screen is just started.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(context).propertyIndex(2).startForResult(7) puts 2 under propertyNumber,
         * and readPropertyNumber in the opened activity sets propertyId to 2.
         */
        public IntentBuilder_ propertyIndex(int propertyNumber) {
            super.extra("propertyNumber" , propertyNumber);
            // Returns the same builder so further extras or a start call can be chained.
            return ((IntentBuilder_) this);
        }

    }

}
