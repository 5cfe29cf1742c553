/*
 * Listener receiving offer URL, store name and ID, index, currency and title.
 */
package com.norsabex.pricena.callbacks;

public interface SingleOfferSelectedCallback {
    void onOfferSelected(String offerUrl, String store, int storeId, int index, String currency, String title);
}
