/*
 * Listener receiving the selected InternationalStore together with its position.
 */
package com.norsabex.pricena.callbacks;

import com.norsabex.pricena.api.entities.InternationalStore;

public interface InternationalOfferSelectedCallback {
    void onInternationalOfferSelected(InternationalStore store, int position);
}
