// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no package registry
// serves. Own code written from this app's calls; it is not the real library.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit the app hands to Fabric. There is no crash-report service here: the
 * kit only takes part in Fabric's start-up, and crashes go to the platform's own handler.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
