// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which needs Google Play
// services and is not served in a support-library version. Own code written from this app's
// calls; it is not the real library.
package com.google.android.gms.maps.model;

/** What a marker should look like: its position and icon. */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
