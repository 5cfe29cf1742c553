/*
 * No-argument callback that asks its implementer to run a retry.
 */
package com.norsabex.pricena.listeners;

public interface FilterRefreshListener {

    void onRetry();

}
