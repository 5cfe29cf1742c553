/*
 * Listener receiving a chosen option's value, original value and list position.
 */
package com.norsabex.pricena.callbacks;

public interface CurrentOptionSelectedCallback {
    void onCurrentOptionSelected(String value, String originalValue, int position);
}
