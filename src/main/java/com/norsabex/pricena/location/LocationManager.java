/*
 * Gets a device location from the platform GPS and network providers for one activity and hands it
 * to a LocationReceiver. Callers chain on(activity) and notify(receiver) before get(); until both
 * are set, get() returns without reporting anything. get() checks the permission and then, if
 * configured, the GPS switch. Either check may end in a dialog or system screen, and its answer
 * comes back through onRequestPermissionsResult or onActivityResult, which resume the flow.
 * startUpdates() answers from the last known location and registers the shared listener, and the
 * updating flag records that registration so stopUpdates, onPause and onResume can undo and redo
 * it.
 */
package com.norsabex.pricena.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norsabex.pricena.location.locationmanager.LocationConfiguration;
import com.norsabex.pricena.location.locationmanager.LocationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the device location from Android's own location providers (GPS and network) for an
 * activity, asking for the permission and, if configured, for GPS to be switched on. The activity
 * forwards its lifecycle, permission and activity results here.
 */
public class LocationManager {

    /**
     * These codes link the permission and settings results back to this manager, so the activity's
     * own requests must use other codes.
     */
    private static final int PERMISSION_REQUEST_CODE = 23;
    private static final int GPS_SETTINGS_REQUEST_CODE = 24;

    /** Updates come at most every 5 seconds. */
    private static final long MIN_UPDATE_TIME = 5000;

    /**
     * Both permissions are requested together, but hasPermission and onRequestPermissionsResult
     * accept either one, so coarse alone is enough.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final LocationConfiguration configuration;
    private Activity activity;
    private LocationReceiver receiver;
    /**
     * Obtained in on() from the application context and null until then; isProviderEnabled treats
     * null as disabled.
     */
    private android.location.LocationManager platformManager;
    /**
     * True only while the listener is registered with the platform; stopUpdates calls
     * removeUpdates only when it is set.
     */
    private boolean updating;
    /**
     * Remembers across onPause and onResume whether updates were running, so onResume restarts
     * them only in that case.
     */
    private boolean pausedWhileUpdating;

    /**
     * Passes the providers' callbacks on to the receiver. Without keepTracking, updates stop after
     * the first location.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The listener is unregistered before the receiver sees a one-shot location, so the
            // receiver can call get() again from this callback and start a fresh registration.
            if (!configuration.shouldKeepTracking()) {
                stopUpdates();
            }
            if (receiver != null) {
                receiver.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (receiver != null) {
                receiver.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (receiver != null) {
                receiver.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (receiver != null) {
                receiver.onProviderDisabled(provider);
            }
        }
    };

    public LocationManager(LocationConfiguration configuration) {
        this.configuration = configuration;
    }

    public LocationManager on(Activity activity) {
        this.activity = activity;
        this.platformManager = (android.location.LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return this;
    }

    public LocationManager notify(LocationReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Asks for the location. The answer comes to the receiver: at once from the last known
     * location if there is one, then from the providers.
     */
    public void get() {
        // With no activity or receiver, nothing happens and no failure is reported.
        if (activity == null || receiver == null) {
            return;
        }
        if (!hasPermission()) {
            askForPermission();
            return;
        }
        // Only GPS is checked here; with GPS off and askForEnableGPS false, startUpdates goes on
        // with the network provider alone.
        if (configuration.shouldAskForEnableGPS() && !isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            askForEnableGPS();
            return;
        }
        startUpdates();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After the user refused once, the rationale message (if set) is shown before asking again.
     */
    private void askForPermission() {
        // A null or empty rationale skips the dialog. The dialog cannot be cancelled, so its only
        // way out is OK, which leads into the system request.
        if (!TextUtils.isEmpty(configuration.getRationalMessage())
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(activity)
                    .setMessage(configuration.getRationalMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Offers the location settings. Declining goes on with the providers that are switched on.
     */
    private void askForEnableGPS() {
        // Not cancelable, so only the two buttons close it; returning from the settings screen
        // reaches onActivityResult, which calls startUpdates whatever the user did there.
        new AlertDialog.Builder(activity)
                .setMessage(configuration.getGPSMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTINGS_REQUEST_CODE))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> startUpdates())
                .show();
    }

    private boolean isProviderEnabled(String provider) {
        return platformManager != null && platformManager.isProviderEnabled(provider);
    }

    @SuppressWarnings("MissingPermission")
    private void startUpdates() {
        // GPS is listed before network, so in the last-known comparison a network fix with the
        // same time as the GPS fix does not replace it.
        List<String> providers = new ArrayList<>();
        if (isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            providers.add(android.location.LocationManager.GPS_PROVIDER);
        }
        if (isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            providers.add(android.location.LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            receiver.onLocationFailed(LocationReceiver.FAIL_PROVIDER_DISABLED);
            return;
        }
        // Clears any earlier registration, so a restart from onResume or onActivityResult begins
        // from a clean state.
        stopUpdates();

        // The newest last known location answers at once.
        Location lastKnown = null;
        for (String provider : providers) {
            Location location = platformManager.getLastKnownLocation(provider);
            // The newest fix by getTime() wins; for example, a GPS fix at 1000 and a network fix
            // at 1500 give the network fix.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            receiver.onLocationChanged(lastKnown);
            // A one-shot request ends with the cached fix and never registers the listener; the
            // fix's age is not checked.
            if (!configuration.shouldKeepTracking()) {
                return;
            }
        }

        // Set before registering, so stopUpdates and onPause see the registration.
        updating = true;
        for (String provider : providers) {
            // A minimum distance of 0 leaves the 5-second interval as the only limit, and the main
            // looper makes the callbacks run on the main thread.
            platformManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, listener, Looper.getMainLooper());
        }
    }

    private void stopUpdates() {
        if (updating && platformManager != null) {
            platformManager.removeUpdates(listener);
        }
        updating = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; updates restart with whatever providers are now enabled.
        if (requestCode == GPS_SETTINGS_REQUEST_CODE && activity != null && receiver != null) {
            // The settings screen gives no result; the providers themselves tell what changed.
            startUpdates();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || activity == null || receiver == null) {
            return;
        }
        boolean granted = false;
        // One grant is enough, which matches hasPermission; an empty grantResults counts as
        // denied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        if (granted) {
            get();
        } else {
            receiver.onLocationFailed(LocationReceiver.FAIL_PERMISSION_DENIED);
        }
    }

    public void onPause() {
        // The state is saved before stopUpdates clears the flag.
        pausedWhileUpdating = updating;
        stopUpdates();
    }

    public void onResume() {
        if (pausedWhileUpdating) {
            pausedWhileUpdating = false;
            // Restarts with startUpdates rather than get(), so the permission and GPS are not
            // asked for again.
            startUpdates();
        }
    }

    /**
     * Drops the activity and receiver, so later get() calls and activity results do nothing and
     * listener callbacks are not passed on.
     */
    public void onDestroy() {
        stopUpdates();
        pausedWhileUpdating = false;
        activity = null;
        receiver = null;
    }
}
