package com.norsabex.pricena.activities.profile;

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

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Binds the social sign-in buttons and saves the pending social login state so it survives
 * recreation.
 */
@SuppressLint("Registered")
public final class LoginSignUpActivity_ extends SocialSignInActivity implements e.a.a.c.a_2, HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // The notifier swap around super.onCreate routes this activity's listener registration to
      // its own helper.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      // The layout is set after super.onCreate; the override then calls onViewChanged, which also
      // sets up the Facebook callbacks.
      setContentView(R.layout.activity_log_in_sign_up);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      bundle.putInt("like", this.like);
      bundle.putInt("rate", this.rate);
      // Provider details and the prompted email are saved so an in-progress social sign-in resumes
      // after recreation.
      bundle.putString("provider", this.provider);
      bundle.putString("userId", this.providerUserId);
      bundle.putString("username", this.providerName);
      bundle.putString("email", this.providerEmail);
      bundle.putString("userInputEmail", this.promptedEmail);
      // Saves whether the email prompt was pending so it can be shown again after restore.
      bundle.putBoolean("emailDialogShowing", this.emailPromptPending);
  }

  @Override
  public void setContentView(final int layoutResID) {
      super.setContentView(layoutResID);
      annotationHelper.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent) {
      super.setIntent(intent);
      // A replacement intent reloads the start code into returnTo.
      submitSocialLogin();
  }

  public static LoginSignUpActivityBuilder createBuilder(Context context) {
      return new LoginSignUpActivityBuilder(context);
  }

  private void submitSocialLogin() {
      Bundle extras = getIntent().getExtras();
      // With no extras or no start code, returnTo keeps its previous value.
      if (extras == null) {
          return;
      }
      if (extras.containsKey("startActivityCode")) {
          this.returnTo = extras.getInt("startActivityCode");
      }
  }

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      // The intent is read before saved state, so restored values take precedence.
      submitSocialLogin();
      restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
      // Without saved state the provider fields stay at their defaults.
      if (savedInstanceState == null) {
          return;
      }
      this.like = savedInstanceState.getInt("like");
      this.rate = savedInstanceState.getInt("rate");
      this.provider = savedInstanceState.getString("provider");
      this.providerUserId = savedInstanceState.getString("userId");
      this.providerName = savedInstanceState.getString("username");
      this.providerEmail = savedInstanceState.getString("email");
      this.promptedEmail = savedInstanceState.getString("userInputEmail");
      this.emailPromptPending = savedInstanceState.getBoolean("emailDialogShowing");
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
      View view_on_btnEmailPassword = viewBinder.internalFindViewById(R.id.emailPassword);
      View view_on_btnSignUp = viewBinder.internalFindViewById(R.id.signUp);
      View view_on_btnGoogle = viewBinder.internalFindViewById(R.id.gplus);
      View view_on_btnPrivacy = viewBinder.internalFindViewById(R.id.privacyPolicy);
      View view_on_btnFacebook = viewBinder.internalFindViewById(R.id.facebook);
      View view_on_btnTwitter = viewBinder.internalFindViewById(R.id.twitter);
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
                  openSignUp();
              }
          });
      }
      if (view_on_btnGoogle != null) {
          view_on_btnGoogle.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginWithGoogle();
              }
          });
      }
      if (view_on_btnPrivacy != null) {
          view_on_btnPrivacy.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  openPrivacyPolicy();
              }
          });
      }
      if (view_on_btnFacebook != null) {
          view_on_btnFacebook.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginWithFacebook();
              }
          });
      }
      if (view_on_btnTwitter != null) {
          view_on_btnTwitter.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loginWithTwitter();
              }
          });
      }
      // Runs on every layout change, after the click listeners are attached.
      initFacebookCallbacks();
  }

  public static class LoginSignUpActivityBuilder extends ActivityIntentBuilder<LoginSignUpActivityBuilder> {
      private Fragment fragment;
      private androidx.fragment.app.Fragment supportFragment;

      public LoginSignUpActivityBuilder(Context context) {
          super(context, LoginSignUpActivity_.class);
      }

      /**
       * The support fragment is tried first, then the platform fragment, then the activity; a
       * non-activity context only starts it.
       */
      @Override
      public PostActivityStarter startForResult(int requestCode) {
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
       * Uses the key that submitSocialLogin reads into returnTo.
       */
      public LoginSignUpActivityBuilder withStartCode(int startCode) {
          return super.extra("startActivityCode", startCode);
      }
  }
}
