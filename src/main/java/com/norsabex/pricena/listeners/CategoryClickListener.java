/*
 * Callback passing one int position to its implementer on each change.
 */
package com.norsabex.pricena.listeners;

public interface CategoryClickListener {

    void onPositionChanged(int position);

}
