/*
 * Extends MoreOptionsActivity to fill its fields from intent extras and saved state, bind its
 * toolbar and list, and route the home menu item. Before the parent onCreate runs, the saved like
 * and rate values and then the eight extras are copied into fields, so parent code already sees
 * them. setContentView then fires the private notifier, whose onViewChanged binds the two views.
 * setIntent applies the extras again, and the nested builder writes extras under the same key
 * constants that injectExtras_ reads.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreOptionsActivity_
    extends MoreOptionsActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by the builder setters and injectExtras_. Changing a string here changes
     * both sides, but intents built elsewhere with the literal key would stop matching.
     */
    public static final String SID_EXTRA = "sid";
    public static final String PIDS_EXTRA = "pids";
    public static final String SRANK_EXTRA = "srank";
    public static final String SNUM_EXTRA = "snum";
    public static final String STORE_URL_EXTRA = "storeUrl";
    public static final String PID_EXTRA = "pid";
    public static final String SLUG_EXTRA = "slug";
    public static final String PRODUCT_TYPE_EXTRA = "productType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this notifier current while init_ and the parent onCreate run, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // State and extras are loaded before super.onCreate, so the parent's onCreate body can
        // already use sid, pid and the other extra fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the notifier. toolbar and list are assigned here only from
        // this line on.
        setContentView(R.layout.activity_more_options);
    }

    private void init_(Bundle savedInstanceState) {
        // Saved state comes first and extras second. The two write different fields, so neither
        // overwrites the other.
        restoreSavedInstanceState_(savedInstanceState);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's field type; returns null for an id absent from the
        // layout.
        return ((T) this.findViewById(id));
    }

    public static MoreOptionsActivity_.IntentBuilder_ intent(Context context) {
        return new MoreOptionsActivity_.IntentBuilder_(context);
    }

    public static MoreOptionsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MoreOptionsActivity_.IntentBuilder_(fragment);
    }

    public static MoreOptionsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MoreOptionsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Only like and rate are saved. The extra fields are filled again on recreation because
        // injectExtras_ runs again in onCreate.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // Either field is null if the layout lacks that id. This binding attaches no listeners and
        // calls no init method.
        this.list = hasViews.internalFindViewById(R.id.list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance at each item; only items it leaves unhandled reach the
        // id check below.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // The toolbar's home/up button is routed to goBack.
        if (itemId_ == android.R.id.home) {
            goBack();
            return true;
        }
        // Returning false lets the platform go on with its normal handling of items not handled
        // here.
        return false;
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras, and then every field keeps its
        // current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each field is written only when its key is present, so a missing key keeps the
            // previous value. For example, an intent with only pid and slug leaves sid, srank and
            // snum as they were.
            if (extras_.containsKey(SID_EXTRA)) {
                this.sid = extras_.getString(SID_EXTRA);
            }
            if (extras_.containsKey(PIDS_EXTRA)) {
                this.pids = extras_.getString(PIDS_EXTRA);
            }
            if (extras_.containsKey(SRANK_EXTRA)) {
                // Bundle.getInt gives 0 when the value under this key was stored as another type,
                // so senders should use the builder's int setters for srank and snum.
                this.srank = extras_.getInt(SRANK_EXTRA);
            }
            if (extras_.containsKey(SNUM_EXTRA)) {
                this.snum = extras_.getInt(SNUM_EXTRA);
            }
            if (extras_.containsKey(STORE_URL_EXTRA)) {
                this.storeUrl = extras_.getString(STORE_URL_EXTRA);
            }
            if (extras_.containsKey(PID_EXTRA)) {
                this.pid = extras_.getString(PID_EXTRA);
            }
            if (extras_.containsKey(SLUG_EXTRA)) {
                this.slug = extras_.getString(SLUG_EXTRA);
            }
            if (extras_.containsKey(PRODUCT_TYPE_EXTRA)) {
                this.productType = extras_.getString(PRODUCT_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Applies the extras again after the new intent is stored. Because absent keys are
        // skipped, values from the old intent survive when the new one leaves them out.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds intents that target MoreOptionsActivity_, with a typed setter for each extra that
     * injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MoreOptionsActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MoreOptionsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MoreOptionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MoreOptionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starter order: support fragment, framework fragment, Activity context, then plain
            // startActivity, which returns no result.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the key injectExtras_ reads and returns the builder
         * for chaining. For example, intent(ctx).pid(p).slug(s) carries only those two extras.
         */
        public MoreOptionsActivity_.IntentBuilder_ sid(String sid) {
            return super.extra(SID_EXTRA, sid);
        }

        public MoreOptionsActivity_.IntentBuilder_ pids(String pids) {
            return super.extra(PIDS_EXTRA, pids);
        }

        /**
         * srank and snum are the only int extras, which matches the getInt calls on the reading
         * side.
         */
        public MoreOptionsActivity_.IntentBuilder_ srank(int srank) {
            return super.extra(SRANK_EXTRA, srank);
        }

        public MoreOptionsActivity_.IntentBuilder_ snum(int snum) {
            return super.extra(SNUM_EXTRA, snum);
        }

        public MoreOptionsActivity_.IntentBuilder_ storeUrl(String storeUrl) {
            return super.extra(STORE_URL_EXTRA, storeUrl);
        }

        public MoreOptionsActivity_.IntentBuilder_ pid(String pid) {
            return super.extra(PID_EXTRA, pid);
        }

        public MoreOptionsActivity_.IntentBuilder_ slug(String slug) {
            return super.extra(SLUG_EXTRA, slug);
        }

        public MoreOptionsActivity_.IntentBuilder_ productType(String productType) {
            return super.extra(PRODUCT_TYPE_EXTRA, productType);
        }
    }
}
