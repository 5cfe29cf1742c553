/*
 * Button that applies the app's Proxima typeface through FontManager. applyFont runs after the
 * super constructor, so the typeface from the layout's textStyle is already set. Bold picks the
 * bold face; a null or non-bold typeface, italic included, gets the regular one.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.norsabex.pricena.utils.FontManager;

/**
 * Button in the app's font: bold text (textStyle bold) gets the bold face, all other text the
 * regular one.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
        applyFont();
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = getTypeface();
        // Only the bold flag is checked, so bold-italic also gets the plain bold face.
        if (typeface != null && typeface.isBold()) {
            FontManager.get(getContext()).set(this, "ProximaBold.otf");
        } else {
            FontManager.get(getContext()).set(this, FontManager.Font_Proxima_Regular);
        }
    }
}
