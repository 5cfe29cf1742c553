package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of SetAlertActivity that restores extras and saved state, binds views and wires clicks;
 * it is the class the intent builder starts.
 */
@SuppressLint("Registered")
public final class NotifyMeActivity_ extends SetAlertActivity
    implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {
  private final c_2 presenterHolder = new c_2();

  public NotifyMeActivity_() {
    new HashMap<>();
  }

  /**
   * Copies each extra onto its field only when the key is present, so a missing key keeps the
   * field's current value; an intent with no extras changes nothing.
   */
  private void finishWithResult() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("fromAlerts")) {
        this.editing = extras.getBoolean("fromAlerts");
      }
      if (extras.containsKey("position")) {
        this.position = extras.getInt("position");
      }
      if (extras.containsKey("guid")) {
        this.guid = extras.getString("guid");
      }
      if (extras.containsKey("pid")) {
        this.productId = extras.getString("pid");
      }
      if (extras.containsKey("hasPrice")) {
        // The "hasPrice" extra is read as an int into alertType, so callers must pass an int, not
        // a boolean.
        this.alertType = extras.getInt("hasPrice");
      }
      if (extras.containsKey("price")) {
        this.maxPrice = extras.getLong("price");
      }
      if (extras.containsKey("hasAlert")) {
        this.alertEnabled = extras.getBoolean("hasAlert");
      }
      if (extras.containsKey("alertPrice")) {
        this.targetPrice = extras.getLong("alertPrice");
      }
    }
  }

  @Override
  void disablePushNotifications() {
    // Runs the superclass call through e.a.a.a_2.a instead of directly; any Throwable from it is
    // sent to the default uncaught handler on the running thread rather than swallowed.
    e.a.a.a_2.a(new e.a.a.a_2.b_2("", 0L, "") {

      @Override
      public void a() {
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
    e.a.a.a_2.a(new e.a.a.a_2.b_2("", 0L, "") {

      @Override
      public void a() {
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
   * Order matters: extras and saved state are applied before super.onCreate, and the previous
   * holder is put back before the layout is set.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    c_2 presenterHolder = c_2.a(this.presenterHolder);
    initState(savedInstanceState);
    // Fields filled by initState are already in place when the superclass onCreate runs.
    super.onCreate(savedInstanceState);
    c_2.a(presenterHolder);
    // Setting the layout triggers view binding through the overridden setContentView.
    setContentView(com.norsabex.pricena.R.layout.activity_notify_me);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("like", like);
    outState.putInt("rate", rate);
    // The status is stored as a Serializable so a null Boolean survives; restoreState casts it
    // back.
    outState.putSerializable("currentNotificationStatus", pushEnabled);
  }

  /**
   * Every setContentView overload re-binds views, so fields and listeners follow whichever layout
   * was set last.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  /**
   * A replacement intent re-reads its extras so the fields match the newest intent.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    finishWithResult();
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    // May be null if the saved value was null or the key is absent.
    pushEnabled = (Boolean) savedInstanceState.getSerializable("currentNotificationStatus");
  }

  @Override
  public <T extends View> T a(int id) {
    return findViewById(id);
  }

  /**
   * Saved state is restored after the extras, so on recreation saved values win over the intent
   * for like, rate and pushEnabled.
   */
  private void initState(Bundle savedInstanceState) {
    c_2.a((e.a.a.e.b_2) this);
    finishWithResult();
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.presenterHolder.a((e.a.a.e.a_2) this);
  }

  public static NotifyMeIntentBuilder createIntentBuilder(Context context) {
    return new NotifyMeIntentBuilder(context);
  }

  /**
   * Looks up views by id and casts them; a missing id yields null fields, and listeners are
   * attached only to views that exist.
   */
  @Override
  public void a(e.a.a.e.a_2 binder) {
    this.priceInput = (FontEditText) binder.a(com.norsabex.pricena.R.id.txtPrice);
    this.availabilityText = (TextView) binder.a(com.norsabex.pricena.R.id.priceCurrency);
    this.emailInput = (FontEditText) binder.a(com.norsabex.pricena.R.id.email);
    this.toolbar = (Toolbar) binder.a(com.norsabex.pricena.R.id.toolbar);
    this.notifyText = (FontTextView) binder.a(com.norsabex.pricena.R.id.notifyMe);
    this.priceLayout = (LinearLayout) binder.a(com.norsabex.pricena.R.id.priceLayout);
    this.alertLayout = (LinearLayout) binder.a(com.norsabex.pricena.R.id.alert);
    this.removeButton = (FontButton) binder.a(com.norsabex.pricena.R.id.deleteAlert);
    this.successView = binder.a(com.norsabex.pricena.R.id.alertBackground);
    View view = binder.a(com.norsabex.pricena.R.id.save);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NotifyMeActivity_.this.saveAlert();
        }
      });
    }
    if (removeButton != null) {
      removeButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NotifyMeActivity_.this.removeAlert3();
        }
      });
    }
  }

  public static class NotifyMeIntentBuilder extends e.a.a.d.a_2<NotifyMeIntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public NotifyMeIntentBuilder(Context context) {
      super(context, NotifyMeActivity_.class);
    }

    public NotifyMeIntentBuilder withFromAlerts(boolean fromAlerts) {
      super.a("fromAlerts", fromAlerts);
      return this;
    }

    /**
     * Starts the activity from the most specific caller set: support fragment, then platform
     * fragment, then an Activity context; a non-Activity context cannot return a result, so
     * requestCode is dropped there.
     */
    @Override
    public f b(int requestCode) {
      if (this.supportFragment != null) {
        // This path passes no options bundle.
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

    public NotifyMeIntentBuilder withHasPrice(int hasPrice) {
      super.a("hasPrice", hasPrice);
      return this;
    }

    public NotifyMeIntentBuilder withPosition(int position) {
      super.a("position", position);
      return this;
    }

    public NotifyMeIntentBuilder withGuid(String guid) {
      super.a("guid", guid);
      return this;
    }

    public NotifyMeIntentBuilder withAlertPrice(long alertPrice) {
      super.a("alertPrice", alertPrice);
      return this;
    }

    public NotifyMeIntentBuilder withPid(String pid) {
      super.a("pid", pid);
      return this;
    }

    public NotifyMeIntentBuilder withPrice(long price) {
      super.a("price", price);
      return this;
    }

    public NotifyMeIntentBuilder withHasAlert(boolean hasAlert) {
      super.a("hasAlert", hasAlert);
      return this;
    }
  }
}
