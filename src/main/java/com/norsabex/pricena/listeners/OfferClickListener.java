/*
 * Callback delivering a chosen store with an int price column and condition.
 */
package com.norsabex.pricena.listeners;

import com.norsabex.pricena.api.entities.InternationalStore;

public interface OfferClickListener {

    void onStoreChosen(InternationalStore store, int priceCol, String condition);

}
