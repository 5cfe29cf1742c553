/*
 * Wraps EditProfileActivity. It binds the toolbar, scroll view and the name and email fields after
 * each setContentView, and wires the save and change-password clicks. onCreate registers the
 * activity with its own notifier, reads the profileResponse extra and the saved ints, runs the
 * parent onCreate, then sets the layout that triggers onViewChanged. Only like and rate go into
 * the saved-state bundle; profileResponse is read from the intent, not the bundle. setIntent reads
 * the extra again, so a replaced intent can update it.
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
import android.widget.ScrollView;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.views.FontEditText;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("Registered")
public final class EditProfileActivity_ extends EditProfileActivity implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Installing annotationHelper first routes the registration in initFromBundle to it. The
      // previous static notifier returns after super.onCreate.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      // The extra and the saved ints are loaded before super.onCreate, so the parent onCreate can
      // already use profileResponse.
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      setContentView(R.layout.activity_edit_profile);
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
      // super is called first so that getIntent inside returnResult returns the new intent.
      super.setIntent(intent);
      returnResult();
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

  private void returnResult() {
      Bundle extras = getIntent().getExtras();
      // An intent without extras, or with extras lacking the key, leaves profileResponse as it
      // was, so a later setIntent never clears it.
      if (extras == null) {
          return;
      }
      if (extras.containsKey("profileResponse")) {
          // The cast throws ClassCastException if the extra holds a different Serializable type.
          this.profileResponse = (ProfileResponse) extras.getSerializable("profileResponse");
      }
  }

  private void initFromBundle(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      returnResult();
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
      this.scroll = (ScrollView) viewBinder.internalFindViewById(R.id.scroll);
      this.name = (FontEditText) viewBinder.internalFindViewById(R.id.name);
      this.email = (FontEditText) viewBinder.internalFindViewById(R.id.email);
      View view_on_btnSave = viewBinder.internalFindViewById(R.id.save);
      // Both views are looked up before any wiring, and each click is attached only when its view
      // exists in the layout.
      View view_on_btnChange = viewBinder.internalFindViewById(R.id.changePassword);
      if (view_on_btnSave != null) {
          view_on_btnSave.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  save();
              }
          });
      }
      if (view_on_btnChange != null) {
          view_on_btnChange.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  changePassword();
              }
          });
      }
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
      private Fragment fragment;
      private android.support.v4.app.Fragment supportFragment;

      public IntentBuilder_(Context context) {
          super(context, EditProfileActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
          // The fragment must be attached, because its activity becomes the builder's context.
          super(fragment.getActivity(), EditProfileActivity_.class);
          this.fragment = fragment;
      }

      public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
          super(supportFragment.getActivity(), EditProfileActivity_.class);
          this.supportFragment = supportFragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
          // The order is support fragment, then platform fragment, then Activity context. Only the
          // last branch, for a non-Activity context, starts without a result and ignores
          // requestCode.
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

      public IntentBuilder_ profileResponse(ProfileResponse profileResponse) {
          // The key must stay the same as the one returnResult checks; otherwise profileResponse
          // is never set from the intent.
          return super.extra("profileResponse", profileResponse);
      }
  }
}
