/*
 * Keeps a process-wide map from asset file name to Typeface, creating each typeface from the app's
 * assets on first request and returning the stored instance afterwards.
 */
package com.norsabex.pricena.deeplink;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

class FontCache {

    /**
     * Keys are the exact asset paths passed in, such as "ProximaRegular.otf".
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, String fontname) {
        Typeface typeface = typefaces.get(fontname);
        if (typeface == null) {
            typeface = loadTypeface(context, fontname);
            typefaces.put(fontname, typeface);
        }
        return typeface;
    }

    private static Typeface loadTypeface(Context context, String fontname) {
        return Typeface.createFromAsset(context.getAssets(), fontname);
    }
}
