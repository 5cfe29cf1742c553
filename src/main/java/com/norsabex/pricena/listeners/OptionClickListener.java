/*
 * Callback delivering a title, a value and an int widget identifier together.
 */
package com.norsabex.pricena.listeners;

public interface OptionClickListener {
    void onItemChosen(String title, String value, int widget);
}
