/*
 * Sets typefaces on text views and paints by asset file name, delegating each load to the shared
 * FontCache so a font file is read once and reused. A null result from the cache triggers one more
 * lookup before the typeface is applied.
 */
package com.norsabex.pricena.deeplink;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontApplier {

    private final Context context;

    private FontApplier(Context context) {
        this.context = context;
    }

    public static FontApplier from(Context context) {
        return new FontApplier(context);
    }

    public void setFont(TextView view, String fontFileName) {
        Typeface typeface = FontCache.getTypeface(context, fontFileName);
        if (typeface == null) {
            typeface = FontCache.getTypeface(context, fontFileName);
        }
        view.setTypeface(typeface);
    }

    public void setFont(Paint view, String fontFileName) {
        Typeface typeface = FontCache.getTypeface(context, fontFileName);
        if (typeface == null) {
            typeface = FontCache.getTypeface(context, fontFileName);
        }
        view.setTypeface(typeface);
    }

    /**
     * Does the same lookup as the other overloads, then applies the given text style flags
     * together with the typeface.
     */
    public void setFont(TextView v, String typeface, int style) {
        Typeface tf = FontCache.getTypeface(context, typeface);
        if (tf == null) {
            tf = FontCache.getTypeface(context, typeface);
        }
        v.setTypeface(tf, style);
    }
}
