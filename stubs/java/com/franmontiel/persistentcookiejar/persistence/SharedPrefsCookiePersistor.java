// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor
// (com.franmontiel.persistentcookiejar.persistence), which no package registry serves. Own code
// written from this app's calls; it is not the real library.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences file where persisted cookies are kept. The app only clears it.
 */
public class SharedPrefsCookiePersistor {

    private static final String PREFS_NAME = "persistent_cookies";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Removes every persisted cookie. */
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }
}
