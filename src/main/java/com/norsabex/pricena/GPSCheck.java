/*
 * Broadcast receiver that, when fired while the GPS provider is off or no location service is
 * available, marks location permission as denied and blanks the stored longitude and latitude.
 */
package com.norsabex.pricena;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.norsabex.pricena.properties.AppSettings_;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class GPSCheck extends BroadcastReceiver {

    /**
     * Filled in by the AndroidAnnotations-generated subclass before onReceive runs.
     */
    @Pref AppSettings_ preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GPS off: forget the stored location
        if ( manager == null || !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            preferences.locationPermissionDenied().put(true);
            preferences.longitude().put("");
            preferences.latitude().put("");
        }
    }

}
