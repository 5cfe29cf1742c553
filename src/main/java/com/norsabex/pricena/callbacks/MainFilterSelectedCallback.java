/*
 * Listener receiving the position of the selected main filter.
 */
package com.norsabex.pricena.callbacks;

public interface MainFilterSelectedCallback {
    void onMainFilterSelected(int position);
}
