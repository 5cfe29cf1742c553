/*
 * Lists the user's feed settings and sends each change to the server. The first onStart loads the
 * settings and builds the adapter when they arrive; later starts only pass a freshly read
 * notification flag to the existing adapter. Any change sets changed, which makes back navigation
 * return RESULT_OK to the caller.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FeedSettingAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.FeedSetting;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class FeedSettingsActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;

    ArrayList<FeedSetting> feedSettings;
    FeedSettingAdapter adapter;
    boolean changed;

    void goBack() {
        onBackPressed();
    }

    void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reads the flag from NotificationManagerCompat on each call; the first call builds the
     * adapter over the shared feedSettings list, later calls only reconfigure it.
     */
    void refreshAdapter() {
        boolean notificationsEnabled = NotificationManagerCompat.from(this).a();
        if (adapter == null) {
            adapter = new FeedSettingAdapter(this, feedSettings, notificationsEnabled);
            recyclerView.setAdapter(adapter);
        } else
            adapter.configure(this, notificationsEnabled);
    }

    /**
     * changed is set before the request is sent, so back returns RESULT_OK even if the update then
     * fails.
     */
    public void updateSetting2(FeedSetting setting) {
        changed = true;
        currentCall = getApi().updateSetting(setting.ID, setting.notification_status, getCountryCode(), getLanguageCode(), getSessionToken());
        enqueue(updateSettingCallback);
    }

    private final Callback<String> feedSettingsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Loading is hidden before the result is checked, so it also goes away on an error
            // body.
            hideLoading();

            if (response.e()) {
                // Appends to the list created in onStart rather than replacing it.
                feedSettings.addAll(ApiResponseParser.parseFeedSettings(response.a()));
                refreshAdapter();
            } else
                handleErrorBody(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    private final Callback<String> updateSettingCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A successful update needs no UI change; only errors are reported.
            if (!response.e())
                handleErrorBody(response.b(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleFailure(t, this);
        }
    };

    @Override
    public void onBackPressed() {
        if (!changed)
            super.onBackPressed();
        else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(R.string.my_feed_settings);
        setSupportActionBar(toolbar);
        if (s() != null)
            s().d(true);

        // feedSettings doubles as the loaded marker: null means the first start, so the list is
        // created before the request and filled by feedSettingsCallback.
        if (feedSettings == null) {
            feedSettings = new ArrayList<>();
            showLoading();
            currentCall = getApi().getFeedSettings(getCountryCode(), getLanguageCode(), getSessionToken());
            enqueue(feedSettingsCallback);
        } else
            refreshAdapter();
    }
}
