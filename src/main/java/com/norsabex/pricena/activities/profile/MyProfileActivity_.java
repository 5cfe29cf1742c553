/*
 * Wraps MyProfileActivity and keeps its profile across recreation. onCreate registers the activity
 * with its own notifier, restores like, rate and the profile from saved state, runs the parent
 * onCreate, then sets the layout. That setContentView reaches onViewChanged, which stores the
 * toolbar, three edit fields, inactiveMessage, activationBanner and resendButton, and wires the
 * edit and resend clicks. No intent extras are read, so the saved-state bundle is the only place
 * this class takes the profile from.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class MyProfileActivity_ extends MyProfileActivity implements HasViews, OnViewChangedListener {
  /**
   * Holds the listener registered in initFromBundle. The view fields stay null until a
   * setContentView override notifies it.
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
      // The registration in initFromBundle goes to annotationHelper, and the previous static
      // notifier is restored after super.onCreate.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      // The profile and ints are restored before super.onCreate, so the parent onCreate sees the
      // saved profile.
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      setContentView(R.layout.activity_my_profile);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      bundle.putInt("like", this.like);
      bundle.putInt("rate", this.rate);
      // The profile field is stored under the key "profileResponse", which restoreState reads back
      // into the same field. A null profile is stored and restored as null.
      bundle.putSerializable("profileResponse", this.profile);
  }

  @Override
  public void setContentView(final int layoutResID) {
      super.setContentView(layoutResID);
      annotationHelper.notifyViewChanged(this);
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

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      restoreState(savedInstanceState);
  }

  private void restoreState(Bundle savedInstanceState) {
      // The bundle is null on a first launch, leaving profile at its initial value. Otherwise the
      // cast needs the stored object to be a ProfileResponse.
      if (savedInstanceState == null) {
          return;
      }
      this.like = savedInstanceState.getInt("like");
      this.rate = savedInstanceState.getInt("rate");
      this.profile = (ProfileResponse) savedInstanceState.getSerializable("profileResponse");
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
      this.inactiveMessage = (FontTextView) viewBinder.internalFindViewById(R.id.txtNotActive);
      this.nameView = (AppCompatEditText) viewBinder.internalFindViewById(R.id.name);
      this.emailView = (AppCompatEditText) viewBinder.internalFindViewById(R.id.email);
      this.joinedView = (AppCompatEditText) viewBinder.internalFindViewById(R.id.joined);
      this.resendButton = (FontButton) viewBinder.internalFindViewById(R.id.resend);
      this.activationBanner = (LinearLayout) viewBinder.internalFindViewById(R.id.notActiveLayout);
      View view_on_btnEdit = viewBinder.internalFindViewById(R.id.editProfile);
      // The edit click is wired only when its view exists in the layout.
      if (view_on_btnEdit != null) {
          view_on_btnEdit.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  openEditProfile();
              }
          });
      }
      // The resendButton field is also the click target, so its lookup above must run before this
      // check.
      if (this.resendButton != null) {
          this.resendButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  resendActivation2();
              }
          });
      }
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
      private Fragment fragment;
      private android.support.v4.app.Fragment supportFragment;

      public IntentBuilder_(Context context) {
          super(context, MyProfileActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
          // The fragment must be attached, because its activity becomes the builder's context.
          super(fragment.getActivity(), MyProfileActivity_.class);
          this.fragment = fragment;
      }

      public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
          super(supportFragment.getActivity(), MyProfileActivity_.class);
          this.supportFragment = supportFragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
          // The order is support fragment, then platform fragment, then Activity context. A
          // non-Activity context uses startActivity, so requestCode is ignored and no result comes
          // back.
          if (supportFragment != null) {
              supportFragment.startActivityForResult(intent, requestCode);
          } else if (fragment != null) {
              fragment.startActivityForResult(intent, requestCode, lastOptions);
          } else if (context instanceof Activity) {
              ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
              context.startActivity(intent, lastOptions);
          }
          // The starter is bound to the builder's context, whichever branch started the activity.
          return new PostActivityStarter(context);
      }
  }
}
