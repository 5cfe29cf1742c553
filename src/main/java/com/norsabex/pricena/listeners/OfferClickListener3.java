/*
 * Two callbacks with identical parameter lists, for update and for save, so implementers receive
 * the same alert fields in either case.
 */
package com.norsabex.pricena.listeners;

public interface OfferClickListener3 {

    void onUpdateRequested(String alertPosition, String name, int months, int days,
        String hitId, String condition, String lowestPrice, String deleteAlert);


    void onSaveRequested(String alertPosition, String name, int months, int days,
                         String hitId, String condition, String lowestPrice, String deleteAlert);

}
