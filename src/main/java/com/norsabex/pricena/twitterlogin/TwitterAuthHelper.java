/*
 * Runs a Twitter sign-in in two steps: TwitterAuthClient authorizes the user through the stored
 * Activity, then the new session's account service verifies the credentials to fetch the profile.
 * Both outcomes end at the supplied TwitterCallback: success passes the token, secret, user id,
 * name and email, and failure passes the exception message. The hosting Activity must forward its
 * onActivityResult here, or the authorization result never reaches the client.
 */
package com.norsabex.pricena.twitterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

public class TwitterAuthHelper {

    private final Activity activity;
    private final TwitterCallback callback;
    private final TwitterAuthClient authClient;

    public TwitterAuthHelper(TwitterCallback callback, Activity activity) {
        this.activity = activity;
        this.callback = callback;
        authClient = new TwitterAuthClient();
    }


    public void login(Context context) {
        authClient.authorize(activity, loginCallback);
    }

    private final Callback<TwitterSession> loginCallback = new Callback<TwitterSession>() {
        @Override
        public void success(final Result<TwitterSession> result) {
            final TwitterSession session = result.data;
            final TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(session);
            // The third argument asks for the email; name and email come from this response, while
            // token, secret and id come from the session.
            final Call<User> call = twitterApiClient.getAccountService().verifyCredentials(true, false, true);
            call.enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> userResult) {
                    callback.onLoginSuccess(session.getAuthToken().token, session.getAuthToken().secret,
                            session.getUserId(), userResult.data.name, userResult.data.email);
                }

                @Override
                public void failure(TwitterException e) {
                    // A failed verification reports through the same onError as a failed
                    // authorization, so callers cannot tell which step failed.
                    callback.onError(e.getMessage());
                }
            });
        }

        @Override
        public void failure(TwitterException e) {
            callback.onError(e.getMessage());
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
