/*
 * Listener receiving a list position once its undo period expires.
 */
package com.norsabex.pricena.callbacks;

public interface UndoExpiredCallback {
    void onUndoExpired(int position);
}
