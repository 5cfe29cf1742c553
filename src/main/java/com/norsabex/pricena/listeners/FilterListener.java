/*
 * No-argument callback that asks its implementer to run a refresh.
 */
package com.norsabex.pricena.listeners;

public interface FilterListener {

    void onRefresh();

}
