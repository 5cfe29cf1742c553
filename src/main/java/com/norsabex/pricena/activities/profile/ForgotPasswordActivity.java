package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;

import androidx.appcompat.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.locale.InputValidator;
import com.norsabex.pricena.views.FontEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class ForgotPasswordActivity extends BaseActivity {
  Toolbar toolbar;
  FontEditText emailInput;

  void requestPasswordReset() {
    try {
      InputValidator.validateEmail(emailInput.getText().toString(), "");
      showProgress();
      apiCall = api().forgotPassword(emailInput.getText().toString(), language(), country());
      enqueue(resetCallback);
    } catch (IllegalArgumentException e) {
      showMessage(getString(R.string.please_enter_valid_email));
    }
  }

  private final Callback<String> resetCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      hideProgress();
      if(response.isSuccessful()) {
        StatusMsg baseModel = ResponseParser.parseStatusMsg(response.body());
        if (!baseModel.msg.isEmpty()) {
          showAlert("", baseModel.msg);
        }
      } else {
        handleErrorResponse(response.b(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleFailure(t, this);
    }
  };

  @Override protected void onResume() {
    super.onResume();
    trackScreen(prefs().country() + "/" + prefs().language() + "/resetPassword");
  }

  @Override protected void onStart() {
    super.onStart();

    setTitle(getString(R.string.reset_password));

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().d(true);
    }
    toolbar.setNavigationOnClickListener(v -> finish());
  }
}
