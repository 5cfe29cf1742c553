// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A call's answer in two cases: success with a {@link Result}, or failure with a
 * {@link TwitterException}. It is also a Retrofit callback: a successful HTTP response becomes
 * success, an unsuccessful one or a transport error becomes failure.
 */
public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body(), response));
        } else {
            // The real kit reports this case as a TwitterApiException, not a plain
            // TwitterException.
            failure(new TwitterException("HTTP " + response.code() + " " + response.message()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException(t.getMessage() != null ? t.getMessage() : "Request failure", t));
    }
}
