/*
 * No-argument callback that implementers run when told of a dismissal.
 */
package com.norsabex.pricena.listeners;

public interface ApplyListener {

    void onDismiss();

}
