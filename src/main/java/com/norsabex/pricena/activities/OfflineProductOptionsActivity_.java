/*
 * Extends OfflineProductOptionsActivity to fill option, city and retailer fields from intent
 * extras, restore the user's selections from saved state, bind the toolbar, list and reset button,
 * and build the intents that open it. In onCreate, extras are read first and saved state second,
 * so restored selections take effect on recreation. Both happen before the superclass onCreate.
 * Setting the layout then fires onViewChanged, which binds views and finishes with init. The
 * builder's four extra setters use the same keys that injectExtras_ reads.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProductModelVariation;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of OfflineProductOptionsActivity that reads option extras, restores selections and
 * binds views; the intent builder starts this class.
 */
@SuppressLint("Registered")
public final class OfflineProductOptionsActivity_ extends OfflineProductOptionsActivity
    implements HasViews, OnViewChangedListener {
  /**
   * onViewChanged is registered on this notifier during onCreate, and each setContentView overload
   * fires it.
   */
  private final OnViewChangedNotifier presenterHolder = new OnViewChangedNotifier();

  /**
   * Applies each extra only when its key is present.
   */
  private void injectExtras_() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("currentOptions")) {
        this.currentOptions = extras.getString("currentOptions");
      }
      if (extras.containsKey("initialOptions")) {
        this.initialOptions = extras.getString("initialOptions");
      }
      if (extras.containsKey("city")) {
        this.city = extras.getString("city");
      }
      if (extras.containsKey("retailer")) {
        this.retailer = extras.getString("retailer");
      }
    }
  }

  /**
   * A null bundle means first creation and nothing is restored. Missing keys give 0 for ints,
   * false for booleans and null for strings.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    // currentVariation travels as a Serializable, so ProductModelVariation must be Serializable
    // for putSerializable and this cast to work.
    currentVariation = ((ProductModelVariation) savedInstanceState.getSerializable("currentVariation"));
    cityOrRetailerChanged = savedInstanceState.getBoolean("cityOrRetailerChanged");
    selectedCity = savedInstanceState.getString("selectedCity");
    selectedRetailer = savedInstanceState.getString("selectedRetailer");
    resetPressed = savedInstanceState.getBoolean("resetPressed");
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * Swapping notifiers makes registerOnViewChangedListener in initState attach to this instance;
   * the previous notifier is restored afterwards.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier presenterHolder = OnViewChangedNotifier.replaceNotifier(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(presenterHolder);
    // Setting the layout binds views and then calls init.
    setContentView(R.layout.activity_product_options_offline);
  }

  /**
   * Seven values are saved here, and each key must match its read in restoreState, or a selection
   * silently resets to its default after recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    outState.putSerializable("currentVariation", currentVariation);
    outState.putBoolean("cityOrRetailerChanged", cityOrRetailerChanged);
    outState.putString("selectedCity", selectedCity);
    outState.putString("selectedRetailer", selectedRetailer);
    outState.putBoolean("resetPressed", resetPressed);
  }

  /**
   * super runs before notifying, so onViewChanged finds the views of the new layout.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * Re-reads the four extras only; it neither rebinds views nor calls init.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Extras are applied before saved state, so for any field set by both, the saved value would
   * win; in the shown code the two sets of keys do not overlap.
   */
  private void initState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * Each factory returns a new builder bound to the given starter.
   */
  public static OfflineProductOptionsIntentBuilder intent(Context context) {
    return new OfflineProductOptionsIntentBuilder(context);
  }

  public static OfflineProductOptionsIntentBuilder intent(Fragment fragment) {
    return new OfflineProductOptionsIntentBuilder(fragment);
  }

  public static OfflineProductOptionsIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
    return new OfflineProductOptionsIntentBuilder(supportFragment);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * init runs on each binding, after the toolbar and list fields are set, so it can use them.
   */
  @Override
  public void onViewChanged(HasViews binder) {
    this.toolbar = binder.internalFindViewById(R.id.toolbar);
    this.list = binder.internalFindViewById(R.id.list);
    // The btnReset view calls resetAll when clicked.
    View view = binder.internalFindViewById(R.id.btnReset);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          OfflineProductOptionsActivity_.this.resetAll();
        }
      });
    }
    this.init();
  }

  /**
   * Keeps the starting fragment so results from the options screen go back to it.
   */
  public static class OfflineProductOptionsIntentBuilder extends ActivityIntentBuilder<OfflineProductOptionsIntentBuilder> {
    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public OfflineProductOptionsIntentBuilder(Context context) {
      super(context, OfflineProductOptionsActivity_.class);
    }

    public OfflineProductOptionsIntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), OfflineProductOptionsActivity_.class);
      this.fragment = fragment;
    }

    public OfflineProductOptionsIntentBuilder(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), OfflineProductOptionsActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * The key "city" must match the one read in injectExtras_.
     */
    public OfflineProductOptionsIntentBuilder city(String city) {
      return super.extra("city", city);
    }

    /**
     * Order of choice: support fragment, framework fragment, Activity context, then startActivity
     * with no result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (this.fragment != null) {
          fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        } else {
          if (this.context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stored under "initialOptions", which injectExtras_ reads into initialOptions.
     */
    public OfflineProductOptionsIntentBuilder initialOptions(
        String initialOptions) {
      return super.extra("initialOptions", initialOptions);
    }

    public OfflineProductOptionsIntentBuilder retailer(String retailer) {
      return super.extra("retailer", retailer);
    }

    /**
     * Stored under "currentOptions", read back by injectExtras_ into currentOptions.
     */
    public OfflineProductOptionsIntentBuilder currentOptions(
        String currentOptions) {
      return super.extra("currentOptions", currentOptions);
    }
  }
}
