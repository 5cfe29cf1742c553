/*
 * No-argument callback that signals a cancel to its implementer when invoked.
 */
package com.norsabex.pricena.listeners;

public interface OnCancelListener {

    void onCancel();

}
