/*
 * Listener receiving an image URL and its position in a pager.
 */
package com.norsabex.pricena.callbacks;

public interface PagerImageSelectedCallback {
    void onPagerImageSelected(String url, int position);
}
