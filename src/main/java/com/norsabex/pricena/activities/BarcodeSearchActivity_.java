/*
 * Drives the barcode search screen. onCreate reads the "barcode" extra and restores like and rate
 * before the base onCreate runs, then inflates activity_barcode_search, which triggers
 * onViewChanged to bind the toolbar and list and call init. A replacement intent set through
 * setIntent re-reads the extra, and the toolbar home item is routed to goBack. IntentBuilder_ puts
 * the barcode extra and starts the screen from a context or either kind of fragment.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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
 * Concrete subclass that reads the "barcode" extra, handles the home menu item, and calls
 * init once views are bound.
 */
@SuppressLint("Registered")
public final class BarcodeSearchActivity_ extends BarcodeSearchActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  /**
   * Leaves barcode untouched when the key is absent. getExtras is null for an intent with no
   * extras, hence the first check.
   */
  private void readBarcodeFromIntent() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("barcode")) {
      barcode = extras.getString("barcode");
    }
  }

  private void initialize(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The extra is read before super.onCreate, so the base onCreate can already see barcode.
    // restoreState never writes that field.
    readBarcodeFromIntent();
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes injector current for the registration above and for any made during super.onCreate,
    // then swaps the previous notifier back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The list and toolbar are bound only after this, so init runs once the layout exists.
    setContentView(R.layout.activity_barcode_search);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Consumes the toolbar home item by calling goBack and returning true. Every other item goes
    // to the base handling.
    if (item.getItemId() == android.R.id.home) {
      goBack();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // Notifies after the content is set so that the lookups in onViewChanged can see it.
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
    // These keys must match those read in restoreState.
    savedInstanceState.putInt("like", like);
    savedInstanceState.putInt("rate", rate);
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A replacement intent that carries "barcode" updates the field, while one without it keeps
    // the old value. The screen is not refreshed here.
    super.setIntent(newIntent);
    readBarcodeFromIntent();
  }

  /**
   * Binds the views of the layout and sets up the screen.
   * @param finder the views holder, the activity in this case
   */
  @Override
  public void onViewChanged(HasViews finder) {
    this.toolbar = finder.internalFindViewById(R.id.toolbar);
    this.list = finder.internalFindViewById(R.id.list);

    // Called after toolbar and list are looked up. Either can be null if its id is missing
    // from the layout.
    this.init();
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    // Bundle getInt yields 0 for an absent key.
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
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
      super(context, BarcodeSearchActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, since getActivity() provides the intent's context.
      super(fragment.getActivity(), BarcodeSearchActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), BarcodeSearchActivity_.class);
      this.supportFragment = supportFragment;
    }

    public IntentBuilder_ barcode(String barcode) {
      // Stores the value under the key that readBarcodeFromIntent looks for, and returns the
      // builder for chaining.
      return super.extra("barcode", barcode);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Order is support fragment, platform fragment, activity, then plain context. The last
      // branch only starts the screen and drops requestCode.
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
