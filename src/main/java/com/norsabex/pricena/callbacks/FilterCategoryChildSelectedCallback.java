/*
 * Listener receiving the position of a selected child filter category.
 */
package com.norsabex.pricena.callbacks;

public interface FilterCategoryChildSelectedCallback {
    void onFilterCategoryChildSelected(int position);
}
