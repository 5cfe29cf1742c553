/*
 * Callback passing one int position to its implementer when a count is chosen.
 */
package com.norsabex.pricena.listeners;

public interface FavoriteListener {
    void onCountSelected(int pos);
}
