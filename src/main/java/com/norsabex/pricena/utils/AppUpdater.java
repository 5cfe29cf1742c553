/*
 * Checks the app version reported by the API against the installed version and tells a callback
 * when a newer one exists. checkVersion enqueues the request with this object as the Retrofit
 * callback. onResponse reads the "android" object of the JSON body, and needsUpdate compares its
 * "Version" with the installed version name while consulting a per-version snooze time kept in
 * private SharedPreferences. snoozeVersion records the current time for a version, which silences
 * it until the snooze interval has passed.
 */
package com.norsabex.pricena.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.PricenaApplication_;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdater implements Callback<String> {

    private final static String UPDATER_PREFS_NAME = "AppUpdater";
    private final static String UPDATER_VERSION_KEY_PREFIX = "update_snooozed_";

    private final long SNOOZE_INTERVAL = 1209600000L;         // No of milliseconds in 2 weeks

    public interface AppUpdaterCallback {
        void newVersionAvailable(@NonNull String newVersion, boolean forcedUpdate);
    }

    @NonNull
    private final AppUpdaterCallback callback;

    public AppUpdater(@NonNull AppUpdaterCallback callback) {
        this.callback = callback;
    }

    public void checkVersion() {
        PricenaApplication.getApi().getVersion().enqueue(this);
    }

    /**
     * Returns false for a null object, an empty remote or installed version, or a remote version
     * that is not newer. Example: installed "1.2" against remote "1.3" compares to -1; a version
     * never snoozed reads 0 and gives true, while one snoozed three days ago gives false until two
     * weeks have passed.
     */
    private boolean needsUpdate(@Nullable JSONObject remoteVersionJson) {
        if (remoteVersionJson != null) {
            String remoteVersion = remoteVersionJson.optString("Version");
            String installedVersion = installedVersionName();
            if (!TextUtils.isEmpty(remoteVersion) && !TextUtils.isEmpty(installedVersion)
                    && compareVersionNames(installedVersion, remoteVersion) < 0) {
                long now = System.currentTimeMillis();

                // Check if the remote version has been snoozed
                long snoozeTime = snoozeTimeForVersion(remoteVersion);
                return snoozeTime <= 0 || (now - snoozeTime) >= SNOOZE_INTERVAL;
            }
        }

        return false;
    }

    @Nullable
    public static String installedVersionName() {
        try {
            Context context = PricenaApplication_.getInstance();
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the version was never snoozed.
     */
    private long snoozeTimeForVersion(@NonNull String version) {
        final SharedPreferences pref = PricenaApplication_.getInstance()
                .getSharedPreferences(UPDATER_PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getLong(UPDATER_VERSION_KEY_PREFIX + version, 0);
    }

    public void snoozeVersion(@NonNull String version) {
        PricenaApplication_.getInstance()
                .getSharedPreferences(UPDATER_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(UPDATER_VERSION_KEY_PREFIX + version, System.currentTimeMillis())
                .apply();
    }

    /**
     * Compares dot-separated parts as numbers, so "1.10" is newer than "1.9". When the shared
     * parts are equal the longer name counts as newer, so "1.2" against "1.2.1" gives -1. A part
     * that is not a whole number makes Integer.valueOf throw NumberFormatException, which the
     * catch in onResponse absorbs, so no callback fires.
     */
    private int compareVersionNames(@NonNull String oldVersionName, @NonNull String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }

        return res;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response != null && response.isSuccessful()) {
            String body = response.body();
            if (body != null) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject androidObject = jsonObject.optJSONObject("android");
                    if (needsUpdate(androidObject)) {
                        // "Forced" must be exactly "1" for a forced update, and a missing key
                        // defaults to "0", which means optional. androidObject cannot be null here
                        // because needsUpdate returned true.
                        callback.newVersionAvailable(androidObject.optString("Version"),
                                androidObject.optString("Forced", "0").equals("1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
    }
}
