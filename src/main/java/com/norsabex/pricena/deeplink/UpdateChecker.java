/*
 * Asks the API for version information asynchronously and tells an UpdateListener whether to offer
 * an update. The response's "android" object supplies the version and a forced flag. An update is
 * offered only when that version is newer than the installed one and has not been snoozed within
 * 14 days. Snoozes are per-version timestamps in the "AppUpdater" shared preferences, written by
 * snoozeUpdate and read by getSnoozeTime.
 */
package com.norsabex.pricena.deeplink;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.PricenaApplication_;
import com.norsabex.pricena.utils.AppUpdater;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;

public class UpdateChecker implements Callback<String> {


    private final UpdateListener listener;

    private long getSnoozeTime(String version) {
        SharedPreferences preferences = PricenaApplication_.getInstance().getSharedPreferences("AppUpdater", MODE_PRIVATE);
        // Returns 0 for a version that was never snoozed, which shouldShowUpdate treats as not
        // snoozed.
        return preferences.getLong("update_snooozed_" + version, 0);
    }

    public void checkForUpdate() {
        Call<String> update = PricenaApplication.getApi().getVersion();
        // The result arrives later through onResponse or onFailure on this object.
        update.enqueue(this);
    }

    private boolean shouldShowUpdate(JSONObject jsonObject) {
        boolean shouldShowUpdate = false;
        if (jsonObject != null) {
            String updateVersion = jsonObject.optString("Version");
            // An update is offered only when the server version is strictly greater than the
            // installed one.
            String installedVersion = AppUpdater.installedVersionName();
            if (!TextUtils.isEmpty(updateVersion) && !TextUtils.isEmpty(installedVersion) && compareVersions(installedVersion, updateVersion) < 0) {
                long now = System.currentTimeMillis();
                //if the update was snoozed within the last 2 weeks, dont show the update alert
                long lastShowed = getSnoozeTime(updateVersion);
                // 14 days is 1,209,600,000 ms. The trailing L makes the last multiplication use
                // long arithmetic.
                if (lastShowed <= 0 || (now - lastShowed) >= (14 * 24 * 60 * 60 * 1000L)) {
                    shouldShowUpdate = true;
                }
            }
        }
        return shouldShowUpdate;
    }

    public void snoozeUpdate(String updaterVersion) {
        SharedPreferences preferences = PricenaApplication_.getInstance().getSharedPreferences("AppUpdater", MODE_PRIVATE);
        preferences.edit().putLong("update_snooozed_" + updaterVersion, System.currentTimeMillis()).apply();
    }

    public interface UpdateListener {
        void onUpdateAvailable(String newVersion, boolean isForced);
        void onNoUpdate();
    }

    public UpdateChecker(UpdateListener updateListener){
        listener = updateListener;
    }

    /**
     * Compares the dot-separated numeric levels from left to right and returns -1, 0 or 1. When
     * the common levels are equal, the version with more levels is greater: "1.10" vs "1.9" gives
     * 1, and "1.2" vs "1.2.1" gives -1. A non-numeric level makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int compareVersions(String version1, String version2)
    {
        String[] levels1 = version1.split("\\.");
        String[] levels2 = version2.split("\\.");

        int length = Math.min(levels1.length, levels2.length);
        int result = 0;
        for (int i = 0; i < length; i++)
        {
            Integer v1 = Integer.valueOf(levels1[i]);
            Integer v2 = Integer.valueOf(levels2[i]);
            if (v1 < v2) {
                result = -1;
                break;
            }
            else if (v1 > v2){
                result = 1;
                break;
            }
        }
        if (0 == result && levels1.length != levels2.length)
            result = levels1.length > levels2.length ? 1 : -1;

        return result;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // An unsuccessful response or a null body calls neither listener method.
        if(response != null && response.isSuccessful()) {
            String responseString = response.body();
            if(responseString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject android = jsonObject.optJSONObject("android");
                    if(shouldShowUpdate(android)){
                        // Forced is true only when the field is the string "1". A missing field
                        // defaults to "0".
                        listener.onUpdateAvailable(android.optString("Version"), android.optString("Forced", "0").equals("1"));
                        return;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                listener.onNoUpdate();
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {

    }


}
