/*
 * Extends ProductDetailsActivity to read the pid and slug extras, save and restore eighteen state
 * fields, bind its views and the embedded YouTube player fragment, attach nine click handlers and
 * dispatch four menu items. onCreate makes the private notifier current, then restores state and
 * extras before the parent onCreate, then inflates the layout. The notification that follows calls
 * onViewChanged, which binds everything; here that method calls no init method afterwards.
 * setIntent applies the extras again, and the nested builder writes pid as a long and slug as a
 * string under the keys injectExtras_ reads.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetailsActivity_
    extends ProductDetailsActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by injectExtras_ and the builder setters.
     */
    public static final String PID_EXTRA = "pid";
    public static final String SLUG_EXTRA = "slug";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays current while init_ and the parent onCreate run; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // State and extras are in place before super.onCreate, so the parent's onCreate can read
        // pid, slug and the restored fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, so views, the player fragment and click handlers are set only from
        // this point on.
        setContentView(R.layout.activity_product_details);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a new content view rebinds all views and reattaches the
        // click handlers.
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
        return ((T) this.findViewById(id));
    }

    public static ProductDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new ProductDetailsActivity_.IntentBuilder_(context);
    }

    public static ProductDetailsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ProductDetailsActivity_.IntentBuilder_(fragment);
    }

    public static ProductDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProductDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Items are added before the parent's onCreateOptionsMenu, whose return value decides
        // whether the menu is shown.
        menuInflater.inflate(R.menu.product_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Each key here is read back by the same name in restoreSavedInstanceState_, so a new
        // saved field needs a line in both methods.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
        bundle_.putString("isAlertGUID", isAlertGUID);
        // The two alert values go through putSerializable, which keeps them as boxed objects, and
        // null round-trips too. On restore they are cast back to Integer and Long.
        bundle_.putSerializable("isAlertProduct", isAlertProduct);
        bundle_.putSerializable("isAlertPrice", isAlertPrice);
        bundle_.putInt("afterLoginActionCode", afterLoginActionCode);
        bundle_.putInt("selectedTabIndex", selectedTabIndex);
        bundle_.putString("variationString", variationString);
        bundle_.putBoolean("variationSelected", variationSelected);
        bundle_.putString("productIDs", productIDs);
        bundle_.putBoolean("viewLogged", viewLogged);
        bundle_.putInt("selectedVideoPosition", selectedVideoPosition);
        bundle_.putString("retailer", retailer);
        bundle_.putBoolean("hideOfflineStoresTab", hideOfflineStoresTab);
        bundle_.putBoolean("hideUsedTab", hideUsedTab);
        bundle_.putString("city", city);
        bundle_.putString("cache", cache);
        bundle_.putBoolean("locationFailed", locationFailed);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, and every field keeps its declared value.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
        isAlertGUID = savedInstanceState.getString("isAlertGUID");
        // Casts must match the stored types, Integer and Long; a missing key reads as null rather
        // than 0.
        isAlertProduct = ((Integer) savedInstanceState.getSerializable("isAlertProduct"));
        isAlertPrice = ((Long) savedInstanceState.getSerializable("isAlertPrice"));
        afterLoginActionCode = savedInstanceState.getInt("afterLoginActionCode");
        selectedTabIndex = savedInstanceState.getInt("selectedTabIndex");
        variationString = savedInstanceState.getString("variationString");
        variationSelected = savedInstanceState.getBoolean("variationSelected");
        productIDs = savedInstanceState.getString("productIDs");
        viewLogged = savedInstanceState.getBoolean("viewLogged");
        selectedVideoPosition = savedInstanceState.getInt("selectedVideoPosition");
        retailer = savedInstanceState.getString("retailer");
        hideOfflineStoresTab = savedInstanceState.getBoolean("hideOfflineStoresTab");
        hideUsedTab = savedInstanceState.getBoolean("hideUsedTab");
        city = savedInstanceState.getString("city");
        cache = savedInstanceState.getString("cache");
        locationFailed = savedInstanceState.getBoolean("locationFailed");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for ids not in this layout, so any of these fields may be null.
        this.app_bar = hasViews.internalFindViewById(R.id.app_bar);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.tabs = hasViews.internalFindViewById(R.id.tabs);
        this.pager = hasViews.internalFindViewById(R.id.pager);
        this.dotsLayout = hasViews.internalFindViewById(R.id.dotsLayout);
        this.videoLayout = hasViews.internalFindViewById(R.id.videoLayout);
        this.videosList = hasViews.internalFindViewById(R.id.videosList);
        this.draggableView = hasViews.internalFindViewById(R.id.draggableView);
        this.fullScreenPager = hasViews.internalFindViewById(R.id.fullScreenPager);
        this.fullScreenImageLayout = hasViews.internalFindViewById(R.id.fullScreenImageLayout);
        this.fullScreenImage = hasViews.internalFindViewById(R.id.fullScreenImage);
        this.tooltip = hasViews.internalFindViewById(R.id.tooltip);
        this.feedbackYes = hasViews.internalFindViewById(R.id.feedbackYes);
        this.feedbackNo = hasViews.internalFindViewById(R.id.feedbackNo);
        this.likeYes = hasViews.internalFindViewById(R.id.likeYes);
        this.likeNo = hasViews.internalFindViewById(R.id.likeNo);
        this.rateYes = hasViews.internalFindViewById(R.id.rateYes);
        this.rateNo = hasViews.internalFindViewById(R.id.rateNo);
        this.rateLater = hasViews.internalFindViewById(R.id.rateLater);
        this.reviewLayout = hasViews.internalFindViewById(R.id.reviewLayout);
        this.doYouLikeLayout = hasViews.internalFindViewById(R.id.doYouLikeLayout);
        this.feedbackLayout = hasViews.internalFindViewById(R.id.feedbackLayout);
        this.rateUsLayout = hasViews.internalFindViewById(R.id.rateUsLayout);
        this.youtubeViewContainer = hasViews.internalFindViewById(R.id.youtubeViewContainer);
        this.unluckyList = hasViews.internalFindViewById(R.id.unluckyList);
        // The player is a framework fragment declared in the layout, so it is found through
        // getFragmentManager rather than findViewById. The result is null if no fragment has that
        // id.
        this.youtubeFragment = ((YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeFragment));
        // Each handler forwards to the parent method of the same name; the null check skips views
        // absent from the layout.
        if (this.likeYes != null) {
            this.likeYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.likeYes();
                }
            });
        }
        if (this.likeNo != null) {
            this.likeNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.likeNo();
                }
            });
        }
        if (this.rateYes != null) {
            this.rateYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.rateYes();
                }
            });
        }
        if (this.rateNo != null) {
            this.rateNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.rateNo();
                }
            });
        }
        if (this.rateLater != null) {
            this.rateLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.rateLater();
                }
            });
        }
        if (this.feedbackYes != null) {
            this.feedbackYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.feedbackYes();
                }
            });
        }
        if (this.feedbackNo != null) {
            this.feedbackNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.feedbackNo();
                }
            });
        }
        // The review layout and the tooltip are clickable as wholes: tapping the review layout
        // calls reviewLayoutClick, and tapping the tooltip hides it.
        if (this.reviewLayout != null) {
            this.reviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.reviewLayoutClick();
                }
            });
        }
        if (this.tooltip != null) {
            this.tooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailsActivity_.this.hideTooltip();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles items first; only items it leaves unhandled reach the id checks.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.share) {
            share();
            return true;
        }
        if (itemId_ == R.id.favorite) {
            favorite();
            return true;
        }
        if (itemId_ == R.id.notify) {
            openNotify();
            return true;
        }
        // Home/up is routed to onBackPressed, so it acts like the back key.
        if (itemId_ == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // false lets normal menu handling go on for items not listed here.
        return false;
    }

    private void injectExtras_() {
        // getExtras is null when the intent has no extras, and then pid and slug keep their
        // current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(PID_EXTRA)) {
                // Bundle.getLong gives 0 when the value under pid was stored as another type, such
                // as an int. Senders should use the builder's pid(long) setter.
                this.pid = extras_.getLong(PID_EXTRA);
            }
            if (extras_.containsKey(SLUG_EXTRA)) {
                this.slug = extras_.getString(SLUG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Applies the new intent's extras; a key the new intent leaves out keeps the old value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductDetailsActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductDetailsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ProductDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starter order: support fragment, framework fragment, Activity context, then plain
            // startActivity, on which path no result comes back.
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
         * Takes a long, so an int argument widens here and the stored type matches getLong on the
         * reading side.
         */
        public ProductDetailsActivity_.IntentBuilder_ pid(long pid) {
            return super.extra(PID_EXTRA, pid);
        }

        public ProductDetailsActivity_.IntentBuilder_ slug(String slug) {
            return super.extra(SLUG_EXTRA, slug);
        }
    }
}
