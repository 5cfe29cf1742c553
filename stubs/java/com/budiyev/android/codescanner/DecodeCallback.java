// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

/** Receives each decoded code. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
