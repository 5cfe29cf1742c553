/*
 * Listener told to apply offline filters; the call carries no data.
 */
package com.norsabex.pricena.callbacks;

public interface ApplyOfflineFiltersCallback {
    void onApplyOfflineFilters();
}
