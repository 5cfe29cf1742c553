/*
 * Listener receiving URL, numeric ID, category name and default image of a product.
 */
package com.norsabex.pricena.callbacks;

public interface ProductSelectedCallback {
    void onProductSelected(String url, long id, String categoryName, String defaultImage);
}
