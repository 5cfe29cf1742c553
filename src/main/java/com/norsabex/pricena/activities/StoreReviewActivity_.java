/*
 * Hosts the store-review screen as a subclass of StoreReviewActivity. At creation it restores
 * like, rate and page, copies the seeAllHidden and storeId extras, and registers itself with a
 * view-change notifier. Setting the activity_store_review layout fires onViewChanged, which binds
 * the header, star and tab views, wires the seeAll and addReview buttons to the parent's handlers,
 * and then calls init(). IntentBuilder_ starts the screen with a store id and a flag for the
 * see-all button.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoreReviewActivity_
    extends StoreReviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewChanged runs only because this activity registers while it is
     * the static current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String SEE_ALL_HIDDEN_EXTRA = "seeAllHidden";
    public static final String STORE_ID_EXTRA = "storeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier so the static registration in init_ attaches to it, keeping the
        // old one to restore after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent already has the restored page and the injected
        // storeId and seeAllHidden.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The listener is registered by now, so this binds the views and then calls init().
        setContentView(R.layout.activity_store_review);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        // Extras are applied after restore, so an intent value wins over a saved value for the
        // same field.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static StoreReviewActivity_.IntentBuilder_ intent(Context context) {
        return new StoreReviewActivity_.IntentBuilder_(context);
    }

    public static StoreReviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new StoreReviewActivity_.IntentBuilder_(fragment);
    }

    public static StoreReviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StoreReviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
        // page is saved with like and rate so recreation keeps the page count; the keys must match
        // those in restoreSavedInstanceState_.
        bundle_.putInt("page", page);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a first launch; like, rate and page keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
        this.page = savedInstanceState.getInt("page");
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SEE_ALL_HIDDEN_EXTRA)) {
                // Each extra is copied only if present, so a missing key leaves the field
                // untouched; seeAllHidden otherwise keeps its initial value.
                this.seeAllHidden = extras_.getBoolean(SEE_ALL_HIDDEN_EXTRA);
            }
            if (extras_.containsKey(STORE_ID_EXTRA)) {
                this.storeId = extras_.getString(STORE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-applies the extras whenever the activity's intent is replaced.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.tabs = hasViews.internalFindViewById(R.id.tabs);
        this.pager = hasViews.internalFindViewById(R.id.pager);
        this.storeLogo = hasViews.internalFindViewById(R.id.storeLogo);
        this.star1 = hasViews.internalFindViewById(R.id.star1);
        this.star2 = hasViews.internalFindViewById(R.id.star2);
        this.star3 = hasViews.internalFindViewById(R.id.star3);
        this.star4 = hasViews.internalFindViewById(R.id.star4);
        this.star5 = hasViews.internalFindViewById(R.id.star5);
        this.reviewsNumber = hasViews.internalFindViewById(R.id.reviewsNumber);
        this.reviewsCount = hasViews.internalFindViewById(R.id.reviewsCount);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.starsLayout = hasViews.internalFindViewById(R.id.starsLayout);
        this.headerLayout = hasViews.internalFindViewById(R.id.headerLayout);
        this.seeAll = hasViews.internalFindViewById(R.id.seeAll);
        // The seeAll view is looked up a second time as a plain View just to attach the click
        // handler; addReview has no field and is used only here.
        View view_seeAll = hasViews.internalFindViewById(R.id.seeAll);
        View view_addReview = hasViews.internalFindViewById(R.id.addReview);

        // Listeners are attached only to views present in the layout; each forwards to the parent
        // method.
        if (view_seeAll!= null) {
            view_seeAll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    StoreReviewActivity_.this.seeAll();
                }
            }
            );
        }

        if (view_addReview!= null) {
            view_addReview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    StoreReviewActivity_.this.addReview();
                }
            }
            );
        }
        // Called last so init() sees every bound view and both click handlers already in place.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StoreReviewActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StoreReviewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The builder's context is the fragment's host activity, so the fragment must be
            // attached.
            super(fragment.getActivity(), StoreReviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StoreReviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment, then the framework fragment, then an Activity;
            // only a plain Context starts without a result, ignoring requestCode.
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
         * @param seeAllHidden
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public StoreReviewActivity_.IntentBuilder_ seeAllHidden(boolean seeAllHidden) {
            return super.extra(SEE_ALL_HIDDEN_EXTRA, seeAllHidden);
        }

        /**
         * @param storeId
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public StoreReviewActivity_.IntentBuilder_ storeId(String storeId) {
            // Stored under STORE_ID_EXTRA, read back with getString in injectExtras_.
            return super.extra(STORE_ID_EXTRA, storeId);
        }

    }

}
