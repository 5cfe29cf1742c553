/*
 * Listener notified, with no arguments, when all options are selected.
 */
package com.norsabex.pricena.callbacks;

public interface AllOptionsSelectedCallback {
    void onAllOptionsSelected();
}
