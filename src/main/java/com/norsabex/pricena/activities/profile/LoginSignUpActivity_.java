/*
 * Wraps LoginSignUpActivity and keeps its sign-in state across recreation. onCreate registers the
 * activity with its own notifier, loads startActivityCode from the intent and restores two ints,
 * five strings and one boolean from saved state. It then runs the parent onCreate and sets the
 * layout. That setContentView reaches onViewChanged, which stores the toolbar, wires five buttons
 * to openLogin, createAccount, loginGPlus, loginFacebook and loginTwitter, and finally calls init.
 * IntentBuilder_ starts this class with an optional start code.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class LoginSignUpActivity_ extends LoginSignUpActivity implements HasViews, OnViewChangedListener {
  /**
   * Holds the listener registered during onCreate. Every setContentView override notifies it,
   * which runs onViewChanged.
   */
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      // This is an unchecked cast: a view of another type fails at the caller's assignment, and a
      // missing id returns null.
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Routes the registration in initFromBundle to annotationHelper. The previous static
      // notifier comes back after super.onCreate.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      // The intent value and all eight saved fields are in place before super.onCreate runs.
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      // The layout is set after super.onCreate; the override then calls onViewChanged, which also
      // sets up the Facebook callback manager.
      setContentView(R.layout.activity_log_in_sign_up);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      // Each key must match restoreState exactly. putString accepts null, so unset string fields
      // come back as null.
      super.onSaveInstanceState(bundle);
      bundle.putInt("like", this.like);
      bundle.putInt("rate", this.rate);
      bundle.putString("provider", this.provider);
      bundle.putString("userId", this.userId);
      bundle.putString("username", this.username);
      bundle.putString("email", this.email);
      bundle.putString("userInputEmail", this.userInputEmail);
      bundle.putBoolean("emailDialogShowing", this.emailDialogShowing);
  }

  @Override
  public void setContentView(final int layoutResID) {
      super.setContentView(layoutResID);
      annotationHelper.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent) {
      // super.setIntent must come first so that submitSocialLogin reads the new intent.
      super.setIntent(intent);
      // A replacement intent reloads the start code into startActivityCode.
      submitSocialLogin();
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

  private void submitSocialLogin() {
      Bundle extras = getIntent().getExtras();
      // With no extras or no start code, startActivityCode keeps its previous value.
      if (extras == null) {
          return;
      }
      // Example: an intent built with startActivityCode(5) sets the field to 5. The field is not
      // in the saved-state bundle, so after recreation it is read from the intent again.
      if (extras.containsKey("startActivityCode")) {
          this.startActivityCode = extras.getInt("startActivityCode");
      }
  }

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      submitSocialLogin();
      restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
      // The bundle is null on a first launch, and all eight fields then keep their initial values.
      // A missing string key reads back as null, and a missing boolean as false.
      if (savedInstanceState == null) {
          return;
      }
      this.like = savedInstanceState.getInt("like");
      this.rate = savedInstanceState.getInt("rate");
      this.provider = savedInstanceState.getString("provider");
      this.userId = savedInstanceState.getString("userId");
      this.username = savedInstanceState.getString("username");
      this.email = savedInstanceState.getString("email");
      this.userInputEmail = savedInstanceState.getString("userInputEmail");
      this.emailDialogShowing = savedInstanceState.getBoolean("emailDialogShowing");
  }

  @Override
  public void setContentView(final View view) {
      super.setContentView(view);
      annotationHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(final View view, final ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      annotationHelper.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews viewBinder) {
      this.toolbar = (Toolbar) viewBinder.internalFindViewById(R.id.toolbar);
      View view_on_btnEmailPassword = viewBinder.internalFindViewById(R.id.log_in);
      View view_on_btnSignUp = viewBinder.internalFindViewById(R.id.sign_up);
      View view_on_btnGoogle = viewBinder.internalFindViewById(R.id.login_gplus);
      View view_on_btnFacebook = viewBinder.internalFindViewById(R.id.login_facebook);
      View view_on_btnTwitter = viewBinder.internalFindViewById(R.id.login_twitter);
      // Each handler is attached only when its view exists; a layout missing an id leaves that
      // route without a click handler.
      if (view_on_btnEmailPassword != null) {
          view_on_btnEmailPassword.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  openLogin();
              }
          });
      }
      if (view_on_btnSignUp != null) {
          view_on_btnSignUp.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  createAccount();
              }
          });
      }
      if (view_on_btnGoogle != null) {
          view_on_btnGoogle.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginGPlus();
              }
          });
      }
      if (view_on_btnFacebook != null) {
          view_on_btnFacebook.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginFacebook();
              }
          });
      }
      if (view_on_btnTwitter != null) {
          view_on_btnTwitter.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginTwitter();
              }
          });
      }
      // init runs last, after the toolbar field and every handler are set. It runs again whenever
      // a setContentView override fires, because each of them reaches this method.
      init();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
      private Fragment fragment;
      private android.support.v4.app.Fragment supportFragment;

      public IntentBuilder_(Context context) {
          super(context, LoginSignUpActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
          // The fragment must be attached, because its activity becomes the builder's context.
          super(fragment.getActivity(), LoginSignUpActivity_.class);
          this.fragment = fragment;
      }

      public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
          super(supportFragment.getActivity(), LoginSignUpActivity_.class);
          this.supportFragment = supportFragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
          // The order is support fragment, then platform fragment, then Activity context. A
          // non-Activity context uses startActivity, so requestCode is ignored and no result
          // returns.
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

      /**
       * Uses the key that submitSocialLogin reads into startActivityCode.
       */
      public IntentBuilder_ startActivityCode(int startActivityCode) {
          // This is stored as an int extra and read back with getInt, so it has to stay an int on
          // both sides.
          return super.extra("startActivityCode", startActivityCode);
      }
  }
}
