/*
 * Callback passing a value and then a title, in that argument order.
 */
package com.norsabex.pricena.listeners;

public interface OptionListener {
    void onPairSelected(String value, String title);
}
