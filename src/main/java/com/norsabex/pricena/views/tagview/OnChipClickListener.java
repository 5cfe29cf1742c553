/*
 * Called by ChipView with the Tag of each clicked chip.
 */
package com.norsabex.pricena.views.tagview;

public interface OnChipClickListener {

    void onChipClick(Tag tag);
}
