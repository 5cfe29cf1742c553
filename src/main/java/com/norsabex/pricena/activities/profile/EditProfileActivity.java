/*
 * Edits the signed-in user's name and email, prefilled from the ProfileResponse extra, and hands
 * the possibly updated profile back to the caller as the activity result. save checks the fields
 * and calls updateProfile. On a body status of 200, updateProfileCallback copies the new values
 * into the extra object and the stored user name, and the dialog button then calls goBack. goBack
 * is the exit used by the up arrow, the back press and the success dialog, so each of these
 * returns RESULT_OK with the profile.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ScrollView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontEditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_edit_profile)
public class EditProfileActivity extends BaseActivity {

  @ViewById
  Toolbar toolbar;

  @ViewById
  FontEditText email;

  @ViewById
  FontEditText name;

  @ViewById
  ScrollView scroll;

  @Extra
  ProfileResponse profileResponse;

  /**
   * Keeps onStart from refilling the fields each time the activity restarts, for example after
   * returning from ChangePasswordActivity, which would overwrite the user's unsaved edits.
   */
  private boolean profileShown;

  @Override
  protected void onStart() {
    super.onStart();

    setTitle(getString(R.string.edit_profile));

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    toolbar.setNavigationOnClickListener((v) -> EditProfileActivity.this.goBack());

    if (profileResponse != null && !profileShown) {
      profileShown = true;
      name.setText(profileResponse.name);
      email.setText(profileResponse.email);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/editProfile");
  }

  @Override
  public void onBackPressed() {
    // goBack sets the result before the activity finishes so the caller
    // still gets the profile back.
    goBack();
    super.onBackPressed();
  }

  final void goBack() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("profileResponse", profileResponse);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
  }

  @Click(R.id.save)
  void save() {

    try {
      StringHelpers.isNullOrEmptyString(name.getText().toString(),
              getString(R.string.name_is_empty));

      StringHelpers.checkEmail(email.getText().toString(),
              getString(R.string.please_enter_valid_email));

      showLoader();

      apiCall = getApi().updateProfile(name.getText().toString(),
              email.getText().toString(), getEncryptedTimestamp(), getToken());

      startApiCall(updateProfileCallback);


    } catch (IllegalArgumentException e) {
      // Each check carries a localized message, so the catch shows it directly instead of mapping
      // codes.
      showInfoDialog(null, e.getMessage(), null);
    }
  }

  @Click(R.id.changePassword)
  void changePassword() {
    ChangePasswordActivity_.intent(EditProfileActivity.this).start();
  }

  private final retrofit2.Callback<String> updateProfileCallback = new retrofit2.Callback<String>() {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
      hideLoader();

      if (!response.isSuccessful()) {
        handleApiError(response.code(), this);
      } else {
        // This local variable shadows the profileResponse field, which is why the field is reached
        // through EditProfileActivity.this below.
        StatusMsg profileResponse = ResponseParser.parseStatusMsg(response.body());

        if (profileResponse.status == 200) {
          // Only an email that differs from the one received marks the profile inactive; saving
          // the same address leaves isActive as it was.
          if (!EditProfileActivity.this.profileResponse.email.equals(email.getText().toString())) {
            EditProfileActivity.this.profileResponse.email = email.getText().toString();
            EditProfileActivity.this.profileResponse.isActive = false;
          }
          // LoginActivity treats a non-empty stored user name as a signed-in user, so the name is
          // kept in step with what the server accepted.
          getPreferences().userName().put(name.getText().toString());
          EditProfileActivity.this.profileResponse.name = name.getText().toString();

          showInfoDialog("", profileResponse.msg, (dialog, which) -> EditProfileActivity.this.goBack());
        } else {
          showInfoDialog(profileResponse.msg);
        }

      }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
      handleApiError(t, this);
    }
  };


}
