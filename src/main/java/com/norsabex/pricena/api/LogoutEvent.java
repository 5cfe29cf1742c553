package com.norsabex.pricena.api;

/**
 * Posted on the EventBus when the server rejects the session (401) and the stored user is cleared.
 */
public class LogoutEvent {
}
