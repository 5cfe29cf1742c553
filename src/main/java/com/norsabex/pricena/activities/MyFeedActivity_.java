/*
 * Extends MyFeedActivity to restore its like and rate fields, inflate its layout, bind four views
 * and add a settings menu whose item calls openSettings. In onCreate the activity registers on its
 * private notifier, restores state, runs the parent onCreate and then sets the layout. That last
 * step fires onViewChanged, which binds the views and then calls init. The nested builder starts
 * this subclass from a Context, a framework fragment or a support fragment.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFeedActivity_
    extends MyFeedActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ and the parent onCreate run, and puts the
        // previous one back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores like and rate before the parent onCreate, so its code sees the saved values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Only here are the view fields bound and init run; the parent onCreate ran earlier and so
        // comes before both.
        setContentView(R.layout.activity_my_feed);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later call to a setContentView overload rebinds the four views and runs init again.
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

    public static MyFeedActivity_.IntentBuilder_ intent(Context context) {
        return new MyFeedActivity_.IntentBuilder_(context);
    }

    public static MyFeedActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MyFeedActivity_.IntentBuilder_(fragment);
    }

    public static MyFeedActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MyFeedActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Items are added before the parent's onCreateOptionsMenu, whose return value decides
        // whether the menu is shown.
        menuInflater.inflate(R.menu.menu_feed_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles items first; only unhandled items reach the settings check.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_feed_settings) {
            openSettings();
            return true;
        }
        // false lets normal menu handling go on for other items.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Keys must match those read back in restoreSavedInstanceState_.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation; the fields keep their declared values.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout has no view with that id.
        this.noContent = hasViews.internalFindViewById(R.id.noContent);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.list = hasViews.internalFindViewById(R.id.list);
        this.swipeRefresh = hasViews.internalFindViewById(R.id.swipeRefresh);
        // Runs after all four views are bound, so init can use them.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyFeedActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyFeedActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MyFeedActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyFeedActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starter order: support fragment, framework fragment, Activity context, then plain
            // startActivity, in which case no result is delivered.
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
            // Returned so calls can be chained on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
