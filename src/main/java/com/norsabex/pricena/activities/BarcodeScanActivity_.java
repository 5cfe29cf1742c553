/*
 * Hooks the scanner screen into its base class. onCreate makes its own notifier current while it
 * registers this activity and restores like and rate, runs the base onCreate, then inflates
 * activity_barcode_scan. The view-change callback fills the root, scanner, three button and panel
 * fields before calling init, so init sees them already set. The static intent methods return an
 * IntentBuilder_ that starts the screen from a context or either kind of fragment, with or without
 * a request code.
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

/**
 * Concrete subclass that binds the scanner views and calls init once they are found.
 */
@SuppressLint("Registered")
public final class BarcodeScanActivity_ extends BarcodeScanActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Receives the listener registration made in initialize. Each setContentView overload notifies
   * it, which runs onViewChanged.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  private void initialize(Bundle savedInstanceState) {
    // Attaches to the injector because onCreate made it the current notifier just before this
    // call.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaced, and that one is put back once
    // super.onCreate has returned.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here triggers onViewChanged, which binds views and then runs init.
    setContentView(R.layout.activity_barcode_scan);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // Content is set before notifying, so the lookups in onViewChanged find the new views.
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
    // The cast type comes from the receiving field. A view of another type throws
    // ClassCastException there, and an absent id gives null.
    return (T) findViewById(viewId);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // These keys must match those read in restoreState.
    savedInstanceState.putInt("like", like);
    savedInstanceState.putInt("rate", rate);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    // Absent keys read as 0. A null bundle, as on first launch, returns early and leaves the
    // fields as they were.
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
  }

  /**
   * Binds the views of the layout and sets up their listeners.
   * @param finder the views holder, the activity in this case
   */
  @Override
  public void onViewChanged(HasViews finder) {
    this.rootView = finder.internalFindViewById(R.id.rootView);
    this.scannerView = finder.internalFindViewById(R.id.scannerView);
    this.barcodeButton = finder.internalFindViewById(R.id.barcodeButton);
    this.imageButton = finder.internalFindViewById(R.id.imageButton);
    this.shotButton = finder.internalFindViewById(R.id.shotButton);
    this.panel = finder.internalFindViewById(R.id.panel);
    
    // Runs on every layout change, not only the first, because each setContentView overload ends
    // up here. Any field whose id is missing from the layout is null when init runs.
    this.init();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> component) {
    // Returns null for a type never put.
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
      super(context, BarcodeScanActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, because getActivity() provides the intent's context.
      super(fragment.getActivity(), BarcodeScanActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), BarcodeScanActivity_.class);
      this.supportFragment = supportFragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries the support fragment, then the platform fragment, then an activity context. A
      // non-activity context only starts the screen, so requestCode is not used there.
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
