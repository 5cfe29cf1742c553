/*
 * Callback passing a name, email, phone, int price, variation id and URL together.
 */
package com.norsabex.pricena.listeners;

public interface UsedOfferClickListener {

    void onDetailsSubmitted(String name, String email, String phone, int price, int variationId, String url);

}
