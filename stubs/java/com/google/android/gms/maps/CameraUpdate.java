// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which needs Google Play
// services and is not served in a support-library version. Own code written from this app's
// calls; it is not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by {@link CameraUpdateFactory}: a new centre and, optionally, a new zoom. */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom != null ? zoom : current.zoom);
    }
}
