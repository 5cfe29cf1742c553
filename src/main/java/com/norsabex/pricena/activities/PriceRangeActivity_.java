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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of PriceFilterActivity that reads the stock flag, restores toggles, binds views and
 * wires clicks.
 */
@SuppressLint("Registered")
public final class PriceRangeActivity_ extends PriceFilterActivity
    implements  e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {
  private final c_2 presenterHolder = new c_2();

  public PriceRangeActivity_() {
    new HashMap<>();
  }

  /**
   * "hideOutOfStock" goes into inStock only when present; otherwise inStock keeps its current
   * value.
   */
  private void readExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("hideOutOfStock")) {
      this.inStock = extras.getBoolean("hideOutOfStock");
    }
  }

  /**
   * inStock is not saved here, so on recreation it comes from the intent extra again.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    trendSelected = savedInstanceState.getBoolean("priceDrops");
    offerSelected = savedInstanceState.getBoolean("offers");
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  /**
   * The stock flag and saved toggles are set before super.onCreate; the previous holder is
   * restored before the layout is set.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 presenterHolder = c_2.a(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(presenterHolder);
    // Setting the layout binds views and wires every click listener.
    setContentView(R.layout.activity_price_range);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    outState.putBoolean("priceDrops", trendSelected);
    outState.putBoolean("offers", offerSelected);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  /**
   * A replacement intent re-reads the stock flag.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    readExtras();
  }

  private void initState(Bundle savedInstanceState) {
    c_2.a((e.a.a.e.b_2) this);
    readExtras();
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  public static PriceRangeIntentBuilder createIntentBuilder(Context context) {
    return new PriceRangeIntentBuilder(context);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  /**
   * Looks up views by id; listeners are attached only to views that exist, and a null view gets no
   * handler.
   */
  @Override
  public void a(e.a.a.e.a_2 binder) {
    this.toolbar = (Toolbar) binder.a(R.id.toolbar);
    this.minLabel = (FontTextView) binder.a(R.id.minPriceCurrency);
    this.trendLayout = (RelativeLayout) binder.a(R.id.priceDropsLayout);
    this.offerLayout = (RelativeLayout) binder.a(R.id.offerLayout);
    this.maxLabel = (FontTextView) binder.a(R.id.maxPriceCurrency);
    this.minPriceInput = (FontEditText) binder.a(R.id.txtMinPrice);
    this.maxPriceInput = (FontEditText) binder.a(R.id.txtMaxPrice);
    this.trendIcon = (ImageView) binder.a(R.id.chkPriceDrops);
    this.offerIcon = (ImageView) binder.a(R.id.chkPricenaOffers);
    this.stockIcon = (ImageView) binder.a(R.id.chkOutOfStock);
    // The clearFilter view is kept as priceOptionsCount and clicking it resets the filters.
    this.priceOptionsCount = (FontTextView) binder.a(R.id.clearFilter);
    this.trendCount = (FontTextView) binder.a(R.id.counterDrops);
    this.offerCount = (FontTextView) binder.a(R.id.counterOffers);
    View view_outofstock = binder.a(R.id.outOfStockLayout);
    View view_apply = binder.a(R.id.apply);
    if (priceOptionsCount != null) {
      priceOptionsCount.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.resetFilters();
        }
      });
    }
    if (trendLayout != null) {
      trendLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.toggleTrend();
        }
      });
    }
    if (offerLayout != null) {
      offerLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.toggleOffer();
        }
      });
    }
    if (view_outofstock != null) {
      view_outofstock.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.toggleInStock();
        }
      });
    }
    if (view_apply != null) {
      view_apply.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          PriceRangeActivity_.this.applyFilters();
        }
      });
    }
  }

  public static class PriceRangeIntentBuilder extends e.a.a.d.a_2<PriceRangeIntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public PriceRangeIntentBuilder(Context context) {
      super(context, PriceRangeActivity_.class);
    }

    /**
     * Launch order: support fragment, platform fragment, Activity context with result, otherwise
     * plain start with no result.
     */
    @Override
    public f b(int requestCode) {
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(b, requestCode);
      } else {
        if (this.fragment != null) {
          fragment.startActivityForResult(this.b, requestCode, this.c);
        } else {
          if (this.a instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity)a, b, requestCode, c);
          } else {
            a.startActivity(b, c);
          }
        }
      }
      return new f(a);
    }
  }
}
