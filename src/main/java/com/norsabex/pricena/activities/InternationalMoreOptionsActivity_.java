/*
 * Extends InternationalMoreOptionsActivity to fill its store list, product id and slug from the
 * intent, keep like, rate and url across recreation, and bind the toolbar and list. onCreate
 * registers this activity on its own notifier and reads the extras and then the saved state before
 * the superclass runs. It then restores the previous notifier and sets activity_more_options, and
 * that fires onViewChanged. A new intent passed to setIntent rereads the three extras. Unlike the
 * other screens here, the options menu asks the superclass first and maps the home item to goBack
 * only when the superclass does not handle it. The builder type,
 * InternationalMoreOptionsIntentBuilder, writes pid, slug and internationalStores under the keys
 * that readIntentExtras_ reads.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.InternationalStore;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Subclass of InternationalMoreOptionsActivity that reads the store list, product id and slug from
 * the intent and keeps url across recreation.
 */
@SuppressLint("Registered")
public final class InternationalMoreOptionsActivity_ extends InternationalMoreOptionsActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during onCreate and is notified from every setContentView
     * overload.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras and saved state are read first, so internationalStores, pid, slug and url are
        // set before super.onCreate.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier goes back once registration is over.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This layout change fires onViewChanged, which binds toolbar and list.
        setContentView(R.layout.activity_more_options);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, so the lookups can find their
        // views.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent updates only the extras it contains; any key it lacks keeps its old
        // field value.
        super.setIntent(newIntent);
        readIntentExtras_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at every item, and home is handled here only if the
        // superclass returned false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.goBack();
            return true;
        }
        // Items handled by neither the superclass nor this method report false.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("like", like);
        outState.putInt("rate", rate);
        // url is saved under the key url, which restoreState_ reads back.
        outState.putString("url", url);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected view type.
        return (T) findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before saved state, and neither one sets a field that the other also
        // sets.
        readIntentExtras_();
        restoreState_(savedInstanceState);
    }

    private void readIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With a null extras bundle, none of the three fields change.
        if (extras_!= null) {
            if (extras_.containsKey("internationalStores")) {
                // The cast checks only that the value is an ArrayList; the element type is not
                // checked here.
                internationalStores = (ArrayList<InternationalStore>) extras_.getSerializable("internationalStores");
            }
            if (extras_.containsKey("pid")) {
                // getLong on the pid key; the builder stores pid as a long, matching this read.
                pid = extras_.getLong("pid");
            }
            if (extras_.containsKey("slug")) {
                slug = extras_.getString("slug");
            }
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // Without saved state, url stays as it was and is not cleared.
        if (savedInstanceState == null) {
            return;
        }
        // like and rate come back together with url from the same bundle.
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
        // If url was saved as null, it is restored as null.
        url = savedInstanceState.getString("url");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fields are assigned through the generic lookup, so their declared types decide the
        // expected views.
        toolbar = finder.internalFindViewById(R.id.toolbar);
        list = finder.internalFindViewById(R.id.list);
    }

    /**
     * Static factories, one for each kind of host, all returning the builder below.
     */
    public static InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder intent(Context context) {
        return new InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder(context);
    }

    public static InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder intent(Fragment fragment) {
        return new InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder(fragment);
    }

    public static InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder(supportFragment);
    }

    public static class InternationalMoreOptionsIntentBuilder extends ActivityIntentBuilder<InternationalMoreOptionsIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public InternationalMoreOptionsIntentBuilder(Context context) {
            super(context, InternationalMoreOptionsActivity_.class);
        }

        public InternationalMoreOptionsIntentBuilder(Fragment fragment) {
            // The fragment's activity is used for the intent, and the fragment is kept to receive
            // the result.
            super(fragment.getActivity(), InternationalMoreOptionsActivity_.class);
            this.fragment = fragment;
        }

        public InternationalMoreOptionsIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), InternationalMoreOptionsActivity_.class);
            this.supportFragment = supportFragment;
        }

        public InternationalMoreOptionsIntentBuilder pid(long pid) {
            // extra returns the builder's own type through its generic parameter, so calls can be
            // chained without a cast.
            return super.extra("pid", pid);
        }

        public InternationalMoreOptionsIntentBuilder slug(String slug) {
            return super.extra("slug", slug);
        }

        public InternationalMoreOptionsIntentBuilder internationalStores(ArrayList<InternationalStore> internationalStores) {
            // Stored as a Serializable extra, the form that readIntentExtras_ reads back with
            // getSerializable.
            return super.extra("internationalStores", internationalStores);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Host order is support fragment, then platform fragment, then Activity; a plain
            // Context starts the activity without a result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
