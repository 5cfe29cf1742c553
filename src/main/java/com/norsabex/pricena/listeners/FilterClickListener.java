/*
 * Callback passing one int position index to its implementer on selection.
 */
package com.norsabex.pricena.listeners;

public interface FilterClickListener {

    void onIndexSelected(int position);

}
