/*
 * Persists three named cookies from responses into the app preferences, and on every request sends
 * them back packed into the value of one cookie. Responses and requests share state only through
 * those preference entries, so the cookies survive restarts. Nothing is sent until both the
 * session and id values have been stored.
 */
package com.norsabex.pricena;

import com.norsabex.pricena.properties.AppSettings_;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

class MyCookieJar implements CookieJar {

    private final AppSettings_ preferences;

    public MyCookieJar(AppSettings_ preferences) {
        this.preferences = preferences;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Only these three names are kept, and each overwrites its previously stored value; every
        // other cookie in the response is dropped.
        for (Cookie cookie : cookies) {
            if (cookie.name().equals("__cfduid")) {
                preferences.cfduidCookie().put(cookie.value());
            }
            if (cookie.name().equals("SESSION")) {
                preferences.sessionCookie().put(cookie.value());
            }
            if (cookie.name().equals("__id")) {
                preferences.idCookie().put(cookie.value());
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();

        String id = preferences.idCookie().get();
        String session = preferences.sessionCookie().get();
        String cfduid = preferences.cfduidCookie().get();

        // All stored cookies are packed into the value of a single cookie
        if (!session.isEmpty() && !id.isEmpty()) {
            // With cfduid 'c', session 's' and id 'i' the value becomes 'c; SESSION=s; __id=i;',
            // sent as __cfduid=c; SESSION=s; __id=i; so the server reads three cookies; without
            // cfduid the value starts at SESSION=.
            if (!cfduid.isEmpty()) {
                stringBuilder.append(cfduid);
                stringBuilder.append(';');
                stringBuilder.append(" SESSION=");
                stringBuilder.append(session);
                stringBuilder.append(';');
                stringBuilder.append(" __id=");
                stringBuilder.append(id);
                stringBuilder.append(';');
            } else {
                stringBuilder.append("SESSION=");
                stringBuilder.append(session);
                stringBuilder.append(';');
                stringBuilder.append(" __id=");
                stringBuilder.append(id);
                stringBuilder.append(';');
            }
        }

        if (!stringBuilder.toString().isEmpty()) {
            Cookie mcookie = new Cookie.Builder()
                    .name("__cfduid")
                    .value(stringBuilder.toString())
                    .domain("shop.example")
                    .build();
            cookies.add(mcookie);
            return cookies;
        } else {
            return new ArrayList<>();
        }
    }
}
