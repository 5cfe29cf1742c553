/*
 * Lets the user set or remove an alert for a product: a price alert, or an availability alert when
 * hasPrice is 0. onStart fills the form from the launch extras. save validates the email and
 * price, remembers the email, sends the subscribe request and shows a confirmation overlay.
 * subscribeAlertCallback stores the returned guid and, after a delay, exit returns the result to
 * the caller. deleteAlert sends a removal request with the guid and exits on success. onStart also
 * compares the system notification setting with currentNotificationStatus, updates the server in
 * the background when it changed, and then lets handlePushSettings decide whether to prompt.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Status;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_notify_me)
public class NotifyMeActivity extends BaseActivity {
    /**
     * Matches the key of the price extra below.
     */
    public static final String PRICE = "price";

    @Extra("pid")
    String pid;

    @Extra("fromAlerts")
    boolean fromAlerts;

    @Extra("guid")
    String guid;

    /**
     * 0 means the product has no price, so the price field is hidden and only availability is
     * watched. subscribeAlert sends type 1 when this is 1 and type 2 otherwise. For example, 0
     * gives type 2, and 3 also gives type 2 while save still validates it as a priced alert.
     */
    @Extra("hasPrice")
    int hasPrice;

    @Extra("price")
    long price;

    /**
     * 0 means no alert price exists yet, and the form is prefilled with price instead.
     */
    @Extra("alertPrice")
    long alertPrice;

    @Extra("hasAlert")
    boolean hasAlert;

    /**
     * Returned to the caller only when the screen was opened from alerts for a priced product.
     */
    @Extra("position")
    int position;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView priceCurrency;
    @ViewById
    LinearLayout alert;
    @ViewById
    View alertBackground;
    @ViewById
    LinearLayout priceLayout;
    @ViewById
    FontTextView notifyMe;
    @ViewById
    FontEditText txtPrice;
    @ViewById
    FontEditText email;
    @ViewById
    FontButton deleteAlert;
    /**
     * Null on the very first start. It is kept across recreation so a later onStart can detect a
     * change made in the system settings while away, such as after the dialog's Yes button.
     */
    @InstanceState
    Boolean currentNotificationStatus;

    @Override
    protected void onStart() {
        super.onStart();

        // The delete button stays visible when the screen comes from the alerts list or the
        // product already has an alert.
        if (!fromAlerts && !hasAlert) {
            deleteAlert.setVisibility(View.GONE);
        }

        if (currentNotificationStatus == null) {
            currentNotificationStatus = NotificationManagerCompat.from(this).areNotificationsEnabled();
        } else {
            boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            // Example: the value was false, the user enabled notifications in system settings and
            // came back. The current value is now true, so push is enabled on the server, the
            // preference is set to true and the new value is stored for the next comparison.
            if (currentNotificationStatus != areNotificationsEnabled) {
                if (areNotificationsEnabled) {
                    enablePushNotifications();
                } else {
                    disablePushNotifications();
                }
                getPreferences().pushesEnabled().put(areNotificationsEnabled);
                currentNotificationStatus = areNotificationsEnabled;
            }
        }

        toolbar.setTitle(R.string.set_alert);
        setSupportActionBar(toolbar);

        priceCurrency.setText(PricenaApplication.getCurrency());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());

        // Example: price 250 with alertPrice 0 shows "250"; with alertPrice 200 it shows "200".
        txtPrice.setText(String.valueOf(alertPrice == 0 ? price : alertPrice));

        if (hasPrice == 0) {
            notifyMe.setText(getString(R.string.notify_me_when_its_available));
            priceLayout.setVisibility(View.GONE);
        }
        // Prefills the last email saved by save. When a user name is stored, the field is also
        // made read-only and restyled.
        if (!getPreferences().notificationEmail().get().isEmpty()) {
            email.setText(getPreferences().notificationEmail().get());
            if (!getPreferences().userName().get().isEmpty()) {
                email.setEnabled(false);
                email.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
                email.setTextColor(ContextCompat.getColor(this, R.color.blue_136e9e));
            }
        }

        // Runs on every start, after the stored status has been synced.
        handlePushSettings();
    }

    private void showAlert() {
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Shown as soon as the request is sent, so the overlay covers the form while the answer is
        // pending.
        alert.startAnimation(animFadeIn);
        alert.setVisibility(View.VISIBLE);
        alertBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the subscribe request has answered, so the result carries the new guid: keeps the
     * confirmation visible for 1500 ms, then closes the screen.
     */
    private void hideAlertAndExit() {
        new Handler().postDelayed(() -> {
            Animation animFadeOut = AnimationUtils.loadAnimation(NotifyMeActivity.this, R.anim.fade_out);
            alert.startAnimation(animFadeOut);
            alert.setVisibility(View.GONE);
            alertBackground.setVisibility(View.GONE);
            exit();
        }, 1500);

    }

    private void subscribeAlert(long priceToAlert) {
        // Sends both the chosen alert price and the current product price, plus the alert type
        // derived from hasPrice.
        apiCall = getApi().subscribe(pid, email.getText().toString(), priceToAlert, price,
                hasPrice == 1 ? 1 : 2, getPushToken(), getDeviceId_2(), getEncryptedTimestamp(), getToken());
        startApiCall(subscribeAlertCallback);
    }

    @Click(R.id.save)
    void save() {
        try {
            StringHelpers.checkEmail(email.getText().toString(), getString(R.string.please_enter_valid_email));
            if (hasPrice != 0) {
                // A priced alert needs a non-empty, non-zero price ("0", "00", ...).
                if (TextUtils.isEmpty(txtPrice.getText().toString()) || txtPrice.getText().toString().matches("0+")) {
                    throw new IllegalArgumentException(getString(R.string.please_enter_a_price));
                }
            }
            // For an availability alert the hidden field still holds the prefilled price. An empty
            // field makes parseLong throw NumberFormatException, which is an
            // IllegalArgumentException, so it ends in the same toast as the checks above.
            long priceToAlert = Long.parseLong(txtPrice.getText().toString());
            // Example: with price 100, entering 120 is rejected while 100 or 80 is accepted.
            if (hasPrice != 0 && priceToAlert > price) {
                throw new IllegalArgumentException(getString(R.string.price_should_be_less_or_equal));
            }

            getPreferences().notificationEmail().put(email.getText().toString());

            // Set before the request so exit reports isAlert 1 to the caller.
            hasAlert = true;
            subscribeAlert(priceToAlert);
            showAlert();
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Click(R.id.delete_alert)
    void deleteAlert() {
        // Cleared first so exit reports isAlert 0. guid is either the launch extra or the one
        // stored by a subscribe in this session.
        hasAlert = false;
        apiCall = getApi().removeAlert(pid, guid, getDeviceId_2(), getEncryptedTimestamp(), getToken());
        startApiCall(removeAlertCallback);
    }

    private void handlePushSettings() {
        // The decision is skipped entirely once neverAskPushes is set. Preference off with
        // notifications allowed: the preference is turned on and push is registered. Notifications
        // blocked, whichever way the preference is set: the dialog is shown. Both on: nothing
        // happens.
        if (!getPreferences().neverAskPushes().get()) {
            if (!getPreferences().pushesEnabled().get() && currentNotificationStatus) {
                getPreferences().pushesEnabled().put(true);
                enablePushNotifications();
            } else if (!getPreferences().pushesEnabled().get() && !currentNotificationStatus) {
                showPushSettingsDialog();
            } else if (getPreferences().pushesEnabled().get() && !currentNotificationStatus) {
                showPushSettingsDialog();
            }
        }
    }

    /**
     * Runs off the main thread, which is why the synchronous execute() is allowed here. An
     * IOException is dropped without a retry, and the preference may already have been changed.
     */
    @Background
    void enablePushNotifications() {
        try {
            getApi().enablePush(getPreferences().gcmId().get(),
                    getEncryptedTimestamp(),
                    getToken()).execute();
        } catch (IOException e) {
            // Unhandled
        }
    }

    @Background
    void disablePushNotifications() {
        try {
            getApi().disablePush(getPreferences().gcmId().get(),
                    getEncryptedTimestamp(),
                    getToken()).execute();
        } catch (IOException e) {
            // Unhandled
        }
    }

    private void showPushSettingsDialog() {
        // Yes opens this app's system details page so notifications can be allowed there, which
        // the next onStart picks up. No turns the preference off and disables push on the server.
        // Do not ask does the same on the server and also stops future prompts.
        materialDialog = new MaterialDialog.Builder(this)
                .content(R.string.pricena_want_to_send)
                .positiveText(R.string.do_not_ask)
                .positiveColorRes(R.color.green_6ebd44)
                .negativeText(R.string.no)
                .neutralText(R.string.yes)
                .neutralColorRes(R.color.green_6ebd44)
                .negativeColorRes(R.color.green_6ebd44)
                .onNeutral((dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                })
                .onNegative((dialog, which) -> {
                    getPreferences().pushesEnabled().put(false);
                    disablePushNotifications();
                })
                .onPositive((dialog, which) -> {
                    getPreferences().neverAskPushes().put(true);
                    disablePushNotifications();
                })
                .build();
        // The dialog is built either way but shown only while the activity is not finishing.
        if (!isFinishing()) {
            materialDialog.show();
        }
    }

    /**
     * Three result shapes: opened from elsewhere returns isAlert, guid and the price text; from
     * alerts without a price returns only isAlert and guid; from alerts with a price also adds
     * position so the caller can update that row.
     */
    private void exit() {
        if (!fromAlerts) {
            Intent resultAlert = new Intent();
            resultAlert.putExtra("isAlert", hasAlert ? 1 : 0);
            resultAlert.putExtra("guid", guid);
            resultAlert.putExtra("price", txtPrice.getText().toString());
            setResult(Activity.RESULT_OK, resultAlert);
            finish();
        } else {
            if (hasPrice == 0) {
                Intent resultAlert = new Intent();
                resultAlert.putExtra("isAlert", hasAlert ? 1 : 0);
                resultAlert.putExtra("guid", guid);
                setResult(Activity.RESULT_OK, resultAlert);
                finish();
            } else {
                Intent resultAlert = new Intent();
                resultAlert.putExtra("position", position);
                resultAlert.putExtra("isAlert", hasAlert ? 1 : 0);
                resultAlert.putExtra("guid", guid);
                resultAlert.putExtra("price", txtPrice.getText().toString());
                setResult(Activity.RESULT_OK, resultAlert);
                finish();
            }
        }
    }

    private final retrofit2.Callback<String> subscribeAlertCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // On success the guid from the response replaces the launch value, so the result
            // carries the new alert's id.
            if (response.isSuccessful()) {
                Status status = ResponseParser.parseStatus(response.body());
                guid = status.guid;
                hideAlertAndExit();
            } else {
                // On an error the overlay is removed at once and the screen stays open for another
                // try.
                alert.setVisibility(View.GONE);
                alertBackground.setVisibility(View.GONE);
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            alert.setVisibility(View.GONE);
            alertBackground.setVisibility(View.GONE);
            handleApiError(t, this);
        }
    };

    private final retrofit2.Callback<String> removeAlertCallback = new retrofit2.Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The screen closes only after the server confirms the removal; errors leave it open.
            if (response.isSuccessful()) {
                exit();
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
