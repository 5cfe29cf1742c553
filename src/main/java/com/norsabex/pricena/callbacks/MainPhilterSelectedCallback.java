package com.norsabex.pricena.callbacks;

/**
 * Reports the position of the selected main filter in its list.
 */
public interface MainPhilterSelectedCallback {
    void onMainFilterSelected(int position);
}
