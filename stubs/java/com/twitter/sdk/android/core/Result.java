// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no package registry serves. Own
// code written from this app's calls; it is not the real library.
package com.twitter.sdk.android.core;

/** The successful answer of a call: the data and the HTTP response it came in. */
public class Result<T> {

    public final T data;
    public final retrofit2.Response response;

    public Result(T data, retrofit2.Response response) {
        this.data = data;
        this.response = response;
    }
}
