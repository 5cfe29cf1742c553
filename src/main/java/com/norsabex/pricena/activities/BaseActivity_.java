/*
 * Adds state saving and the notifier swap to BaseActivity without any views or listeners. onCreate
 * restores like and rate before running the base onCreate, and onSaveInstanceState writes them
 * back under the same keys. It inflates no layout and never registers itself for view changes, so
 * setContentView only notifies whatever listeners reached its injector during super.onCreate.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class BaseActivity_ extends BaseActivity
    implements BeanHolder, HasViews {

  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  private void initialize(Bundle savedInstanceState) {
    // Only state is restored here, and no view listener is registered, unlike the screens that
    // bind views.
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes injector current only while initialize and super.onCreate run, then restores the
    // previous notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
    // These keys must match those read in restoreState.
    savedInstanceState.putInt("like", like);
    savedInstanceState.putInt("rate", rate);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    // getInt yields 0 when a key is absent from the bundle.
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

}
