// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

/** The API of one signed-in session. */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }
}
