/*
 * Callback passing one selected string value to its implementer on each choice.
 */
package com.norsabex.pricena.listeners;

public interface OnOptionClickListener {

    void onStringSelected(String value);

}
