package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norsabex.pricena.utils.FontManager;

/**
 * TextView in the app's font: bold text (textStyle bold) gets the bold face, all other text the
 * regular one.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Runs after the super constructor has applied the layout's textStyle, so isBold() reflects
     * it. Bold-italic gets the bold face; italic alone gets the regular one.
     */
    private void applyFont() {
        Typeface typeface = getTypeface();
        if (typeface != null && typeface.isBold()) {
            FontManager.get(getContext()).set(this, "ProximaBold.otf");
        } else {
            FontManager.get(getContext()).set(this, FontManager.Font_Proxima_Regular);
        }
    }

    /**
     * Replaces the left drawable, keeping the other three. Vector drawables load on every API
     * level.
     */
    public void setDrawableLeftCompat(int drawableRes) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), drawableRes);
        // getCompoundDrawables() is ordered left, top, right, bottom, and slot 0 is replaced here.
        Drawable[] drawables = getCompoundDrawables();
        // The new drawable gets its intrinsic bounds, and the others are passed back as they are.
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Replaces the right drawable, keeping the other three.
     */
    public void setDrawableRightCompat(int drawableRes) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), drawableRes);
        Drawable[] drawables = getCompoundDrawables();
        // Slot 2 is the right drawable.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }
}
