/*
 * Callback passing a thumbnail URL string together with an adapter position.
 */
package com.norsabex.pricena.listeners;

public interface ImageClickListener {

    void onNamedIndexSelected(String thumbnailUrl, int adapterPosition);
}
