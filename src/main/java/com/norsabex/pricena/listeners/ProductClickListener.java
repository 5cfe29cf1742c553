/*
 * Callback passing submitted form fields, with price and timer as ints and the rest as strings.
 */
package com.norsabex.pricena.listeners;

public interface ProductClickListener {

    void onFormSubmitted(String hitId, String name, int lowestPrice, int timerValue, String email,
                         String condition, String alertPosition);

}
