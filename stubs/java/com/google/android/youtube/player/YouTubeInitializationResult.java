// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.google.android.youtube.player;

/** Why a player could not be initialised. */
public enum YouTubeInitializationResult {
    /** The YouTube player service is not on this device. */
    SERVICE_MISSING
}
