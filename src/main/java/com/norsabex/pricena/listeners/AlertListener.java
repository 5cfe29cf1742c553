/*
 * Callback carrying a name, a long value and two strings together.
 */
package com.norsabex.pricena.listeners;

public interface AlertListener {
    void onTimedValueSet(String name, long value1, String text2, String value2);
}
