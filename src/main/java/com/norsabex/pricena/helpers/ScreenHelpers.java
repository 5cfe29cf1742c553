/*
 * Reads width and height from the context's resource DisplayMetrics, so the values follow that
 * context's current configuration.
 */
package com.norsabex.pricena.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for the current orientation.
 */
public class ScreenHelpers {

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
