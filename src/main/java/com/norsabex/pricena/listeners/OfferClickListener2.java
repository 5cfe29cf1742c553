/*
 * Callback passing a facet id, active index and names, plus int minimum and maximum prices.
 */
package com.norsabex.pricena.listeners;

public interface OfferClickListener2 {

    void onFilterApplied(String idFacet, String activeIndex, int save_min_price, int save_max_price, String activeName, String activeIndexName);

}
