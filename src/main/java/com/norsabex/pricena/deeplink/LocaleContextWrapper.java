/*
 * Builds a context whose resources use a chosen locale: it sets the locale on the current
 * configuration, creates a configuration context from it and wraps that in a plain ContextWrapper.
 */
package com.norsabex.pricena.deeplink;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    @TargetApi(Build.VERSION_CODES.N)
    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Configuration configuration = context.getResources().getConfiguration();
        Context baseContext1;
        // From Android N the locale is also made a single-entry LocaleList, which becomes both the
        // process default list and the configuration's locale list. Earlier versions set only the
        // single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            baseContext1 = context.createConfigurationContext(configuration);


        } else {
            configuration.setLocale(newLocale);

            baseContext1 = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(baseContext1);
    }

    protected LocaleContextWrapper() {
        super(null);
    }
}
