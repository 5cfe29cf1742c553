/*
 * Extends FilterBrandActivity: after the superclass's onCreate it sets the
 * activity_filter_categories layout, and the resulting view-change callback binds the toolbar,
 * brand list, title label, clear button and search container. Three click handlers follow: the
 * clear button runs clearFilters, the search container runs expandSearch, and the apply view runs
 * finishWithResult. The like and rate ints are saved to and read back from the instance-state
 * bundle across recreation. IntentBuilder_ launches the screen and routes a result request through
 * the fragment or activity that created the builder.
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
public final class FilterBrandActivity_ extends FilterBrandActivity
  implements BeanHolder, HasViews, OnViewChangedListener

{

    /**
     * Calls back into onViewChanged after each setContentView overload; this activity joins it
     * during initState.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Class-keyed component store; a repeated putBean for one class keeps only the latest value.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the superclass is being created
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(helper);
        // Registration and state restore happen before super.onCreate so the listener lands on
        // helper and like and rate are ready when the superclass runs.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Hands the previous notifier back once the superclass has finished creating.
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // Fires onViewChanged, which binds the fields and attaches all three click listeners; none
        // are in place during super.onCreate.
        setContentView(R.layout.activity_filter_categories);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A first launch has no bundle, so like and rate are left unchanged.
        if (savedInstanceState == null) {
            return;
        }
        // Reads the keys onSaveInstanceState writes; either key missing gives 0.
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
        // Written after the superclass's state under the keys restoreState expects.
        savedInstanceState.putInt("like" , like);
        savedInstanceState.putInt("rate" , rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null when the layout has no view with this id.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewBinder) {
        // All five lookups use ids from activity_filter_categories; an id absent from that layout
        // leaves its field null.
        toolbar = viewBinder.internalFindViewById(R.id.toolbar);
        brandList = viewBinder.internalFindViewById(R.id.list);
        selectedLabel = viewBinder.internalFindViewById(R.id.titleText);
        clearButton = viewBinder.internalFindViewById(R.id.clearFilter);
        searchView = viewBinder.internalFindViewById(R.id.searchView);
        // The apply view is kept in a local, not a field, and is used only for its click listener
        // below.
        View view = viewBinder.internalFindViewById(R.id.apply);
        {
            // Reads clearButton as just assigned, so the listener goes on the same TextView the
            // superclass holds.
            TextView view_ = clearButton;
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterBrandActivity_.this.clearFilters();
                    }

                });
            }
        }
        {
            // The whole searchView container gets the click handler, so expandSearch is tied to
            // that ViewGroup rather than a single child.
            ViewGroup view_ = searchView;
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterBrandActivity_.this.expandSearch();
                    }

                });
            }
        }
        // Skipped when the layout has no apply view, so finishWithResult is then not reachable
        // from this code.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FilterBrandActivity_.this.finishWithResult();
                }

            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> aClass) {
        // Safe cast in practice because putBean pairs each value with its own class as key.
        return ((T) components.get(aClass));
    }

    @Override
    public<T> void putBean(Class<T> aClass, T component) {
        components.put(aClass, component);
    }

    public static IntentBuilder_ intent(Context context) {
        // Example: FilterBrandActivity_.intent(this).startForResult(3) opens the brand filter and
        // awaits a result under request code 3.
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
            super(context, FilterBrandActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterBrandActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FilterBrandActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes priority so its onActivityResult, not its host's,
            // receives the result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // Without an activity to return to, the screen is just started and the request
                // code has no effect.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
