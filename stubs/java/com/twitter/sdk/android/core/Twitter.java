// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core;

import android.content.Context;

/** Start-up of the kit: remembers the application context. */
public final class Twitter {

    private static volatile Context context;

    private Twitter() {
    }

    public static void initialize(Context context) {
        Twitter.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static boolean isInitialized() {
        return context != null;
    }
}
