/*
 * Wraps SubSubCategoryActivity so that its views, saved state and launch extras are filled in
 * around the lifecycle. Before the superclass onCreate runs, it restores like, rate and
 * firstVisibleInListview, registers for view callbacks, and injects the category and
 * firstLevelSlug extras. Setting the categories layout afterwards fires onViewChanged, which binds
 * list and toolbar. The nested IntentBuilder_ writes both extras under the keys that injectExtras_
 * reads. onSaveInstanceState writes the three ints that the next onCreate restores.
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
import com.norsabex.pricena.api.entities.Category;
import java.io.Serializable;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubSubCategoryActivity_
    extends SubSubCategoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by the builder setters and injectExtras_; both sides must use the same strings
     * or the fields stay unset.
     */
    public static final String CATEGORY_EXTRA = "category";
    public static final String FIRST_LEVEL_SLUG_EXTRA = "firstLevelSlug";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the listener registration in init_ attaches to it;
        // the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Because of this order, the superclass onCreate sees the restored state and both extras
        // while list and toolbar are still unbound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the setContentView override notifies onViewChangedNotifier_,
        // which calls onViewChanged on this activity.
        setContentView(R.layout.activity_categories);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the view fields.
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

    public static SubSubCategoryActivity_.IntentBuilder_ intent(Context context) {
        return new SubSubCategoryActivity_.IntentBuilder_(context);
    }

    public static SubSubCategoryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SubSubCategoryActivity_.IntentBuilder_(fragment);
    }

    public static SubSubCategoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SubSubCategoryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // T is inferred from the assigned field; a view of another type throws ClassCastException
        // at the assignment, and an id not in the layout gives null.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.list = hasViews.internalFindViewById(R.id.list);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
        // Saved alongside like and rate; restoreSavedInstanceState_ reads the same three keys.
        bundle_.putInt("firstVisibleInListview", firstVisibleInListview);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh launch has no bundle, so the three fields keep their defaults; any key missing
        // from a non-null bundle reads as 0.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
        this.firstVisibleInListview = savedInstanceState.getInt("firstVisibleInListview");
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each extra is read independently and a missing key keeps the field's existing value;
            // for example, an intent that carries only firstLevelSlug leaves category untouched.
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                this.category = ((Category) extras_.getSerializable(CATEGORY_EXTRA));
            }
            if (extras_.containsKey(FIRST_LEVEL_SLUG_EXTRA)) {
                this.firstLevelSlug = extras_.getString(FIRST_LEVEL_SLUG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent rereads both extras and overwrites only those the new intent
        // carries.
        injectExtras_();
    }


    /**
     * Builder used to start this activity; category() and firstLevelSlug() each add one extra and
     * return the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SubSubCategoryActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SubSubCategoryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the Intent's context and keeps the fragment so
            // startForResult can launch through it.
            super(fragment.getActivity(), SubSubCategoryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SubSubCategoryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an Activity context;
            // for any other context it falls back to startActivity, where requestCode has no
            // effect.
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
         * @param category
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SubSubCategoryActivity_.IntentBuilder_ category(Category category) {
            // The cast picks the Serializable overload; injectExtras_ reverses it with
            // getSerializable.
            return super.extra(CATEGORY_EXTRA, ((Serializable) category));
        }

        /**
         * @param firstLevelSlug
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SubSubCategoryActivity_.IntentBuilder_ firstLevelSlug(String firstLevelSlug) {
            // Stored as a String and read back with getString in injectExtras_.
            return super.extra(FIRST_LEVEL_SLUG_EXTRA, firstLevelSlug);
        }
    }
}
