// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no
// package registry serves. Own code written from this app's calls; it is not the real library.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * There is no analytics service here: screens and events are written to the log and kept in
 * memory (the last screen name, the events in order) so that they can be read back.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the screen the activity shows; the class override may be null. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (this) {
            currentScreen = screenName;
        }
        Log.d(TAG, "screen " + screenName + " (" + (screenClassOverride != null ? screenClassOverride
                : activity != null ? activity.getClass().getSimpleName() : "") + ")");
    }

    public void logEvent(String name, Bundle params) {
        synchronized (this) {
            events.add(name);
        }
        Log.d(TAG, "event " + name + " " + params);
    }

    /**
     * Not part of the real FirebaseAnalytics API; only this stub keeps screens and events to read
     * back.
     */
    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
