// Stand-in for the Firebase core entry point (com.google.firebase.FirebaseApp), which no package
// registry serves in a support-library version. Own code; it is not the real library.
package com.google.firebase;

import android.content.Context;

/**
 * Holds the application context for the Firebase stand-ins. The application calls
 * {@link #initializeApp(Context)} once at start-up.
 */
public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new Application instance (as in tests) replaces the earlier context.
        if (defaultApp == null || defaultApp.applicationContext != appContext) {
            defaultApp = new FirebaseApp(appContext);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
