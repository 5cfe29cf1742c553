/*
 * Builds a context whose resources resolve against a chosen locale. It sets that locale on the
 * context's configuration and creates a configuration context from it.
 */
package com.norsabex.pricena.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {
    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * From Android N onward it also installs a one-entry LocaleList as the process-wide default,
     * so the change reaches code that reads the default locale list, not only this context's
     * resources.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Context result;

        Configuration configuration = context.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            result = context.createConfigurationContext(configuration);

        } else {
            configuration.setLocale(newLocale);
            result = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(result);
    }
}
