/*
 * Listener notified, without arguments, when the filters change.
 */
package com.norsabex.pricena.callbacks;

public interface FilterChangedCallback {
    void onFiltersChanged();
}
