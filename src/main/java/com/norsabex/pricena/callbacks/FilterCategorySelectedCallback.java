/*
 * Listener for selecting a filter category and applying a parent category, both by position.
 */
package com.norsabex.pricena.callbacks;

public interface FilterCategorySelectedCallback {
    void onFilterCategorySelected(int position);

    void applyParentCategory(int position);
}
