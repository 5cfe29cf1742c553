// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), which no package
// registry serves in a support-library version. Own code written from this app's calls; it is not
// the real library.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Gives this installation a push token. The token is random, made once and kept in
 * SharedPreferences, so the same install always gets the same token. When a token is made, the
 * app's {@link FirebaseInstanceIdService} is started with its event action, as the real library
 * does, so the app learns the token in onTokenRefresh().
 */
public final class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Uses the context given to {@link FirebaseApp#initializeApp(Context)}. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Always gives a token here, made at once; the real getToken() can return null while a token
     * is still being made.
     */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString(KEY_TOKEN, token).commit();
                context.startService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
            }
            return token;
        }
    }
}
