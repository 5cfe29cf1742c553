// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.google.android.youtube.player;

/**
 * A video player. This stand-in never hands one out: there is no player service here, so
 * {@link Provider#initialize} always reports a failure.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Something that can initialise a player, such as {@link YouTubePlayerFragment}. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        /**
         * This stub has only UNKNOWN, while the player API defines many more reasons.
         */
        UNKNOWN
    }
}
