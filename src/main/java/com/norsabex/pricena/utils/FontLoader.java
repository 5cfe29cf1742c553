/*
 * Caches Typefaces built from asset files in a static map keyed by asset name, so each font file
 * is read from assets once per process and later loads return the same object.
 */
package com.norsabex.pricena.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

class FontLoader {

    private static final Map<String, Typeface> map = new HashMap<String, Typeface>();

    public static Typeface load(Context context, String FontName) {
        Typeface tf = map.get(FontName);
        if (tf == null) {
            tf = read(context, FontName);
            map.put(FontName, tf);
        }
        return tf;
    }

    private static Typeface read(Context context, String FontName) {
        return Typeface.createFromAsset(context.getAssets(), FontName);
    }
}
