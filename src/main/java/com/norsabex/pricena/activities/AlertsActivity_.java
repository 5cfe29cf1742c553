/*
 * Sets up the alerts list screen over its base class. onCreate makes its own notifier current,
 * registers for view changes, restores the like and rate values, runs the base onCreate, and then
 * inflates activity_alerts. The resulting onViewChanged binds the toolbar, list, empty view and
 * progress bar, hooks the clear-all button to showClearDialog, and calls initLayoutManager last.
 * IntentBuilder_ launches the screen from a context or from either kind of fragment.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class AlertsActivity_ extends AlertsActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Listeners registered during onCreate land here, and each setContentView overload notifies them
   * after the content is set.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  private void initialize(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapped in before initialize so that the registration there, and any made during
    // super.onCreate, attach to this activity's injector. The previous notifier is restored right
    // after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Views are bound only from here on, so the base onCreate runs with its view fields still
    // null.
    setContentView(R.layout.activity_alerts);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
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
  public <T extends View> T internalFindViewById(int viewId) {
    return (T) findViewById(viewId);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Uses the same keys that restoreState reads. Renaming the key on one side only would lose the
    // value on recreation.
    savedInstanceState.putInt("like", like);
    savedInstanceState.putInt("rate", rate);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    // getInt gives 0 when a key is absent from the bundle.
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
  }

  /**
   * Binds the views of the layout and attaches their click listeners.
   * @param finder the views holder, the activity in this case
   */
  @Override
  public void onViewChanged(HasViews finder) {
    this.toolbar = finder.internalFindViewById(R.id.toolbar);
    this.recyclerView = finder.internalFindViewById(R.id.list);
    this.emptyView = finder.internalFindViewById(R.id.noContent);
    this.progressBar = finder.internalFindViewById(R.id.progressBar);
    
    View view;
    // The clear-all view is looked up only for its click handler and is not stored in a field.
    view = finder.internalFindViewById(R.id.clearAll);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AlertsActivity_.this.showClearDialog();
        }
      });
    }

    // Runs after all four lookups, so initLayoutManager can already use recyclerView. That field
    // is null if the layout lacks the list id.
    this.initLayoutManager();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> component) {
    // Returns null for a type that was never put.
    return (T) componentsMap.get(component);
  }

  @Override
  public <T> void putBean(Class<T> type, T component) {
    componentsMap.put(type, component);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, AlertsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, since getActivity() supplies the context for the intent.
      super(fragment.getActivity(), AlertsActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), AlertsActivity_.class);
      this.supportFragment = supportFragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Branch order is support fragment, platform fragment, activity, then any other context. The
      // last branch starts the screen without a result and ignores requestCode.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else if (context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }
  }

}
