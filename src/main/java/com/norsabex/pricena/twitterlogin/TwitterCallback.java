package com.norsabex.pricena.twitterlogin;

/**
 * Result callback of the Twitter login.
 */
public interface TwitterCallback {
    /**
     * Receives the OAuth token and secret, the numeric user id, the display name, and the email as
     * reported by the user lookup.
     */
    void onLoginSuccess(String accessToken, String accessSecret, long id, String name, String email);
    /**
     * Receives the exception message from whichever login step failed.
     */
    void onError(String message);
}
