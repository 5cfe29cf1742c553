/*
 * EditText that applies the app's Proxima typeface through FontManager, once at construction. The
 * typeface from the layout's textStyle is read after the super constructor has set it. Bold gets
 * the bold face; null or any other style gets regular.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.norsabex.pricena.utils.FontManager;

/**
 * EditText in the app's font: bold text (textStyle bold) gets the bold face, all other text the
 * regular one.
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
        applyFont();
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = getTypeface();
        // Only the bold flag is checked; a typeface set later through setTypeface bypasses this
        // choice.
        if (typeface != null && typeface.isBold()) {
            FontManager.get(getContext()).set(this, "ProximaBold.otf");
        } else {
            FontManager.get(getContext()).set(this, FontManager.Font_Proxima_Regular);
        }
    }
}
