/*
 * Listener receiving URL, store, country, currency, title and index for an international offer.
 */
package com.norsabex.pricena.callbacks;

public interface SingleInternationalOfferSelectedCallback {
    void onInternationalOfferSelected(String offerUrl, String storeName, int storeId, int index, String countryName, String currency, String title);
}
