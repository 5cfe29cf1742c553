/*
 * Extends KeywordRefineActivity to bind the keyword field, restore like and rate, and route clicks
 * to the superclass handlers. onCreate registers this activity on its own notifier and restores
 * the saved state before the superclass runs. It then sets activity_keyword_refine, and that fires
 * onViewChanged. onViewChanged binds toolbar, keywordRefine and clearAll and attaches three click
 * handlers: rootView calls rootClick, clearAll calls clearAll and apply calls apply.
 * IntentBuilder_ starts the activity without extras.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of KeywordRefineActivity that binds the keyword field and wires the root, clear and
 * apply views.
 */
@SuppressLint("Registered")
public final class KeywordRefineActivity_ extends KeywordRefineActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in onCreate; notifyViewChanged on it makes them bind the
     * current layout.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // No intent extras are read here; this only registers the listener and restores like and
        // rate before the superclass runs.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The notifier that was active before onCreate is restored.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so binding and click wiring happen right after
        // inflation.
        setContentView(R.layout.activity_keyword_refine);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the keyword and button views can be
        // found.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones restoreState_ reads.
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for ids the current layout does not contain.
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    private void restoreState_(Bundle savedInstanceState) {
        // Without saved state, like and rate keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The casts expect a Toolbar, a FontEditText and a FontTextView; a different view type
        // under one of these ids throws ClassCastException.
        toolbar = (Toolbar) finder.internalFindViewById(R.id.toolbar);
        keywordRefine = (FontEditText) finder.internalFindViewById(R.id.keywordRefine);
        clearAll = (FontTextView) finder.internalFindViewById(R.id.clearAll);

        // rootView and apply are used only to attach handlers and are not kept in fields.
        View ViewRoot = finder.internalFindViewById(R.id.rootView);
        View ViewApply = finder.internalFindViewById(R.id.apply);
        // The root handler calls rootClick when the rootView itself receives a click.
        if (ViewRoot!= null) {
            ViewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.rootClick();
                }
            });
        }
        // clearAll is both a bound field and a click target; when the layout lacks it, the field
        // is null and no handler is attached.
        if (clearAll!= null) {
            clearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.clearAll();
                }
            });
        }
        // The apply handler is attached only when the layout has that view.
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.apply();
                }
            });
        }
    }

    /**
     * Entry points that return a builder aimed at this activity.
     */
    public static KeywordRefineActivity_.IntentBuilder_ intent(Context context) {
        return new KeywordRefineActivity_.IntentBuilder_(context);
    }

    public static KeywordRefineActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new KeywordRefineActivity_.IntentBuilder_(fragment);
    }

    public static KeywordRefineActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new KeywordRefineActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, KeywordRefineActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Builds from the fragment's activity and keeps the fragment so the result returns to
            // it.
            super(fragment.getActivity(), KeywordRefineActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), KeywordRefineActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in order: support fragment, platform fragment, then Activity
            // context; any other Context uses startActivity and drops requestCode.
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
