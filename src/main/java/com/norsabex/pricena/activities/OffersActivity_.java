/*
 * Extends OffersActivity to restore like and rate from saved state, bind the toolbar and list, and
 * keep a per-instance map of beans. It also builds the intents that start it. onCreate swaps in
 * the activity's notifier, registers the activity and restores state before the superclass
 * onCreate runs. It then sets activity_offers, whose setContentView fires onViewChanged. No intent
 * extras are read, and the builder adds none of its own.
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
 * Subclass of OffersActivity that restores like and rate, binds the toolbar and list, and is
 * the class the intent builder starts.
 */
@SuppressLint("Registered")
public final class OffersActivity_ extends OffersActivity
    implements  BeanHolder, HasViews, OnViewChangedListener {
  /**
   * onViewChanged is registered on this notifier in initState; each setContentView overload fires
   * it.
   */
  private final OnViewChangedNotifier presenterHolder = new OnViewChangedNotifier();

  /**
   * Holds one bean per class key; putBean replaces any earlier bean of the same type, and getBean
   * returns null for a type never put.
   */
  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  /**
   * A null bundle on first creation leaves like and rate unchanged; a missing key reads as 0.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * The notifier swap makes the registration in initState land on this instance's notifier; the
   * previous one is restored before setContentView triggers the binding.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier presenterHolder = OnViewChangedNotifier.replaceNotifier(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(presenterHolder);
    setContentView(R.layout.activity_offers);
  }

  /**
   * These keys must stay in step with restoreState.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.notifyViewChanged(this);
  }

  private void initState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    restoreState(savedInstanceState);
  }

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

  /**
   * No listeners are attached here; a missing id leaves its field null.
   */
  @Override
  public void onViewChanged(HasViews binder) {
    this.toolbar = binder.internalFindViewById(R.id.toolbar);
    this.list = binder.internalFindViewById(R.id.list);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * The cast is unchecked, so a bean put under one type and fetched as another fails only where
   * the caller uses it.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> component) {
    return (T) componentsMap.get(component);
  }

  @Override
  public <T> void putBean(Class<T> type, T component) {
    componentsMap.put(type, component);
  }

  /**
   * Remembers the starting fragment so startForResult can route the result back to it.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, OffersActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), OffersActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), OffersActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * Tries the support fragment, then the framework fragment, then an Activity context; with any
     * other Context it falls back to startActivity, which ignores requestCode.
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
