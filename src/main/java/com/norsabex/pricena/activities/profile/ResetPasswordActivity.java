/*
 * Lets the user ask for a password reset by email. requestPasswordReset validates the typed
 * address, shows a loader and starts the forgot-password API call. resetCallback then hides the
 * loader and either shows the server's message or passes errors to handleApiError. The toolbar and
 * emailInput fields are assigned by ResetPasswordActivity_ when its layout is set, and that
 * class's reset button calls requestPasswordReset.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;

import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class ResetPasswordActivity extends BaseActivity {
  Toolbar toolbar;
  FontEditText emailInput;

  void requestPasswordReset() {
    try {
      // checkEmail signals an invalid address by throwing IllegalArgumentException, which is
      // caught below to show a prompt instead of calling the API.
      StringHelpers.checkEmail(emailInput.getText().toString(), "");
      showLoader();
      apiCall = getApi().forgotPassword(emailInput.getText().toString(), getEncryptedTimestamp(), getToken());
      startApiCall(resetCallback);
    } catch (IllegalArgumentException e) {
      showInfoDialog(getString(R.string.please_enter_valid_email));
    }
  }

  private final Callback<String> resetCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      hideLoader();
      if(response.isSuccessful()) {
        StatusMsg baseModel = ResponseParser.parseStatusMsg(response.body());
        // An empty msg shows no dialog.
        if (!baseModel.msg.isEmpty()) {
          showInfoDialog("", baseModel.msg, null);
        }
      } else {
        // Inside the anonymous Callback, this is the callback itself, not the activity.
        handleApiError(response.code(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  @Override protected void onResume() {
    super.onResume();
    // The logged path joins the country code, the locale and the screen name with slashes.
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/resetPassword");
  }

  @Override protected void onStart() {
    super.onStart();

    setTitle(getString(R.string.reset_password));

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // The Up arrow closes this screen.
    toolbar.setNavigationOnClickListener(v -> finish());
  }
}
