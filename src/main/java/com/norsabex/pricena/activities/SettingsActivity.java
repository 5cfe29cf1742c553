/*
 * Shows the user's feed settings in a list and sends each change to the server. On the first start
 * it shows a loader while it fetches the settings, then appends the parsed entries to the list and
 * builds the adapter. Later starts reuse the loaded list and only refresh the notification state.
 * Any change marks the screen as changed, so leaving it returns RESULT_OK instead of the plain
 * back behaviour.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.SettingsAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.FeedSetting;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView list;

    /**
     * Created once by setupList; later calls only refresh its notification flag.
     */
    SettingsAdapter settingsAdapter;

    /**
     * Not kept in instance state, so it is null after the activity is recreated and onStart
     * fetches the settings again.
     */
    ArrayList<FeedSetting> settings;

    /**
     * Saved across recreation; set by updateSetting and read in onBackPressed to choose the
     * result.
     */
    @InstanceState
    boolean settingChanged;

    @AfterViews
    void init() {
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(R.string.my_feed_settings);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The list is created before the request is sent, so later starts take the else branch
        // instead of fetching again.
        if (settings == null) {
            settings = new ArrayList<>();
            showLoader();
            // The request is stored in apiCall before startApiCall receives the callback that
            // handles its response.
            apiCall = getApi().getFeedSettings(getDeviceId_2(), getToken(), getEncryptedTimestamp());
            startApiCall(getSettingsCallback);
        } else {
            // Returning to the screen re-reads the system notification permission, which may have
            // changed while the screen was away.
            setupList();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that a feed setting was changed; otherwise the default back
        // handling applies.
        if (settingChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        // Sends the toolbar up arrow through the same result logic as the back key.
        onBackPressed();
    }

    void setupList() {
        // Read on every call so the adapter reflects the current system notification permission.
        boolean pushEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(this, settings, pushEnabled);
            list.setAdapter(settingsAdapter);
        } else {
            settingsAdapter.setNotificationsEnabled(this, pushEnabled);
        }
    }

    public void updateSetting(FeedSetting setting) {
        // Set before the request is sent, so an update that later fails still counts as a change
        // on exit.
        settingChanged = true;
        apiCall = getApi().updateSetting(setting.ID, setting.notification_status, getDeviceId_2(), getToken(), getEncryptedTimestamp());
        startApiCall(updateSettingCallback);
    }

    private final Callback<String> getSettingsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            if (response.isSuccessful()) {
                // The parsed entries are appended to the list created in onStart, and then the
                // adapter is built or refreshed.
                settings.addAll(ResponseParser.parseSettingsResponse(response.body()));
                setupList();
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final Callback<String> updateSettingCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A successful update needs no change to the screen; only errors are handled.
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
