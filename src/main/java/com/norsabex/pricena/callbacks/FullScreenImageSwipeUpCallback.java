/*
 * Listener notified when a full-screen image is swiped up.
 */
package com.norsabex.pricena.callbacks;

public interface FullScreenImageSwipeUpCallback {
    void onImageSwipedUp();
}
