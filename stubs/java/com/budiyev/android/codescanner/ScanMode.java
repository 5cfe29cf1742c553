// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

/** CONTINUOUS decodes every code it sees; PREVIEW only shows the camera picture and decodes nothing. */
public enum ScanMode {
    /**
     * This stub has no SINGLE mode, unlike the library.
     */
    CONTINUOUS,
    PREVIEW
}
