/*
 * Adds view binding, extra injection, saved state and a typed launcher to the product options
 * screen. onCreate makes this instance's notifier the current one. While it is current, init_
 * restores like and rate, copies the option strings from the intent into fields and registers for
 * view callbacks; then the parent's onCreate runs and the old notifier is put back. The
 * setContentView call that follows fires onViewChanged, which looks up the toolbar, list and title
 * views and only then calls loadData. IntentBuilder_ stores the two option strings under the keys
 * that injectExtras_ reads back.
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

public final class ProductOptionsActivity_
    extends ProductOptionsActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Each instance has its own notifier, and each setContentView overload fires it so that
     * onViewChanged runs after every new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This is the intent key for currentOptions, but injectExtras_ stores its value in buttonText,
     * not in a field of the same name.
     */
    public static final String CURRENT_OPTIONS_EXTRA = "currentOptions";
    public static final String INITIAL_OPTIONS_EXTRA = "initialOptions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current lets the static register call in init_ attach to
        // it. The returned notifier is put back once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This runs before super.onCreate, so the parent already sees the restored like and rate
        // and both injected option strings.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout calls notifyViewChanged, which binds the views and starts loadData;
        // no view field is set before this line.
        setContentView(R.layout.activity_product_options);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the view fields, so they always refer to the layout that is
        // currently shown.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller's target type decides T, and a wrong id or type fails
        // with ClassCastException only where the result is assigned.
        return ((T) this.findViewById(id));
    }

    public static ProductOptionsActivity_.IntentBuilder_ intent(Context context) {
        return new ProductOptionsActivity_.IntentBuilder_(context);
    }

    public static ProductOptionsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ProductOptionsActivity_.IntentBuilder_(fragment);
    }

    public static ProductOptionsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProductOptionsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys match the reads in restoreSavedInstanceState_.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so like and rate keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        // getInt gives 0 when a key is missing from a non-null bundle.
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is absent from the layout yields null. loadData runs after all three lookups,
        // so it sees every field already assigned.
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.recyclerView = hasViews.internalFindViewById(R.id.list);
        this.titleText = hasViews.internalFindViewById(R.id.titleText);
        loadData();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked first, so a missing extra leaves the field as it was; a key
            // stored with a null value still sets the field to null.
            if (extras_.containsKey(CURRENT_OPTIONS_EXTRA)) {
                this.buttonText = extras_.getString(CURRENT_OPTIONS_EXTRA);
            }
            if (extras_.containsKey(INITIAL_OPTIONS_EXTRA)) {
                this.originalSelection = extras_.getString(INITIAL_OPTIONS_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent runs injection again. Extras in the new intent overwrite buttonText and
     * originalSelection, and keys it lacks leave those fields unchanged.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductOptionsActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductOptionsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), ProductOptionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductOptionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start order is the support fragment first, then the framework fragment, then an
            // Activity context; the result goes back to whichever of these started the screen.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this plain start
                        // ignores requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * For example, intent(this).currentOptions("a").initialOptions("b").startForResult(3),
         * called from an Activity, starts the screen with both extras, and the result comes back
         * under request code 3.
         */
        public ProductOptionsActivity_.IntentBuilder_ currentOptions(String currentOptions) {
            return super.extra(CURRENT_OPTIONS_EXTRA, currentOptions);
        }

        public ProductOptionsActivity_.IntentBuilder_ initialOptions(String initialOptions) {
            return super.extra(INITIAL_OPTIONS_EXTRA, initialOptions);
        }
    }
}
