/*
 * Shows the signed-in user's name, email and join date in read-only fields, and, when the account
 * is not active, a banner offering to resend the activation message. On start, if no profile is
 * held yet, it fetches the profile and saves the name to preferences. It then chains a second
 * request for activation status before filling the views; otherwise it redraws from the held
 * profile. The edit screen opens for result with request code 1, and a profile it returns replaces
 * the held one and is redrawn. The shared apiCall field is reassigned for each request, so the
 * status request starts only after the profile has arrived.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.ProfileStatus;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class MyProfileActivity extends BaseActivity {
  Toolbar toolbar;
  AppCompatEditText nameView;
  AppCompatEditText emailView;
  AppCompatEditText joinedView;
  LinearLayout activationBanner;
  FontTextView inactiveMessage;
  FontButton resendButton;

  ProfileResponse profile;

  /**
   * Does nothing while no profile is held. The join date keeps only the text before the first
   * space, so a joined value of "day time" shows as "day".
   */
  private void populateProfile() {
    if(profile != null) {
      if (!profile.isActive) {
        activationBanner.setVisibility(View.VISIBLE);
        // The email is wrapped in <b> tags and parsed as HTML, so it shows in bold after the
        // localized message.
        inactiveMessage.setText(Html.fromHtml(getString(R.string.your_account_is_not_active) + " <b>" + profile.email + "</b>"));
      } else {
        activationBanner.setVisibility(View.GONE);
      }
      nameView.setText(profile.name);
      emailView.setText(profile.email);
      joinedView.setText(profile.joined.split(" ")[0]);
    }
  }

  /**
   * Request code 1 must match the check in onActivityResult, which reads the edited profile back
   * from the result.
   */
  void openEditProfile() {
    EditProfileActivity_.intent(this).profileResponse(profile).startForResult(1);
  }

  /**
   * Shows the loader and sends the resend request; resendCallback hides the loader and shows the
   * server's message only when it is non-empty.
   */
  void resendActivation2() {
    showLoader();
    apiCall = getApi().resendActivation(getEncryptedTimestamp(), getToken());
    startApiCall(resendCallback);
  }

  private final Callback<String> resendCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      hideLoader();
      if(response.isSuccessful()) {
        StatusMsg baseModel = ResponseParser.parseStatusMsg(response.body());
        if (!baseModel.msg.isEmpty()) {
          showInfoDialog(null, baseModel.msg, null);
        }
      } else {
        handleApiError(response.code(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  /**
   * Only a RESULT_OK reply to request code 1 that carries a "profileResponse" extra replaces the
   * held profile; any other result keeps the current view unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        Bundle bundle = data.getExtras();
        if(bundle != null) {
          Serializable serializable = bundle.getSerializable("profileResponse");
          if(serializable != null) {
            profile = (ProfileResponse) serializable;
            populateProfile();
          }
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // The screen path sent to analytics is country/locale/profile, read from preferences on each
    // resume.
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/profile");
  }

  /**
   * Makes an edit text look and act like a label: no focus, cursor, key listener or input type, a
   * single line, and a background tinted gray.
   */
  private void disableEditing(AppCompatEditText editText) {
    editText.setClickable(false);
    editText.setFocusable(false);
    editText.setFocusableInTouchMode(false);
    editText.setCursorVisible(false);
    editText.setKeyListener(null);
    editText.setInputType(InputType.TYPE_NULL);
    editText.setLines(1);
    editText.setMaxLines(1);
    editText.setMovementMethod(null);
    DrawableCompat.setTint(editText.getBackground(), ContextCompat.getColor(this, R.color.gray_dedfe4));
  }

  /**
   * Runs on every start, so returning from another screen re-applies the read-only state and the
   * toolbar, then either fetches or redraws.
   */
  @Override protected void onStart() {
    super.onStart();
    disableEditing(nameView);
    disableEditing(emailView);
    disableEditing(joinedView);
    setTitle(getString(R.string.my_profile));
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    toolbar.setNavigationOnClickListener(v -> finish());
    // A profile kept from the edit screen or an earlier fetch is reused, so the network is called
    // only when none is held.
    if(profile == null) {
      showLoader();
      apiCall = getApi().getProfile(getEncryptedTimestamp(), getToken());
      startApiCall(profileCallback);
    } else {
      populateProfile();
    }
  }

  /**
   * First step of the load chain. On a parsed profile it saves the name and starts the status
   * request, leaving the loader up until activationStatusCallback hides it. If parsing yields
   * null, nothing further happens.
   */
  private final Callback<String> profileCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      if(response.isSuccessful()) {
        profile = ResponseParser.parseProfileResponse(response.body());
        if (profile != null) {
          getPreferences().userName().put(profile.name);
          apiCall = getApi().getProfileStatus(getEncryptedTimestamp(), getToken());
          startApiCall(activationStatusCallback);
        }
      } else {
        handleApiError(response.code(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  private final Callback<String> activationStatusCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      if (response.isSuccessful()) {
        hideLoader();
        ProfileStatus profileStatus = ResponseParser.parseProfileStatus(response.body());
        // The activation state is stored in preferences and copied onto the held profile before
        // redrawing, so the banner follows the status call rather than the profile call.
        getPreferences().profileActive().put(profileStatus.active);
        profile.isActive = profileStatus.active;
        populateProfile();
      } else {
        handleApiError(response.code(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };
}
