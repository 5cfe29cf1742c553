/*
 * Hosts the sort screen as a subclass of SortActivity. At creation it restores the like and rate
 * values, registers itself with a view-change notifier, and reads the sortOption extra. Setting
 * the activity_sort layout triggers onViewChanged, which binds the toolbar and list and then calls
 * the parent's init(). IntentBuilder_ launches the screen with a sortOption string.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.norsabex.pricena.R;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SortActivity_
    extends SortActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that reaches onViewChanged only because this activity registers while
     * it is the current static notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String SORT_OPTION_EXTRA = "sortOption";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the static registration in init_ lands on it, and
        // remembers the previous one for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Done before super.onCreate so the parent sees restored like and rate and the injected
        // sortOption.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the listener is registered by now, this call runs onViewChanged and so init()
        // after the views are bound.
        setContentView(R.layout.activity_sort);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        // Registration happens before extras are injected here, but both finish inside init_, so
        // sortOption is set before any view callback.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SortActivity_.IntentBuilder_ intent(Context context) {
        return new SortActivity_.IntentBuilder_(context);
    }

    public static SortActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SortActivity_.IntentBuilder_(fragment);
    }

    public static SortActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SortActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.list = hasViews.internalFindViewById(R.id.list);
        // init() runs only after toolbar and list are bound, and on every later setContentView as
        // well.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        // Only like and rate are kept across recreation; sortOption comes back from the intent
        // instead.
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state, like and rate keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, sortOption keeps its previous value, which matters when setIntent
            // re-runs this.
            if (extras_.containsKey(SORT_OPTION_EXTRA)) {
                this.sortOption = extras_.getString(SORT_OPTION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads sortOption whenever a new intent replaces the current one.
        super.setIntent(newIntent);
        injectExtras_();
    }


    public static class IntentBuilder_
        extends ActivityIntentBuilder<SortActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SortActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached so getActivity() gives the builder a context.
            super(fragment.getActivity(), SortActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SortActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries support fragment, then framework fragment, then an Activity context; only a
            // plain Context starts without a result and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param sortOption
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SortActivity_.IntentBuilder_ sortOption(String sortOption) {
            // Writes under SORT_OPTION_EXTRA, the key injectExtras_ reads.
            return super.extra(SORT_OPTION_EXTRA, sortOption);
        }
    }
}
