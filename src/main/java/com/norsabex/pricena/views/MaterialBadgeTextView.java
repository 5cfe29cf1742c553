/*
 * Badge view for counts. init gives it centered white text and, unless the layout already set a
 * background, a red rounded rectangle with 10dp corners and 5dp side padding. setBadgeCount turns
 * a count into its label and visibility.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Count badge: white text on a red pill. Counts above 99 read "99+".
 */
public class MaterialBadgeTextView extends FontTextView {

    public MaterialBadgeTextView(Context context) {
        super(context);
        init();
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // A background from the layout is kept.
        if (getBackground() == null) {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(radius);
            setBackground(background);
            // The padding is half the corner radius; for example, at density 2 the radius is 20px,
            // giving 10px on each side and none vertically.
            int padding = (int) (radius / 2);
            setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * With goneWhenZero, a count of zero or less hides the badge.
     */
    public void setBadgeCount(int count, boolean goneWhenZero) {
        if (count > 99) {
            setText("99+");
        } else if (count > 0) {
            setText(String.valueOf(count));
        } else {
            // Negative counts also read "0".
            setText("0");
        }
        // For example, (0, false) shows "0", (0, true) hides the badge, and (150, true) shows
        // "99+".
        setVisibility(goneWhenZero && count <= 0 ? GONE : VISIBLE);
    }
}
