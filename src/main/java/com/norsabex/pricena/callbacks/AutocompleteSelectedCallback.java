/*
 * Listener receiving the HitEntity chosen from autocomplete suggestions.
 */
package com.norsabex.pricena.callbacks;

import com.norsabex.pricena.api.entities.HitEntity;

public interface AutocompleteSelectedCallback {
    void onAutocompleteSelected(HitEntity item);
}
