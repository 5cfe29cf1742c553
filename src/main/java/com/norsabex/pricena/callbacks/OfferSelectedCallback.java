/*
 * Listener receiving store, offer URL, price, position and title for a chosen offer.
 */
package com.norsabex.pricena.callbacks;

public interface OfferSelectedCallback {
    void onOfferSelected(String store, String offerUrl, int price, int position, String title);
}
