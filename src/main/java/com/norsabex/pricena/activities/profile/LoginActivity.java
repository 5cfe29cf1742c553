/*
 * Signs a user in through a chain of three requests: login, then getProfile, then
 * getProfileStatus. Each request is started from the previous callback through apiCall and
 * startApiCall. Along the way the profile's name, email and active flag are saved to preferences.
 * The loader shown in login() is hidden either when the login status is not 200 or in the final
 * callback. When the chain completes, the screen closes and, depending on startActivityCode, opens
 * the screen the user was trying to reach; a stored user name that is not empty makes onStart
 * close the screen at once.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity_;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.FavoritesActivity_;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MyScansActivity_;
import com.norsabex.pricena.activities.ReviewsActivity_;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.ProfileStatus;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_log_in)
public class LoginActivity extends BaseActivity {

  @ViewById
  Toolbar toolbar;

  @ViewById
  FontEditText email;

  @ViewById
  FontEditText password;

  @ViewById
  FontTextView showPassword;

  @ViewById
  FontTextView emailError;

  @Extra
  int startActivityCode; // 1 -> History, 2 -> Favorites

  @Override
  protected void onStart() {
    super.onStart();

    // getProfileCallback writes the user name after a login, so a non-empty value here means
    // someone is already signed in.
    if (!getPreferences().userName().get().isEmpty()) {
      finish();
    } else {

      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

      Drawable navigationIcon = toolbar.getNavigationIcon();
      if (navigationIcon != null) {
        // Tints the up arrow green; the navigation drawable may be null, hence the check.
        navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.green_6ebd44), PorterDuff.Mode.SRC_ATOP);
      }

      toolbar.setNavigationOnClickListener((v) -> LoginActivity.this.finish());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/login");
  }


  @Click(R.id.forgotPassword)
  void forgotPassword() {
    ResetPasswordActivity_.intent(LoginActivity.this).start();
  }

  @Click(R.id.signUp)
  void signUp() {
    SignUpActivity_.intent(LoginActivity.this).start();
  }

  @Click(R.id.showPassword)
  void showPassword() {
    // Makes the password readable by replacing the input type with a visible-password text type.
    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
  }

  @Click(R.id.logIn)
  void login() {
    final int gray = ContextCompat.getColor(this, R.color.gray_626365);
    final int red = ContextCompat.getColor(this, R.color.red_dd4b39);
    final int lightGray = ContextCompat.getColor(this, R.color.gray_bebebe);

    // Clears the previous attempt's error state first. The showPassword label doubles as the
    // password error line, so its text and colour are reset too.
    emailError.setVisibility(View.GONE);
    showPassword.setText(getString(R.string.show_password));
    showPassword.setTextColor(lightGray);
    email.setTextColor(gray);
    password.setTextColor(gray);

    try {
      // The codes email and password tell the catch which field failed. Email is checked first, so
      // an invalid email hides any password problem until it is corrected.
      StringHelpers.checkEmail(email.getText().toString(), "email");
      StringHelpers.isNullOrEmptyString(password.getText().toString(), "password");

      showLoader();

      apiCall = getApi().login(getDeviceId_2(), email.getText().toString(), password.getText().toString(),
              getEncryptedTimestamp(), getToken());

      startApiCall(loginCallback);

    } catch (IllegalArgumentException e) {

      if (TextUtils.equals(e.getMessage(), "email")) {
        emailError.setVisibility(View.VISIBLE);
      }

      if (TextUtils.equals(e.getMessage(), "password")) {
        emailError.setVisibility(View.GONE);
        showPassword.setText(R.string.incorrect_password);
        showPassword.setTextColor(red);
      }
    }
  }


  private final retrofit2.Callback<String> loginCallback = new retrofit2.Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {

      if (!response.isSuccessful()) {
        handleApiError(response.code(), this);
      } else {
        StatusMsg loginResponse = ResponseParser.parseStatusMsg(response.body());

        // Any message from the server is shown, on success as well as failure, before the status
        // decides whether the chain continues.
        if (!loginResponse.msg.isEmpty()) {
          showInfoDialog(loginResponse.msg);
        }

        if (loginResponse.status == 200) {
          // Continues the chain by replacing apiCall with the profile request; the loader stays
          // visible.
          apiCall = getApi().getProfile(getEncryptedTimestamp(), getToken());
          startApiCall(getProfileCallback);
        } else {
          hideLoader();
        }
      }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  private final retrofit2.Callback<String> getProfileCallback = new retrofit2.Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {

      if (!response.isSuccessful()) {
        handleApiError(response.code(), this);
      } else {
        ProfileResponse profileResponse = ResponseParser.parseProfileResponse(response.body());
        getPreferences().userName().put(profileResponse.name);
        getPreferences().notificationEmail().put(profileResponse.email);

        // Only a login with startActivityCode 0, which opens no follow-up screen, sets the
        // confirmation flag.
        if (startActivityCode == 0)
          getPreferences().showLoginConfirmation().put(true);

        apiCall = getApi().getProfileStatus(getEncryptedTimestamp(), getToken());
        startApiCall(isProfileActiveCallback);
      }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

  private final retrofit2.Callback<String> isProfileActiveCallback = new retrofit2.Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {

      if (!response.isSuccessful()) {
        handleApiError(response.code(), this);
      } else {
        hideLoader();

        ProfileStatus profileStatus = ResponseParser.parseProfileStatus(response.body());
        getPreferences().profileActive().put(profileStatus.active);

        // Example: startActivityCode 2 starts FavoritesActivity after this screen finishes, so
        // pressing back from Favorites skips the login screen; a code outside 1 to 5 just closes
        // it.
        finish();

        if (startActivityCode == 1) {
          HistoryActivity_.intent(LoginActivity.this).start();
        } else if (startActivityCode == 2) {
          FavoritesActivity_.intent(LoginActivity.this).start();
        } else if (startActivityCode == 3) {
          AlertsActivity_.intent(LoginActivity.this).start();
        } else if (startActivityCode == 4) {
          ReviewsActivity_.intent(LoginActivity.this).start();
        } else if (startActivityCode == 5) {
          MyScansActivity_.intent(LoginActivity.this).start();
        }

        LoginActivity.this.finish();
      }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };


}
