/*
 * Declares no members, so implementing it adds no required methods.
 */
package com.norsabex.pricena.prefs;

public interface SettingsContract {
}
