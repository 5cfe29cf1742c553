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
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Binds views and clicks, reads the start code extra and restores two int fields across
 * recreation.
 */
@SuppressLint("Registered")
public final class LoginActivity_ extends LoginActivity implements e.a.a.c.a_2, HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // The notifier is replaced before super.onCreate so listener registration lands in this
      // instance's helper, then restored.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      // Setting the layout after super.onCreate fires onViewChanged to bind fields and listeners.
      setContentView(R.layout.activity_log_in);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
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
      // A new intent reloads the start code so loginMode follows the latest caller.
      super.setIntent(intent);
      loadStartCode();
  }

  public static LoginActivityBuilder createBuilder(Context context) {
      return new LoginActivityBuilder(context);
  }

  private void loadStartCode() {
      // loginMode keeps its previous value when there are no extras or no start code.
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
          return;
      }
      if (extras.containsKey("startActivityCode")) {
          this.loginMode = extras.getInt("startActivityCode");
      }
  }

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      // Start code is read before saved state is restored.
      loadStartCode();
      restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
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
      this.emailField = (FontEditText) viewBinder.internalFindViewById(R.id.email);
      this.passwordField = (FontEditText) viewBinder.internalFindViewById(R.id.password);
      this.emailError = (FontTextView) viewBinder.internalFindViewById(R.id.emailError);
      // The field named passwordError is bound to the showPassword view and, below, toggles
      // password visibility on click.
      this.passwordError = (FontTextView) viewBinder.internalFindViewById(R.id.showPassword);
      View view_on_btnForgot = viewBinder.internalFindViewById(R.id.forgotPassword);
      View view_on_btnPrivacy = viewBinder.internalFindViewById(R.id.privacyPolicy);
      View view_on_btnSignUp = viewBinder.internalFindViewById(R.id.signUp);
      View view_on_btnLogin = viewBinder.internalFindViewById(R.id.login);
      if (view_on_btnForgot != null) {
          view_on_btnForgot.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  openResetPassword();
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
      if (view_on_btnSignUp != null) {
          view_on_btnSignUp.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  openSignUp();
              }
          });
      }
      // Listeners are attached only to views present in the layout.
      if (this.passwordError != null) {
          this.passwordError.setOnClickListener(new View.OnClickListener() {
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
                  login2();
              }
          });
      }
  }

  public static class LoginActivityBuilder extends ActivityIntentBuilder<LoginActivityBuilder> {
      private Fragment fragment;
      private androidx.fragment.app.Fragment supportFragment;

      public LoginActivityBuilder(Context context) {
          super(context, LoginActivity_.class);
      }

      /**
       * Fragment callers receive the result first; a non-activity context can only start the
       * screen without a result.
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
       * Writes the key that loadStartCode reads into loginMode.
       */
      public LoginActivityBuilder withStartCode(int startCode) {
          return super.extra("startActivityCode", startCode);
      }
  }
}
