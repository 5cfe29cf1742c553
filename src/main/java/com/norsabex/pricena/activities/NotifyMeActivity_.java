/*
 * Extends NotifyMeActivity so that its fields are filled from intent extras and saved state, its
 * views are bound and its buttons are wired. It also builds the intents that open it. onCreate
 * swaps in this activity's notifier, registers the activity on it, and reads extras and then saved
 * state before the superclass onCreate runs. It then sets the layout, and each setContentView call
 * fires onViewChanged to look up views and attach the save and delete-alert handlers. The
 * push-notification methods pass the superclass work to a background executor.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of NotifyMeActivity that restores extras and saved state, binds views and wires clicks;
 * it is the class the intent builder starts.
 */
@SuppressLint("Registered")
public final class NotifyMeActivity_ extends NotifyMeActivity
    implements HasViews, OnViewChangedListener {
  /**
   * onViewChanged is registered on this notifier during onCreate, and every setContentView
   * overload calls notifyViewChanged on it, so views are looked up again after each new layout.
   */
  private final OnViewChangedNotifier presenterHolder = new OnViewChangedNotifier();

  /**
   * Copies each extra into its field only when the key is present, so absent keys leave the
   * current values; with no extras at all, nothing changes. It runs from initState and again from
   * setIntent, so a later intent overwrites only the keys it carries.
   */
  private void injectExtras_() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("pid")) {
        this.pid = extras.getString("pid");
      }
      if (extras.containsKey("fromAlerts")) {
        this.fromAlerts = extras.getBoolean("fromAlerts");
      }
      if (extras.containsKey("guid")) {
        this.guid = extras.getString("guid");
      }
      if (extras.containsKey("hasPrice")) {
        // The "hasPrice" extra is read as an int, so callers must pass an int, not a boolean.
        this.hasPrice = extras.getInt("hasPrice");
      }
      // price and alertPrice are read with getLong, matching the builder's price and alertPrice
      // methods, which take long; an extra stored as an int under these keys would come back as 0.
      if (extras.containsKey("price")) {
        this.price = extras.getLong("price");
      }
      if (extras.containsKey("alertPrice")) {
        this.alertPrice = extras.getLong("alertPrice");
      }
      if (extras.containsKey("hasAlert")) {
        this.hasAlert = extras.getBoolean("hasAlert");
      }
      if (extras.containsKey("position")) {
        this.position = extras.getInt("position");
      }
    }
  }

  @Override
  void disablePushNotifications() {
    // Runs the superclass call on the background executor instead of directly; any Throwable from
    // it is sent to the default uncaught handler on the running thread rather than swallowed.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          NotifyMeActivity_.super.disablePushNotifications();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void enablePushNotifications() {
    // Uses the same background dispatch as disablePushNotifications, so this method returns before
    // the superclass work has run and callers cannot rely on its effects being done.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

      @Override
      public void execute() {
        try {
          NotifyMeActivity_.super.enablePushNotifications();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  /**
   * replaceNotifier installs this activity's notifier and returns the previous one, so
   * registerOnViewChangedListener inside initState attaches to this instance. Fields are filled
   * before super.onCreate so the superclass sees extras and restored values. The previous notifier
   * is put back before setContentView, which notifies this instance's own notifier directly.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier presenterHolder = OnViewChangedNotifier.replaceNotifier(this.presenterHolder);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(presenterHolder);
    setContentView(com.norsabex.pricena.R.layout.activity_notify_me);
  }

  /**
   * The keys written here must match those read in restoreState; currentNotificationStatus is
   * stored as a Serializable and read back with a Boolean cast.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    outState.putSerializable("currentNotificationStatus", currentNotificationStatus);
  }

  /**
   * super runs first so the new views exist when notifyViewChanged calls onViewChanged to look
   * them up.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * Only extras are re-read here; saved state is not reapplied and views are not rebound.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * On first creation the bundle is null and fields keep their values; like and rate read as 0 if
   * their keys are absent.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    currentNotificationStatus = (Boolean) savedInstanceState.getSerializable("currentNotificationStatus");
  }

  /**
   * The unchecked cast defers type checking to the assignment in onViewChanged, where a view of
   * another type throws ClassCastException.
   */
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * Saved state is restored after the extras, so on recreation saved values win over the intent
   * for like, rate and currentNotificationStatus.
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

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.notifyViewChanged(this);
  }

  /**
   * Each factory returns a fresh builder; callers chain extra setters and then start it.
   */
  public static NotifyMeIntentBuilder intent(Context context) {
    return new NotifyMeIntentBuilder(context);
  }

  public static NotifyMeIntentBuilder intent(Fragment fragment) {
    return new NotifyMeIntentBuilder(fragment);
  }

  public static NotifyMeIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
    return new NotifyMeIntentBuilder(supportFragment);
  }

  /**
   * Looks up views by id; a missing id yields null fields, and listeners are attached only to
   * views that exist.
   */
  @Override
  public void onViewChanged(HasViews binder) {
    this.toolbar = binder.internalFindViewById(com.norsabex.pricena.R.id.toolbar);
    this.priceCurrency = binder.internalFindViewById(com.norsabex.pricena.R.id.priceCurrency);
    this.alert = binder.internalFindViewById(com.norsabex.pricena.R.id.alert);
    this.alertBackground = binder.internalFindViewById(com.norsabex.pricena.R.id.alertBackground);
    this.priceLayout = binder.internalFindViewById(com.norsabex.pricena.R.id.priceLayout);
    this.notifyMe = binder.internalFindViewById(com.norsabex.pricena.R.id.notifyMe);
    this.txtPrice = binder.internalFindViewById(com.norsabex.pricena.R.id.txtPrice);
    this.email = binder.internalFindViewById(com.norsabex.pricena.R.id.email);
    this.deleteAlert = binder.internalFindViewById(com.norsabex.pricena.R.id.deleteAlert);
    // The save and delete_alert views are kept only in this local variable, which is reused; a
    // listener is attached only when the id exists in the layout.
    View view = binder.internalFindViewById(com.norsabex.pricena.R.id.save);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NotifyMeActivity_.this.save();
        }
      });
    }
    view = binder.internalFindViewById(com.norsabex.pricena.R.id.delete_alert);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NotifyMeActivity_.this.deleteAlert();
        }
      });
    }
  }

  /**
   * Remembers which kind of fragment started it, so that startForResult can return the result to
   * that fragment instead of the host activity.
   */
  public static class NotifyMeIntentBuilder extends ActivityIntentBuilder<NotifyMeIntentBuilder> {
    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public NotifyMeIntentBuilder(Context context) {
      super(context, NotifyMeActivity_.class);
    }

    public NotifyMeIntentBuilder(Fragment fragment) {
      // The fragment's activity is used as the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), NotifyMeActivity_.class);
      this.fragment = fragment;
    }

    public NotifyMeIntentBuilder(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), NotifyMeActivity_.class);
      this.supportFragment = supportFragment;
    }

    public NotifyMeIntentBuilder fromAlerts(boolean fromAlerts) {
      return super.extra("fromAlerts", fromAlerts);
    }

    /**
     * Picks the starter in this order: support fragment, framework fragment, Activity context,
     * then plain startActivity. For example, a builder made from a non-Activity Context takes the
     * last branch, where the request code is dropped and no result is delivered.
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
     * Stored as an int to match the getInt read in injectExtras_.
     */
    public NotifyMeIntentBuilder hasPrice(int hasPrice) {
      return super.extra("hasPrice", hasPrice);
    }

    public NotifyMeIntentBuilder position(int position) {
      return super.extra("position", position);
    }

    public NotifyMeIntentBuilder guid(String guid) {
      return super.extra("guid", guid);
    }

    public NotifyMeIntentBuilder alertPrice(long alertPrice) {
      return super.extra("alertPrice", alertPrice);
    }

    public NotifyMeIntentBuilder pid(String pid) {
      return super.extra("pid", pid);
    }

    public NotifyMeIntentBuilder price(long price) {
      return super.extra("price", price);
    }

    public NotifyMeIntentBuilder hasAlert(boolean hasAlert) {
      return super.extra("hasAlert", hasAlert);
    }
  }
}
