/*
 * Listener receiving the name and value of a chosen product option.
 */
package com.norsabex.pricena.callbacks;

public interface ProductOptionSelectedCallback {
    void onProductOptionSelected(String optionName, String optionValue);
}
