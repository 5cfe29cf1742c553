/*
 * Starts the real application under Robolectric and checks two things: how the API base URL is
 * built from the stored country, the language and an optional override host, and how the app
 * locale is chosen on a first run compared with a later one. The client is rebuilt only when
 * initApi is called, so each preference change is followed by an initApi call before the URL is
 * read.
 */
package com.norsabex.pricena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PricenaApplicationTest {

    @Test
    public void startsAndBuildsTheApiForTheStoredCountryAndLanguage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PricenaApplication_);
        assertEquals("en", PricenaApplication.getPreferences().appLocale().get());
        assertEquals("https://api-ae.shop.example/en/", PricenaApplication.getRetrofit().baseUrl().toString());

        // Storing the country alone leaves the old client in place; initApi rebuilds it, here with
        // an explicit language.
        PricenaApplication.getPreferences().countryCode().put("sa");
        PricenaApplication.getInstance().initApi("ar");
        assertEquals("https://api-sa.shop.example/ar/", PricenaApplication.getRetrofit().baseUrl().toString());

        // With an override host, country and language become path segments under it (sa/en,
        // matching the stored locale), and the search host is built on the same base.
        PricenaApplication.getPreferences().apiBaseUrl().put("http://127.0.0.1:8080/");
        PricenaApplication.getInstance().initApi();
        assertEquals("http://127.0.0.1:8080/sa/en/", PricenaApplication.getRetrofit().baseUrl().toString());
        assertEquals("http://127.0.0.1:8080/search/", PricenaApplication.getSearchHost());
    }

    @Test
    @Config(qualifiers = "ar")
    public void firstRunTakesArabicFromTheDeviceAndKeepsAStoredChoice() {
        assertEquals("ar", PricenaApplication.getPreferences().appLocale().get());

        // The ar qualifier makes the device Arabic, and that seeds the preference; running
        // onCreate again keeps the stored en instead of reading the device a second time.
        PricenaApplication.getPreferences().appLocale().put("en");
        PricenaApplication.getInstance().onCreate();
        assertEquals("en", PricenaApplication.getPreferences().appLocale().get());
    }
}
