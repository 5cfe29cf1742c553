/*
 * Extends MainActivity so that its layout, view fields, click handlers, saved fields and one
 * background call are wired up. During onCreate the activity registers itself on a private
 * OnViewChangedNotifier. setContentView then inflates the layout and fires that notifier, which
 * calls onViewChanged to look up every view field, attach click listeners and finally run init.
 * Saved fields are written in onSaveInstanceState and read back before the parent onCreate runs.
 * The static intent methods return a builder that targets this subclass, so a caller must start
 * MainActivity_ rather than MainActivity for any of this wiring to happen.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import com.norsabex.pricena.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Listeners registered while it is the static current notifier get the
     * view-changed callback each time any setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so any registration made during init_
        // and the parent onCreate attaches here. The previous notifier is kept and put back two
        // lines later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that restored fields already hold their saved values when
        // the parent's onCreate code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires notifyViewChanged, which binds the views and calls init. The parent
        // onCreate ran earlier, before these view fields were assigned.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify. Replacing the content view therefore rebinds every view
        // field, reattaches the listeners and calls init again.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type of the receiving field decides T. A field whose type does not
        // match the view in the layout fails with ClassCastException at the assignment, and an id
        // missing from the layout yields null.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Keys must match the ones read in restoreSavedInstanceState_. If one side is renamed, the
        // restore reads a missing key and silently gets 0 or false.
        bundle_.putInt("listScrollPosition", listScrollPosition);
        bundle_.putBoolean("isPaginating", isPaginating);
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the fields keep their declared values.
        if (savedInstanceState == null) {
            return ;
        }
        this.listScrollPosition = savedInstanceState.getInt("listScrollPosition");
        this.isPaginating = savedInstanceState.getBoolean("isPaginating");
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids not in the current layout, so any of these fields may
        // be null after binding.
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.list = hasViews.internalFindViewById(R.id.list);
        this.drawer = hasViews.internalFindViewById(R.id.drawer);
        this.navigationView = hasViews.internalFindViewById(R.id.navigationView);
        this.tooltip = hasViews.internalFindViewById(R.id.tooltip);
        this.tutorialLayout = hasViews.internalFindViewById(R.id.tutorialLayout);
        this.alert = hasViews.internalFindViewById(R.id.alert);
        this.tutorialsDotsLayout = hasViews.internalFindViewById(R.id.tutorialsDotsLayout);
        this.alertText = hasViews.internalFindViewById(R.id.alertText);
        this.nowBrowsing = hasViews.internalFindViewById(R.id.nowBrowsing);
        this.searchPlaceholder = hasViews.internalFindViewById(R.id.searchPlaceholder);
        this.splashLayout = hasViews.internalFindViewById(R.id.splashLayout);
        this.barcodeIcon = hasViews.internalFindViewById(R.id.barcodeIcon);
        this.tutorialImagesPager = hasViews.internalFindViewById(R.id.tutorialImagesPager);
        this.imagesPager = hasViews.internalFindViewById(R.id.imagesPager);
        this.swipeRefresh = hasViews.internalFindViewById(R.id.swipeRefresh);
        this.alertBackground = hasViews.internalFindViewById(R.id.alertBackground);
        this.searchView = hasViews.internalFindViewById(R.id.searchView);
        // These three views are looked up only to attach listeners and are not kept in fields.
        View view_closeButton = hasViews.internalFindViewById(R.id.closeButton);
        View view_tooltipClose = hasViews.internalFindViewById(R.id.tooltipClose);
        View view_openSearch = hasViews.internalFindViewById(R.id.openSearch);
        // The null check lets binding run against a layout that lacks this view; such a view just
        // gets no click handler.
        if (this.barcodeIcon!= null) {
            this.barcodeIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.scanBarcode();
                }
            }
            );
        }
        if (view_closeButton!= null) {
            view_closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.closeTutorial();
                }
            }
            );
        }
        if (view_tooltipClose!= null) {
            view_tooltipClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.hideTooltip();
                }
            }
            );
        }
        if (view_openSearch!= null) {
            view_openSearch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.openSearch();
                }
            }
            );
        }
        // Called last, so init sees every view field assigned and all click listeners attached.
        init();
    }

    @Override
    void invalidatePushStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The explicit super call reaches MainActivity's implementation. Calling
                    // invalidatePushStatus() plainly here would re-enter this override and
                    // schedule itself again.
                    MainActivity_.super.invalidatePushStatus();
                } catch (final Throwable e) {
                    // Any Throwable is handed to the default uncaught handler with the worker
                    // thread, so failures surface instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds intents that target MainActivity_. The fragment fields record where the request came
     * from, so a result can go back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {
        /**
         * At most one of these two fields is set, by the matching constructor. Both stay null when
         * the builder is made from a Context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its activity becomes the builder's context.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in a fixed order: support fragment, then framework fragment, then
            // the context as an Activity. For example, a builder made from a Service context
            // reaches the last branch, which starts without a request code, so no result comes
            // back.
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
            // Returned so the caller can chain further calls on the same context after the start.
            return new PostActivityStarter(context);
        }
    }
}
