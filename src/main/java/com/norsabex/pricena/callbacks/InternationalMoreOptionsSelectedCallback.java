/*
 * Listener receiving a list of international stores together with the current position within that
 * list.
 */
package com.norsabex.pricena.callbacks;

import com.norsabex.pricena.api.entities.InternationalStore;

import java.util.ArrayList;

public interface InternationalMoreOptionsSelectedCallback {
    void onInternationalMoreOptionsSelected(ArrayList<InternationalStore> list, int currentPosition);
}
