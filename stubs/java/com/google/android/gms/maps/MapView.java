// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which needs Google Play
// services and is not served in a support-library version. Own code written from this app's
// calls; it is not the real library.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that holds a {@link GoogleMap}. The owner forwards its lifecycle (onCreate, onResume,
 * onPause, onDestroy, onLowMemory). Once onCreate has run, {@link #getMapAsync} hands the map to
 * the callback on the main thread; after onDestroy no callback runs.
 */
public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The saved state is ignored in this stub, unlike Maps, which uses it to restore the map's
        // state.
        created = true;
        destroyed = false;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        waiting.clear();
    }

    public void onLowMemory() {
    }

    public boolean isResumed() {
        return resumed;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    if (map == null) {
                        map = new GoogleMap(MapView.this);
                    }
                    callback.onMapReady(map);
                }
            }
        });
    }
}
