/*
 * Callback passing one submitted text string to its implementer on each submit.
 */
package com.norsabex.pricena.listeners;

public interface SearchHistoryListener {
    void onTextSubmitted(String text);
}
