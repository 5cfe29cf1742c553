package com.norsabex.pricena.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norsabex.pricena.PricenaApplication;

/**
 * Keeps the push token this installation was given in the gcmPushToken preference, where
 * MainActivity.registerPush() reads it to register the token with the server.
 */
public class PushTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Each refresh overwrites the stored token. Nothing here sends it; it reaches the server
        // when MainActivity.registerPush() reads the preference.
        PricenaApplication.getPreferences().gcmPushToken().put(FirebaseInstanceId.getInstance().getToken());
    }
}
