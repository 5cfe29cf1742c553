package com.norsabex.pricena.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small list store over the default SharedPreferences. A list is kept under its key as one string,
 * its items joined by a separator that the stored strings do not contain.
 */
public class TinyDB {

    /**
     * Items must not contain this string, or a later read splits them into extra items.
     */
    private static final String SEPARATOR = "‚‗‚";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives an empty list when nothing is stored under the key, or when an empty list was stored.
     */
    public ArrayList<String> getListString(String key) {
        String joined = preferences.getString(key, "");
        // An empty stored string reads as an empty list, so a stored list holding one empty string
        // also comes back empty.
        if (TextUtils.isEmpty(joined)) {
            return new ArrayList<>();
        }
        // Wrapped in a new ArrayList because Arrays.asList gives a fixed-size list that callers
        // could not add to.
        return new ArrayList<>(Arrays.asList(TextUtils.split(joined, SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> stringList) {
        String[] items = stringList.toArray(new String[0]);
        // apply() writes to disk in the background, but getListString sees the new value at once.
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, items)).apply();
    }
}
