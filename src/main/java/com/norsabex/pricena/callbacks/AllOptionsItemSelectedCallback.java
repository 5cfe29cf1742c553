/*
 * Listener given a product ID when an all-options item is chosen.
 */
package com.norsabex.pricena.callbacks;

public interface AllOptionsItemSelectedCallback {
    void onAllOptionsItemSelected(String productId);
}
