// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which needs Google Play
// services and is not served in a support-library version. Own code written from this app's
// calls; it is not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
