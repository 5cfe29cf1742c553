/*
 * Collects a name, an email and two password entries, checks them locally, and sends a
 * registration request. The catch relies on the check helpers throwing IllegalArgumentException
 * with the message they were given, and matches that message against the same string resources to
 * choose which error to show. When the server status is 200, the name and email are saved to
 * preferences. After the user dismisses the server's message, the app restarts at the main screen
 * with the profile screen opened on top.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class SignUpActivity extends BaseActivity {
  Toolbar toolbar;
  FontEditText nameInput;
  FontEditText emailInput;
  FontEditText passwordInput;
  FontEditText confirmPasswordInput;
  FontTextView nameError;
  FontTextView emailError;
  FontTextView passwordError;

  void openPrivacyPolicy() {
    try {
      // The privacy page is a bundled asset, opened in the in-app web view under the privacy
      // policy title.
      Uri uri = Uri.parse("file:///android_asset/privacy.html");
      if (uri != null) {
        WebViewActivity_.intent(SignUpActivity.this).url(uri).title(getString(R.string.privacy_policy)).start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Switches both password fields to visible plain text at once.
   */
  void showPasswords() {
    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
  }

  void validateAndRegister() {
    // Colours for the password hint line: gray for its normal show-password text, red when it
    // reports a mismatch.
    int gray = ContextCompat.getColor(this, R.color.gray_bebebe);
    int red = ContextCompat.getColor(this, R.color.red_dd4b39);

    try {
      // Errors from a previous attempt are cleared first, so only the current failure is shown.
      nameError.setVisibility(View.GONE);
      emailError.setVisibility(View.GONE);
      passwordError.setText(getString(R.string.show_password));
      passwordError.setTextColor(gray);

      // Checks run in order and the first failure jumps to the catch, so at most one error shows
      // per attempt. For example, an empty name together with a bad email shows only the name
      // error.
      StringHelpers.isNullOrEmptyString(nameInput.getText().toString(), getString(R.string.name_is_empty));
      StringHelpers.checkEmail(emailInput.getText().toString(), getString(R.string.please_enter_valid_email));
      // An empty password reuses the mismatch message, so it appears as the red password hint
      // rather than a separate error.
      StringHelpers.isNullOrEmptyString(passwordInput.getText().toString(), getString(R.string.passwords_do_not_match));
      StringHelpers.isNullOrEmptyString(passwordInput.getText().toString(), getString(R.string.passwords_do_not_match));
      StringHelpers.stringsEqual(passwordInput.getText().toString(), confirmPasswordInput.getText().toString(), getString(R.string.passwords_do_not_match));

      // Reached only when every check has passed.
      showLoader();
      apiCall = getApi().register(nameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString(), getDeviceId_2(), passwordInput.getText().toString(), getEncryptedTimestamp(), getToken());
      startApiCall(registerCallback);
    } catch (IllegalArgumentException e) {
      // Each branch compares the exception message with a resource string passed to a check, so a
      // message matching none of them leaves every error view hidden.
      if (TextUtils.equals(e.getMessage(), getString(R.string.name_is_empty))) {
        nameError.setVisibility(View.VISIBLE);
      }
      if (TextUtils.equals(e.getMessage(), getString(R.string.please_enter_valid_email))) {
        emailError.setVisibility(View.VISIBLE);
      }
      if (TextUtils.equals(e.getMessage(), getString(R.string.passwords_do_not_match))) {
        passwordError.setText(getString(R.string.passwords_do_not_match));
        passwordError.setTextColor(red);
      }
    }
  }

  /**
   * The loader is hidden first, so it clears on every HTTP reply, whether or not the server
   * accepted the registration.
   */
  private final Callback<String> registerCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      hideLoader();
      if(response.isSuccessful()) {
        final StatusMsg baseModel = ResponseParser.parseStatusMsg(response.body());
        // A body status of 200 marks success; only then are the typed name and email kept in
        // preferences.
        if(baseModel.status == 200) {
          getPreferences().userName().put(nameInput.getText().toString());
          getPreferences().notificationEmail().put(emailInput.getText().toString());
        }
        if (!baseModel.msg.isEmpty()) {
          // Navigation waits for the dialog's button. If msg is empty, no dialog appears and this
          // screen stays open even on status 200.
          showInfoDialog(null, baseModel.msg, (dialog, which) -> {
            if (baseModel.status == 200) {
              // NEW_TASK with CLEAR_TASK drops the existing back stack so the main screen becomes
              // the root; the profile screen then starts above it and this screen finishes.
              MainActivity_.intent(SignUpActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
              MyProfileActivity_.intent(SignUpActivity.this).start();
              finish();
            }
          });
        }
      } else {
        handleApiError(response.code(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  @Override protected void onResume() {
    super.onResume();
    // The analytics path is country/locale/signUp, read from preferences on each resume.
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/signUp");
  }

  @Override protected void onStart() {
    super.onStart();

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Tints the toolbar's back arrow green; a toolbar with no navigation icon is left as it is.
    Drawable icon = toolbar.getNavigationIcon();
    if (icon != null) {
      icon.setColorFilter(ContextCompat.getColor(this, R.color.green_6ebd44), PorterDuff.Mode.SRC_ATOP);
    }
    toolbar.setNavigationOnClickListener(v -> finish());
  }
}
