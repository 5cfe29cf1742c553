/*
 * Listener receiving product ID, name, image, prices and currency for more options.
 */
package com.norsabex.pricena.callbacks;

public interface ProductMoreOptionsSelectedCallback {
    void onProductMoreOptionsSelected(String id, String name, String imageUrl, int price, int minprice, String currency);
}
