// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account calls of a session. There is no Twitter service here: verifyCredentials answers
 * from the session itself (id, screen name as the name, and the e-mail only when asked for and
 * the session carries one). enqueue answers on the main thread.
 */
public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        String email = Boolean.TRUE.equals(includeEmail) ? session.getEmail() : null;
        return new LocalCall<>(new User(session.getUserId(), session.getUserName(), session.getUserName(), email));
    }

    /** A call whose answer is already known. */
    private static final class LocalCall<T> implements Call<T> {

        private final T body;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean executed;
        private volatile boolean canceled;

        LocalCall(T body) {
            this.body = body;
        }

        @Override
        public synchronized Response<T> execute() throws IOException {
            markExecuted();
            if (canceled) {
                throw new IOException("Canceled");
            }
            return Response.success(body);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            synchronized (this) {
                markExecuted();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        callback.onFailure(LocalCall.this, new IOException("Canceled"));
                    } else {
                        callback.onResponse(LocalCall.this, Response.success(body));
                    }
                }
            });
        }

        private void markExecuted() {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new LocalCall<>(body);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }
    }
}
