// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

/** How the camera focuses while scanning. */
public enum AutoFocusMode {
    /**
     * Only SAFE here; the library also has CONTINUOUS.
     */
    SAFE
}
