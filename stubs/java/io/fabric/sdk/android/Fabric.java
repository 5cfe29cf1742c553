// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the kits the app starts with and initialises each with the application context. Nothing
 * is sent anywhere.
 */
public final class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * The real Fabric.with keeps the first instance and ignores later calls.
     */
    public static Fabric with(Context context, Kit... kits) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        List<Kit> list = new ArrayList<>();
        for (Kit kit : kits) {
            if (kit != null) {
                kit.initialize(appContext);
                list.add(kit);
            }
        }
        // A later call (a new Application instance, as in tests) replaces the earlier one.
        singleton = new Fabric(appContext, Collections.unmodifiableList(list));
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public Context getContext() {
        return context;
    }
}
