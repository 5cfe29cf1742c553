// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core.models;

/** A Twitter user as the account service reports it. */
public class User {

    public final long id;
    public final String name;
    public final String screenName;
    /** Null when the account does not disclose it or it was not asked for. */
    public final String email;

    public User(long id, String name, String screenName, String email) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.email = email;
    }
}
