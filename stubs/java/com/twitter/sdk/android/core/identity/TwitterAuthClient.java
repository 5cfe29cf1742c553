// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in. There is no Twitter sign-in service here: authorize answers with a failure
 * ("Twitter sign-in is not available") unless a session was handed in before with
 * {@link #setSignInSession(TwitterSession)}, in which case it answers with that session (once).
 * The answer comes on the main thread.
 */
public class TwitterAuthClient {

    private static TwitterSession nextSession;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TwitterAuthClient() {
    }

    /** The session the next authorize call answers with; null for none. */
    public static synchronized void setSignInSession(TwitterSession session) {
        nextSession = session;
    }

    private static synchronized TwitterSession takeSignInSession() {
        TwitterSession session = nextSession;
        nextSession = null;
        return session;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        final TwitterSession session = takeSignInSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.success(new Result<>(session, null));
                } else {
                    callback.failure(new TwitterException("Twitter sign-in is not available"));
                }
            }
        });
    }

    /** No sign-in activity is started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
