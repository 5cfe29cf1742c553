/*
 * Creates or removes a price or availability alert for one product and reports the outcome to the
 * caller. saveAlert validates the input, stores the email and subscribes. The subscribe callback
 * keeps the returned guid and plays a short success overlay that ends in finishWithResult.
 * removeAlert3 finishes as soon as the server confirms. onStart sends push changes to the server
 * when the NotificationManagerCompat value differs between starts, fills the form and may open the
 * push dialog.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import c.a.a.f;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.Status;
import com.norsabex.pricena.locale.InputValidator;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class SetAlertActivity extends BaseActivity {

    Toolbar toolbar;
    FontEditText emailInput;
    FontEditText priceInput;
    TextView availabilityText;
    LinearLayout priceLayout;
    FontButton removeButton;
    View successView;
    LinearLayout successContainer;
    FontTextView notifyText;

    String productId;
    int position;
    String guid;
    /**
     * 0 hides the price field and skips the price checks. When subscribing, 1 is sent as type 1
     * and every other value as type 2.
     */
    int alertType;
    long maxPrice;
    long targetPrice;
    boolean alertEnabled;
    /**
     * Together with alertType, this selects which extras finishWithResult returns.
     */
    boolean editing;

    /**
     * Boxed so that null marks that onStart has not yet read the notification value; later starts
     * compare against the stored value.
     */
    Boolean pushEnabled;

    /**
     * Every branch returns RESULT_OK. A new alert returns isAlert, guid and price, and an edited
     * priced alert also adds position. An edited availability alert (alertType 0) returns only
     * isAlert and guid. isAlert is 1 or 0 from alertEnabled; for example, it is 0 after
     * removeAlert3.
     */
    private void finishWithResult() {
        if (!editing) {
            Intent data = new Intent();
            data.putExtra("isAlert", alertEnabled ? 1 : 0);
            data.putExtra("guid", guid);
            data.putExtra("price", priceInput.getText().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (alertType != 0) {
            Intent data = new Intent();
            data.putExtra("position", position);
            data.putExtra("isAlert", alertEnabled ? 1 : 0);
            data.putExtra("guid", guid);
            data.putExtra("price", priceInput.getText().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("isAlert", alertEnabled ? 1 : 0);
            data.putExtra("guid", guid);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Does nothing once the prompt is disabled in prefs. If prefs say push is off but pushEnabled
     * is true, prefs are turned on and the server is told to enable. Whenever pushEnabled is false
     * the dialog is shown, and with both true nothing happens. onStart sets pushEnabled before
     * calling this.
     */
    private void checkPushPrompt() {
        if (!getPrefs().isPushPromptDisabled()) {
            if (!getPrefs().isPushEnabled() && pushEnabled) {
                getPrefs().setPushEnabled(Boolean.TRUE);
                enablePushNotifications();
            } else if (!getPrefs().isPushEnabled() && !pushEnabled) {
                showPushDialog();
            } else if (getPrefs().isPushEnabled() && !pushEnabled) {
                showPushDialog();
            }
        }
    }

    private void showSuccessAnimation() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        successContainer.startAnimation(fadeIn);
        successContainer.setVisibility(View.VISIBLE);
        successView.setVisibility(View.VISIBLE);
        // The Handler is created on the calling thread, which for these Retrofit callbacks on
        // Android is the main thread, so the delayed block can touch views.
        Handler handler = new Handler();
        // After 1.5 seconds the success overlay hides and the result is returned.
        handler.postDelayed(() -> {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            successContainer.startAnimation(fadeOut);
            successContainer.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            finishWithResult();
        }, 1500);
    }

    private void showPushDialog() {
        // Three listeners are attached. One opens this app's system details settings. One marks
        // push as off in prefs and disables it on the server. The third also disables push and
        // marks the prompt as never to be shown again.
        f.d_2 dialogBuilder = new f.d_2(this)
                .a(R.string.pricena_want_to_send)
                .j(R.string.do_not_ask)
                .i(R.color.green_6ebd44)
                .f(R.string.no)
                .h(R.string.yes)
                .g(R.color.green_6ebd44)
                .e(R.color.green_6ebd44)
                .b((dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                })
                .a((dialog, which) -> {
                    getPrefs().setPushEnabled(Boolean.FALSE);
                    disablePushNotifications();
                })
                .c((dialog, which) -> {
                    getPrefs().setPushPromptDisabled(Boolean.TRUE);
                    disablePushNotifications();
                });
        alertDialog = dialogBuilder.a();
        if (!isFinishing()) alertDialog.show();
    }

    void removeAlert3() {
        // alertEnabled is cleared before the request so finishWithResult reports isAlert 0.
        // Arguments are passed with country before language.
        alertEnabled = false;
        currentCall = getApi().removeAlert(
                productId,
                guid,
                getUserId(),
                getCountry(),
                getLanguage());
        enqueue(removeCallback);
    }

    private final Callback<String> removeCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                finishWithResult();
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };


    /**
     * The request runs asynchronously; errors are ignored, so prefs can end up different from
     * the server.
     */
    void disablePushNotifications() {
        // Uses the call's own enqueue instead of enqueue() and leaves currentCall untouched.
        Call<String> call = getApi().disablePush(getPrefs().getPushToken(), getCountry(), getLanguage());
        call.enqueue(ignoreCallback);
    }

    void enablePushNotifications() {
        // Like disablePushNotifications, this leaves currentCall untouched and sends its result to
        // the empty ignoreCallback.
        Call<String> call = getApi().enablePush(getPrefs().getPushToken(), getCountry(), getLanguage());
        call.enqueue(ignoreCallback);
    }

    private final Callback<String> ignoreCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    void saveAlert() {
        try {
            InputValidator.validateEmail(emailInput.getText().toString(), getString(R.string.please_enter_valid_email));
            // The price is parsed before the checks below. An empty or non-numeric price makes
            // parseLong throw NumberFormatException, a subclass of IllegalArgumentException, so
            // its message reaches the toast, for availability alerts too.
            long price = Long.parseLong(priceInput.getText().toString());
            // The price rules apply only to priced alerts. "0" is rejected, and so is anything
            // above maxPrice: with maxPrice 500, an entry of 600 fails and 500 passes.
            if (alertType != 0) {
                if (TextUtils.isEmpty(priceInput.getText().toString()) ||
                        TextUtils.equals(priceInput.getText().toString(), "0")) {
                    throw new IllegalArgumentException(getString(R.string.please_enter_a_price));
                } else if (price > maxPrice) {
                    throw new IllegalArgumentException(getString(R.string.price_should_be_less_or_equal));
                }
            }

            // The email goes to prefs before the request, so it is kept even if subscribing fails.
            getPrefs().setEmail(emailInput.getText().toString());
            alertEnabled = true;
            // The animation starts once the subscribe response has set guid.
            subscribeAlert(price);
        } catch (IllegalArgumentException ex) {
            Toast.makeText(SetAlertActivity.this,
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!editing && !alertEnabled) {
            removeButton.setVisibility(View.GONE);
        }

        // The first start only records the value. Later starts, such as a return from the settings
        // screen the dialog opens, send any change to the server and prefs.
        if (pushEnabled == null) {
            pushEnabled = NotificationManagerCompat.a(this).a();
        } else {
            boolean push = NotificationManagerCompat.a(this).a();
            if (pushEnabled != push) {
                if (push) {
                    enablePushNotifications();
                } else {
                    disablePushNotifications();
                }
                getPrefs().setPushEnabled(push);
                pushEnabled = push;
            }
        }

        toolbar.setTitle(R.string.set_alert);
        setSupportActionBar(toolbar);
        availabilityText.setText(PricenaApplication.getCurrency());

        if (s() != null) {
            s().d(true);
            s().e(true);
        }
        toolbar.setNavigationOnClickListener(v -> SetAlertActivity.this.finish());

        // The price field defaults to maxPrice when no target price was given (targetPrice 0).
        priceInput.setText(String.valueOf(targetPrice == 0 ? maxPrice : targetPrice));

        if (alertType == 0) {
            notifyText.setText(getString(R.string.notify_me_when_its_available));
            priceLayout.setVisibility(View.GONE);
        }

        // The email is filled in from prefs. With a non-empty account id the field is also
        // disabled and recoloured.
        if (!getPrefs().getEmail().isEmpty()) {
            emailInput.setText(getPrefs().getEmail());

            if (!getPrefs().getAccountId().isEmpty()) {
                emailInput.setEnabled(false);
                emailInput.setBackgroundColor(
                        b.h.e.a_2.a(this, R.color.white_ffffff));
                emailInput.setTextColor(
                        b.h.e.a_2.a(this, R.color.blue_136e9e));
            }
        }
        // Runs last, after pushEnabled has been set above.
        checkPushPrompt();
    }

    void subscribeAlert(long price) {
        // alertType 1 is sent as 1 and every other type, 0 included, as 2. maxPrice is sent along
        // with the chosen price.
        currentCall = getApi().subscribe(productId,
                emailInput.getText().toString(),
                price,
                maxPrice,
                alertType == 1 ? 1 : 2,
                getDeviceId(),
                getUserId(),
                getCountry(),
                getLanguage());
        enqueue(statusCallback);
    }

    private final Callback<String> statusCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                Status status = ApiResponseParser.parseStatus(response.a());
                // guid must be set before showSuccessAnimation, because finishWithResult returns
                // it after the delay.
                SetAlertActivity.this.guid = status.guid;
                showSuccessAnimation();
            } else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };
}
