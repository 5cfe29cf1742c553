package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProductModelVariation;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of FilterOptionsActivity2 that reads option extras, restores selections and binds
 * views; the intent builder starts this class.
 */
@SuppressLint("Registered")
public final class OfflineProductOptionsActivity_ extends FilterOptionsActivity2
    implements  e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {
  private final c_2 presenterHolder = new c_2();

  public OfflineProductOptionsActivity_() {
    new HashMap<>();
  }

  /**
   * Applies each extra only when its key is present; "currentOptions" fills buttonText and
   * "initialOptions" fills selectedOptions.
   */
  private void cancelWithResult() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("currentOptions")) {
        this.buttonText = extras.getString("currentOptions");
      }
      if (extras.containsKey("initialOptions")) {
        this.selectedOptions = extras.getString("initialOptions");
      }
      if (extras.containsKey("city")) {
        this.selectedCity = extras.getString("city");
      }
      if (extras.containsKey("retailer")) {
        this.selectedRetailer = extras.getString("retailer");
      }
    }
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    // Cast from Serializable; null when the key was not saved.
    selectedVariation = ((ProductModelVariation) savedInstanceState.getSerializable("currentVariation"));
    city = savedInstanceState.getString("selectedCity");
    retailer = savedInstanceState.getString("selectedRetailer");
    // Stored under the "resetPressed" key; onSaveInstanceState must keep using that same key.
    filtersChanged = savedInstanceState.getBoolean("resetPressed");
    cityOrRetailerChanged = savedInstanceState.getBoolean("cityOrRetailerChanged");
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  /**
   * Extras and saved state are set before super.onCreate; saved selections are applied after
   * extras, so on recreation they take precedence.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 presenterHolder = c_2.a(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(presenterHolder);
    // Setting the layout binds views and then calls parseProduct.
    setContentView(R.layout.activity_product_options_offline);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    outState.putSerializable("currentVariation", selectedVariation);
    outState.putString("selectedCity", city);
    outState.putString("selectedRetailer", retailer);
    outState.putBoolean("resetPressed", filtersChanged);
    outState.putBoolean("cityOrRetailerChanged", cityOrRetailerChanged);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  /**
   * A new intent re-applies its extras over the current fields.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    cancelWithResult();
  }

  private void initState(Bundle savedInstanceState) {
    c_2.a((e.a.a.e.b_2) this);
    cancelWithResult();
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  public static OfflineProductOptionsIntentBuilder createIntentBuilder(
      Context context) {
    return new OfflineProductOptionsIntentBuilder(context);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  /**
   * parseProduct runs on each binding, after the toolbar and list fields are set, so it can use
   * them.
   */
  @Override
  public void a(e.a.a.e.a_2 binder) {
    this.toolbar = (Toolbar) binder.a(R.id.toolbar);
    this.recyclerView = (RecyclerView) binder.a(R.id.list);
    // The resetAll view calls applySelection when clicked.
    View view = binder.a(R.id.resetAll);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          OfflineProductOptionsActivity_.this.applySelection();
        }
      });
    }
    this.parseProduct();
  }

  public static class OfflineProductOptionsIntentBuilder extends e.a.a.d.a_2<OfflineProductOptionsIntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public OfflineProductOptionsIntentBuilder(Context context) {
      super(context, OfflineProductOptionsActivity_.class);
    }

    public OfflineProductOptionsIntentBuilder withCity(String city) {
      super.a("city", city);
      return this;
    }

    /**
     * Launch order: support fragment, platform fragment, Activity context with result, otherwise
     * start without a result.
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

    public OfflineProductOptionsIntentBuilder withInitialOptions(
        String initialOptions) {
      super.a("initialOptions", initialOptions);
      return this;
    }

    public OfflineProductOptionsIntentBuilder withRetailer(String retailer) {
      super.a("retailer", retailer);
      return this;
    }

    public OfflineProductOptionsIntentBuilder withCurrentOptions(
        String currentOptions) {
      super.a("currentOptions", currentOptions);
      return this;
    }
  }
}
