package com.norsabex.pricena.location.locationmanager;

import android.location.LocationListener;

/**
 * Receives what the LocationManager finds: locations and provider changes as a LocationListener,
 * and onLocationFailed when no location can be had.
 */
public interface LocationReceiver extends LocationListener {

    /** The location permission was refused. */
    int FAIL_PERMISSION_DENIED = 1;

    /** No location provider is switched on, and the user did not switch one on. */
    int FAIL_PROVIDER_DISABLED = 2;

    /**
     * type is FAIL_PERMISSION_DENIED or FAIL_PROVIDER_DISABLED. The request ends there with no
     * location.
     */
    void onLocationFailed(int type);
}
