/*
 * Wraps LoginActivity. After each setContentView, onViewChanged stores the toolbar, the email and
 * password fields, and the emailError and showPassword texts. It then wires clicks for forgot
 * password, sign up, show password and log in. onCreate registers the activity with its own
 * notifier, loads startActivityCode from the intent and like and rate from saved state, runs the
 * parent onCreate, then sets the layout. startActivityCode is never written to the saved-state
 * bundle, so it always comes from the intent. IntentBuilder_ opens this class, optionally with a
 * start code.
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
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {
  /**
   * Holds the listener registered during onCreate. Each setContentView override notifies it, which
   * runs onViewChanged.
   */
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      // This is an unchecked cast: a view of the wrong type fails at the caller's assignment, and
      // a missing id gives null.
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Swapping in annotationHelper first routes the registration in initFromBundle to it. The
      // prior static notifier is restored once super.onCreate has run.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      // The intent and saved values are set before super.onCreate, so the parent onCreate already
      // has them.
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      // This call comes after the old notifier is restored and still reaches onViewChanged,
      // because the override notifies annotationHelper directly.
      setContentView(R.layout.activity_log_in);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // These keys mirror restoreState; renaming either side loses the value on recreation.
      bundle.putInt("like", this.like);
      bundle.putInt("rate", this.rate);
  }

  @Override
  public void setContentView(final int layoutResID) {
      super.setContentView(layoutResID);
      annotationHelper.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent) {
      // A new intent reloads the start code so startActivityCode follows the latest caller.
      super.setIntent(intent);
      loadStartCode();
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

  private void loadStartCode() {
      // startActivityCode keeps its previous value when there are no extras or no start code.
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
          return;
      }
      if (extras.containsKey("startActivityCode")) {
          // Example: an intent built with startActivityCode(3) sets the field to 3, and a later
          // setIntent whose intent lacks the key keeps it at 3.
          this.startActivityCode = extras.getInt("startActivityCode");
      }
  }

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      loadStartCode();
      restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
      // The bundle is null on a first launch, and like and rate then keep their initial values.
      if (savedInstanceState == null) {
          return;
      }
      this.like = savedInstanceState.getInt("like");
      this.rate = savedInstanceState.getInt("rate");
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
      this.email = (FontEditText) viewBinder.internalFindViewById(R.id.email);
      this.password = (FontEditText) viewBinder.internalFindViewById(R.id.password);
      this.emailError = (FontTextView) viewBinder.internalFindViewById(R.id.emailError);
      this.showPassword = (FontTextView) viewBinder.internalFindViewById(R.id.showPassword);
      View view_on_btnForgot = viewBinder.internalFindViewById(R.id.forgotPassword);
      View view_on_btnSignUp = viewBinder.internalFindViewById(R.id.signUp);
      View view_on_btnLogin = viewBinder.internalFindViewById(R.id.logIn);
      // Each click is attached only when its view is in the layout, so a missing id leaves that
      // action without a handler instead of throwing.
      if (view_on_btnForgot != null) {
          view_on_btnForgot.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  forgotPassword();
              }
          });
      }
      if (view_on_btnSignUp != null) {
          view_on_btnSignUp.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  signUp();
              }
          });
      }
      // The showPassword field is itself the click target, so this depends on the lookup above
      // having run first.
      if (this.showPassword != null) {
          this.showPassword.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  showPassword();
              }
          });
      }
      if (view_on_btnLogin != null) {
          view_on_btnLogin.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  login();
              }
          });
      }
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
      private Fragment fragment;
      private android.support.v4.app.Fragment supportFragment;

      public IntentBuilder_(Context context) {
          super(context, LoginActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
          // The fragment must be attached, because its activity becomes the builder's context.
          super(fragment.getActivity(), LoginActivity_.class);
          this.fragment = fragment;
      }

      public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
          super(supportFragment.getActivity(), LoginActivity_.class);
          this.supportFragment = supportFragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
          // The order is support fragment, then platform fragment, then Activity context. A
          // non-Activity context falls back to startActivity, so requestCode is ignored and no
          // result returns.
          if (supportFragment != null) {
              supportFragment.startActivityForResult(intent, requestCode);
          } else if (fragment != null) {
              fragment.startActivityForResult(intent, requestCode, lastOptions);
          } else if (context instanceof Activity) {
              ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
              context.startActivity(intent, lastOptions);
          }
          // The starter is bound to the builder's context, whichever branch ran.
          return new PostActivityStarter(context);
      }

      /**
       * Writes the key that loadStartCode reads into startActivityCode.
       */
      public IntentBuilder_ startActivityCode(int startActivityCode) {
          return super.extra("startActivityCode", startActivityCode);
      }
  }
}
