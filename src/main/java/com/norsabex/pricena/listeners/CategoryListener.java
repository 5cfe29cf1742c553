/*
 * Two callbacks, each passing one int index, for selection and for removal.
 */
package com.norsabex.pricena.listeners;

public interface CategoryListener {

    void onPageSelected(int index);
    void onPageRemoved(int currentItem);

}
