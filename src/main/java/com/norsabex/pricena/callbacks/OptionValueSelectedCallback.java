/*
 * Listener receiving a selected option value with its original value.
 */
package com.norsabex.pricena.callbacks;

public interface OptionValueSelectedCallback {
    void onOptionValueSelected(String value, String originalValue);
}
