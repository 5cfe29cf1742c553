/*
 * Defines a single no-argument callback for signalling that an action happened.
 */
package com.norsabex.pricena.adapters;

public interface ActionCallback {
    void onAction();
}
