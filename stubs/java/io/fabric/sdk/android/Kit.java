// Stand-in for the Fabric SDK's Kit type (io.fabric.sdk.android), which no package registry
// serves. Own code written from this app's calls; it is not the real library.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A component handed to {@link Fabric#with(Context, Kit...)}. Fabric gives each kit the
 * application context once.
 */
public abstract class Kit {

    private Context context;

    /**
     * Fabric's own Kit is generic and also makes subclasses supply getIdentifier, getVersion and
     * doInBackground; this stub requires none of them.
     */
    void initialize(Context context) {
        this.context = context;
        onInitialize(context);
    }

    /** Called once by Fabric with the application context. */
    protected void onInitialize(Context context) {
    }

    public Context getContext() {
        return context;
    }
}
