/*
 * Fills a LinearLayout with count dot images and gives the selected image to the one at position.
 * A position outside 0..count-1 leaves every dot unselected. Views are added to whatever the
 * layout already holds.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.helpers.SystemHelpers;

public class DotsScrollBar {

    public static void createDotScrollBar(Context context, LinearLayout dotsLayout, int position, int count) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) SystemHelpers.convertDpToPx(context, 4.0F);
        // One params object is shared by every dot, giving each a 4dp left margin and no other
        // spacing.
        params.setMargins(margin, 0, 0, 0);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setLayoutParams(params);
            if (position == i) {
                dot.setImageResource(R.drawable.dot_selected);
            } else {
                dot.setImageResource(R.drawable.dot_not_selected);
            }
            dotsLayout.addView(dot);
        }
        dotsLayout.invalidate();
    }
}
