/*
 * Callback delivering one chosen Category object to its implementer when selected.
 */
package com.norsabex.pricena.listeners;

import com.norsabex.pricena.api.entities.Category;

public interface CategorySelectListener {

    void onCategorySelected(Category category);

}
