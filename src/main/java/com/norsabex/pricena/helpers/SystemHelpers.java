package com.norsabex.pricena.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import com.norsabex.pricena.PricenaApplication;

import java.util.Locale;

/**
 * The app's language, layout direction and unit helpers, read from the stored appLocale.
 */
public class SystemHelpers {

    public static Locale getCurrentAppLocale() {
        // Built from the stored language code alone, e.g. "ar" gives a Locale with no country.
        return new Locale(PricenaApplication.getPreferences().appLocale().get());
    }

    /**
     * Arabic is the one right-to-left language the app offers.
     */
    public static boolean isRTL() {
        return "ar".equals(PricenaApplication.getPreferences().appLocale().get());
    }

    public static float convertDpToPx(Context context, float dp) {
        // e.g. 16 dp at density 2.0 is 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats a number and two texts in the app's locale, e.g. "%d %s %s" gives "120 AED after
     * discount".
     */
    public static String formatString(String format, int number, String first, String second) {
        // format must take an int and then two strings in that order, or String.format throws an
        // IllegalFormatException.
        return String.format(getCurrentAppLocale(), format, number, first, second);
    }

    /**
     * Opens the system screen where the user turns the app's notifications on: the app's
     * notification settings from Android 8, its app details screen before.
     */
    public static void openPushSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // EXTRA_APP_PACKAGE tells the Android 8+ screen which app's notification settings to
            // show.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" scheme URI selects this app's details screen.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
