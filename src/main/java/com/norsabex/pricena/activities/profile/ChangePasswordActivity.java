/*
 * Lets a signed-in user change their password. The save click checks the three fields, sends the
 * old, new and repeated password to the API, and changePasswordCallback shows the server's status
 * message. A failed check surfaces as an IllegalArgumentException, and the catch block turns its
 * message into dialog text, so the messages passed to each check and the ones compared in the
 * catch must stay in step. On a status of 200 the screen closes after the dialog; otherwise it
 * stays open for another try.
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

  @ViewById
  Toolbar toolbar;

  @ViewById
  FontEditText oldPassword;

  @ViewById
  FontEditText newPassword;

  @ViewById
  FontEditText repeatPassword;

  @Override
  protected void onStart() {
    super.onStart();

    setTitle(getString(R.string.change_password));

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The toolbar's up arrow only closes this screen; nothing is handed back to the caller.
    toolbar.setNavigationOnClickListener((v) -> ChangePasswordActivity.this.finish());
  }

  @Override
  protected void onResume() {
    super.onResume();
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/changePassword");
  }

  @Click(R.id.save)
  void changePassword() {

    try {
      // The codes 1, 2 and 3 only identify which field was empty; all three map to the same
      // password_is_empty dialog below.
      StringHelpers.isNullOrEmptyString(oldPassword.getText().toString(), "1");
      StringHelpers.isNullOrEmptyString(newPassword.getText().toString(), "2");
      StringHelpers.isNullOrEmptyString(repeatPassword.getText().toString(), "3");
      // The mismatch check uses the localized text itself as its code, so the catch compares
      // against the same resource string.
      StringHelpers.stringsEqual(newPassword.getText().toString(), repeatPassword.getText().toString(), getString(R.string.passwords_do_not_match));


      showLoader();

      // apiCall must be assigned before startApiCall, which receives only the callback; the
      // repeated password is sent as well as the new one.
      apiCall = getApi().changePassword(oldPassword.getText().toString(), newPassword.getText().toString(),
              repeatPassword.getText().toString(), getEncryptedTimestamp(), getToken());

      startApiCall(changePasswordCallback);


    } catch (IllegalArgumentException e) {
      if (e.getMessage().equals("1")) {
        showInfoDialog(getString(R.string.password_is_empty));
      }
      if (e.getMessage().equals("2")) {
        showInfoDialog(getString(R.string.password_is_empty));
      }
      if (e.getMessage().equals("3")) {
        showInfoDialog(getString(R.string.password_is_empty));
      }
      if (e.getMessage().equals(getString(R.string.passwords_do_not_match))) {
        showInfoDialog(getString(R.string.passwords_do_not_match));
      }
    }
  }


  private final retrofit2.Callback<String> changePasswordCallback = new retrofit2.Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
      hideLoader();

      if (response.isSuccessful()) {
        StatusMsg changePasswordStatus = ResponseParser.parseStatusMsg(response.body());

        // A successful HTTP response can still carry a refusal: only status 200 inside the parsed
        // body counts as a changed password.
        if (changePasswordStatus.status == 200)
          showInfoDialogAndFinish("", changePasswordStatus.msg);
        else
          showInfoDialog(changePasswordStatus.msg);

      } else {
        ChangePasswordActivity.this.handleApiError(response.code(), this);
      }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };

}
