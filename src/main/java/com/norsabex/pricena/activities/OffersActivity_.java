package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of OfferListActivity that restores like and rate, binds the toolbar and list, and is
 * the class the intent builder starts.
 */
@SuppressLint("Registered")
public final class OffersActivity_ extends OfferListActivity
    implements  e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {
  private final c_2 presenterHolder = new c_2();

  public OffersActivity_() {
    new HashMap<>();
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  /**
   * Saved state is applied before super.onCreate so the superclass sees restored values; the
   * previous holder is restored before the layout is set.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 presenterHolder = c_2.a(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(presenterHolder);
    // Setting the layout binds views through the overridden setContentView.
    setContentView(R.layout.activity_offers);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
  }

  /**
   * Each setContentView overload re-binds views to the new content.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  private void initState(Bundle savedInstanceState) {
    c_2.a((e.a.a.e.b_2) this);
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  public static OffersIntentBuilder createIntentBuilder(Context context) {
    return new OffersIntentBuilder(context);
  }

  /**
   * Views are looked up by id; a missing id leaves the field null.
   */
  @Override
  public void a(e.a.a.e.a_2 binder) {
    this.toolbar = (Toolbar) binder.a(R.id.toolbar);
    this.recyclerView = (RecyclerView) binder.a(R.id.list);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  public static class OffersIntentBuilder extends e.a.a.d.a_2<OffersIntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public OffersIntentBuilder(Context context) {
      super(context, OffersActivity_.class);
    }

    /**
     * Launch order: support fragment, platform fragment, Activity context with result, otherwise
     * plain start without a result.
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
