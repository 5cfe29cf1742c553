/*
 * Callback delivering one selected HitEntity object to its implementer on selection.
 */
package com.norsabex.pricena.listeners;

import com.norsabex.pricena.api.entities.HitEntity;

public interface ProductListener {
    void onHitSelected(HitEntity hitEntity);

}
