/*
 * Single-method callback delivering one integer code to its implementer.
 */
package com.norsabex.pricena.listeners;

public interface AlertDeleteListener {
    void onCodeSelected(int code);
}
