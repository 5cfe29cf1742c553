package com.norsabex.pricena.helpers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Holds the locale chosen for the app. While it is null, both updateConfig methods leave
 * configurations untouched.
 */
public class LocaleUtils {

    private static Locale currentLocale;

    /**
     * @param locale the locale to be used
     */
    public static void setLocale(Locale locale) {
        // A null locale is stored too, but the previous JVM default locale stays in place.
        currentLocale = locale;
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }

    /**
     * @param context the activity where the locale should be attached to
     */
    public static void updateConfig(ContextThemeWrapper context) {
        // applyOverrideConfiguration must run before the activity first uses its resources, e.g.
        // from attachBaseContext, or Android throws IllegalStateException.
        if (currentLocale != null) {
            Configuration config = new Configuration();
            config.setLocale(currentLocale);
            context.applyOverrideConfiguration(config);
        }
    }

    /**
     * @param application   the application
     * @param configuration the applications configuration
     */
    public static void updateConfig(Application application, Configuration configuration) {
        if (currentLocale != null) {
            // Copied so that only the locale changes and the passed configuration is left as it
            // is.
            Configuration conf = new Configuration(configuration);
            conf.locale = currentLocale;
            Resources res = application.getBaseContext().getResources();
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * @return the used locale or <tt>null</tt>
     */
    public static Locale getLocale() {
        return currentLocale;
    }
}
