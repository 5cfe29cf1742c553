/*
 * Wraps ChangePasswordActivity for AndroidAnnotations. onCreate swaps in this instance's notifier
 * and registers the activity with it while restoring saved ints, then runs the parent onCreate,
 * puts the previous notifier back and sets the layout. Each setContentView override notifies that
 * notifier, which calls onViewChanged; onViewChanged stores the toolbar and three password fields
 * and wires the save click to changePassword. IntentBuilder_ builds the intent for this class and
 * chooses how to start it.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Binds views and the save click to ChangePasswordActivity and restores two int fields across
 * recreation.
 */
@SuppressLint("Registered")
public final class ChangePasswordActivity_ extends ChangePasswordActivity implements HasViews, OnViewChangedListener {
  /**
   * Holds the listener registered in initFromBundle. The view fields stay null until a
   * setContentView override fires it.
   */
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  private final HashMap<Class<?>, Object> variablesSaved = new HashMap<Class<?>, Object>();

  @Override
  public <T_VIEW extends View> T_VIEW internalFindViewById(int id) {
      // This is an unchecked cast: a view of another type fails with ClassCastException at the
      // caller's assignment, and an id that is not in the layout yields null.
      return (T_VIEW)findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Swapping the static notifier first makes the registration inside initFromBundle land on
      // annotationHelper. The previous notifier is put back once super.onCreate has run.
      OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationHelper);
      // like and rate are restored before super.onCreate, so the parent onCreate already sees
      // them.
      initFromBundle(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousState);
      setContentView(R.layout.activity_change_password);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
      // These keys must match the ones restoreState reads, or the values are lost on recreation.
      super.onSaveInstanceState(bundle);
      bundle.putInt("like", this.like);
      bundle.putInt("rate", this.rate);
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
      // The bundle is null on a first launch, and like and rate then keep their initial values. A
      // bundle without a key gives 0, because getInt defaults to 0.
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
      this.oldPassword = (FontEditText) viewBinder.internalFindViewById(R.id.oldPassword);
      this.newPassword = (FontEditText) viewBinder.internalFindViewById(R.id.newPassword);
      this.repeatPassword = (FontEditText) viewBinder.internalFindViewById(R.id.repeatPassword);
      View view_on_btnSave = viewBinder.internalFindViewById(R.id.save);
      // A layout without the save id leaves the button unwired instead of throwing.
      if (view_on_btnSave != null) {
          view_on_btnSave.setOnClickListener(new View.OnClickListener() {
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
          super(context, ChangePasswordActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
          // The fragment must be attached, because its activity becomes the builder's context.
          super(fragment.getActivity(), ChangePasswordActivity_.class);
          this.fragment = fragment;
      }

      public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
          super(supportFragment.getActivity(), ChangePasswordActivity_.class);
          this.supportFragment = supportFragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
          // The start order is support fragment, then platform fragment, then an Activity context.
          // A plain Context can only call startActivity, so requestCode is dropped and no result
          // comes back.
          if (supportFragment != null) {
              supportFragment.startActivityForResult(intent, requestCode);
          } else if (fragment != null) {
              fragment.startActivityForResult(intent, requestCode, lastOptions);
          } else if (context instanceof Activity) {
              ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
              context.startActivity(intent, lastOptions);
          }
          // The returned starter is bound to the builder's context, whichever branch started the
          // activity.
          return new PostActivityStarter(context);
      }
  }
}
