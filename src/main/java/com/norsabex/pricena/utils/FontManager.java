/*
 * Applies asset fonts to TextViews and Paints by file name, taking each Typeface from the shared
 * FontLoader cache. get returns a new instance bound to the given context, which is used only to
 * reach the assets when a font is first loaded.
 */
package com.norsabex.pricena.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {

    // Font ProximaRegular
    public static final String Font_Proxima_Regular = "ProximaRegular.otf";

    private final Context context;

    private FontManager(Context context) {
        this.context = context;
    }

    public static FontManager get(Context context) {
        return new FontManager(context);
    }

    public void set(TextView textView, String FontName) {
        Typeface tf = FontLoader.load(context, FontName);
        textView.setTypeface(tf == null ? FontLoader.load(context, FontName) : tf);
    }

    public void set(Paint paint, String FontName) {
        Typeface tf = FontLoader.load(context, FontName);
        paint.setTypeface(tf == null ? FontLoader.load(context, FontName) : tf);
    }

    /**
     * The style is passed to setTypeface along with the font, so Android applies bold or italic on
     * top of the loaded face.
     */
    public void set(TextView textView, String FontName, int style) {
        Typeface tf = FontLoader.load(context, FontName);
        textView.setTypeface(tf == null ? FontLoader.load(context, FontName) : tf, style);
    }
}
