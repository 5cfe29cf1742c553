/*
 * Extends PriceRangeActivity to read the out-of-stock flag from the intent, restore the price-drop
 * and offer toggles from saved state, bind the filter views and wire five click handlers. It also
 * builds the intents that start it. onCreate reads the extra and then saved state before the
 * superclass onCreate runs, then sets the layout. That layout fires onViewChanged, which assigns
 * the view fields and attaches the listeners. onSaveInstanceState writes the keys restoreState
 * reads.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PriceRangeActivity that reads the stock flag, restores toggles, binds views and
 * wires clicks.
 */
@SuppressLint("Registered")
public final class PriceRangeActivity_ extends PriceRangeActivity
    implements  HasViews, OnViewChangedListener {
  /**
   * onViewChanged is registered on this notifier in initState, and each setContentView overload
   * notifies it.
   */
  private final OnViewChangedNotifier presenterHolder = new OnViewChangedNotifier();

  /**
   * "hideOutOfStock" goes into hideOutOfStock only when present; otherwise it keeps its current
   * value.
   */
  private void readExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("hideOutOfStock")) {
      this.hideOutOfStock = extras.getBoolean("hideOutOfStock");
    }
  }

  /**
   * hideOutOfStock is not saved here, so on recreation it comes from the intent extra again.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    // Missing keys read as 0 for like and rate and false for priceDrops and offers.
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    priceDrops = savedInstanceState.getBoolean("priceDrops");
    offers = savedInstanceState.getBoolean("offers");
  }

  /**
   * No cast is written here; the generic findViewById infers the caller's view type.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Extras and saved state are applied before super.onCreate; the notifier swap ensures the
   * listener registration lands on this instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier presenterHolder = OnViewChangedNotifier.replaceNotifier(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(presenterHolder);
    setContentView(R.layout.activity_price_range);
  }

  /**
   * Keys must match restoreState; hideOutOfStock is left out and comes from the intent each time.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    outState.putBoolean("priceDrops", priceDrops);
    outState.putBoolean("offers", offers);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * A new intent without "hideOutOfStock" leaves the current value, because readExtras only writes
   * when the key is present.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    readExtras();
  }

  /**
   * The listener is registered first so that the later setContentView reaches onViewChanged.
   */
  private void initState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readExtras();
    restoreState(savedInstanceState);
  }

  /**
   * super runs first so the lookups in onViewChanged see the new views.
   */
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.notifyViewChanged(this);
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

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews binder) {
    // Each lookup is cast to a concrete widget type, so a layout view of a different type throws
    // ClassCastException here; a missing id leaves the field null.
    this.chkPriceDrops = (ImageView) binder.internalFindViewById(R.id.chkPriceDrops);
    this.chkOutOfStock = (ImageView) binder.internalFindViewById(R.id.chkOutOfStock);
    this.chkPricenaOffers = (ImageView) binder.internalFindViewById(R.id.chkPricenaOffers);
    this.clearFilter = (FontTextView) binder.internalFindViewById(R.id.clearFilter);
    this.txtMinPrice = (FontEditText) binder.internalFindViewById(R.id.txtMinPrice);
    this.txtMaxPrice = (FontEditText) binder.internalFindViewById(R.id.txtMaxPrice);
    this.minPriceCurrency = (FontTextView) binder.internalFindViewById(R.id.minPriceCurrency);
    this.maxPriceCurrency = (FontTextView) binder.internalFindViewById(R.id.maxPriceCurrency);
    this.counterDrops = (FontTextView) binder.internalFindViewById(R.id.counterDrops);
    this.counterOffers = (FontTextView) binder.internalFindViewById(R.id.counterOffers);
    this.priceDropsLayout = (RelativeLayout) binder.internalFindViewById(R.id.priceDropsLayout);
    this.offerLayout = (RelativeLayout) binder.internalFindViewById(R.id.offerLayout);
    this.toolbar = (Toolbar) binder.internalFindViewById(R.id.toolbar);
    // These three views are kept only in locals because they are needed solely to attach
    // listeners.
    View view_btnClearPriceOptions = binder.internalFindViewById(R.id.btnClearPriceOptions);
    View view_chkOffers = binder.internalFindViewById(R.id.chkOffers);
    View view_btnApply = binder.internalFindViewById(R.id.btnApply);
    if (view_btnClearPriceOptions != null) {
      view_btnClearPriceOptions.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.clearFilters();
        }
      });
    }
    // chkPriceDrops and chkOutOfStock get listeners through the fields just assigned, so a layout
    // without them simply skips the wiring.
    if (chkPriceDrops != null) {
      chkPriceDrops.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.changePriceDrops();
        }
      });
    }
    if (view_chkOffers != null) {
      view_chkOffers.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.changeOffers();
        }
      });
    }
    if (chkOutOfStock != null) {
      chkOutOfStock.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.changeOutOfStock();
        }
      });
    }
    // The apply handler is attached only if btnApply exists in the layout.
    if (view_btnApply != null) {
      view_btnApply.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.apply();
        }
      });
    }
  }

  /**
   * Keeps the starting fragment so startForResult can return the result to it.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, PriceRangeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PriceRangeActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), PriceRangeActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * The key must match the one readExtras looks up.
     */
    public IntentBuilder_ hideOutOfStock(boolean hideOutOfStock) {
      return super.extra("hideOutOfStock", hideOutOfStock);
    }

    /**
     * Checks the support fragment first, then the framework fragment, then whether the context is
     * an Activity. Any other Context uses startActivity, so requestCode has no effect.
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
  }
}
