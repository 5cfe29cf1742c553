/*
 * Listener receiving the Category object that was selected.
 */
package com.norsabex.pricena.callbacks;

import com.norsabex.pricena.api.entities.Category;

public interface CategorySelectedCallback {
    void onCategorySelected(Category category);
}
