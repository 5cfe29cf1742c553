// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core;

/** A failed Twitter sign-in or API call. */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
