// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid), which no package
// registry serves in a support-library version. Own code written from this app's calls; it is not
// the real library.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token service. The app registers its subclass in the manifest for the action
 * {@link #ACTION_INSTANCE_ID_EVENT}; {@link FirebaseInstanceId} starts it with that action when it
 * makes a new token, and the service then calls {@link #onTokenRefresh()}.
 */
public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when this installation got a new token; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
