/*
 * Listener receiving the search term of a chosen history entry.
 */
package com.norsabex.pricena.callbacks;

public interface SearchHistorySelectedCallback {
    void onHistoryItemSelected(String term);
}
