/*
 * Listener receiving a count each time favorites change.
 */
package com.norsabex.pricena.callbacks;

public interface OnFavoriteChangeCallback {
    void onFavorite(int count);
}
