/*
 * OkHttp calls authenticate when a response asks for credentials. The authenticator either gives
 * up by returning null or replays the request with the stored token as a query parameter. On a 401
 * with retryCount at zero, it clears the stored user name, cookies and notification email, posts a
 * LogoutEvent and stops. On a 401 with any other count, it first fetches a new token synchronously
 * and stores it. The request is replayed only while retryCount is below 2.
 */
package com.norsabex.pricena.api;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.norsabex.pricena.api.entities.TokenResponseEntity;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.helpers.EncryptionHelpers;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import retrofit2.Call;

public class TokenAuthenticator implements Authenticator {

    /**
     * Read on each challenge: it decides between logout and token refresh, and whether the request
     * may be replayed.
     */
    private int retryCount;

    /**
     * Stores a random UUID the first time it runs, so every later call returns the same device id.
     */
    private String getOrCreateUuid() {
        if (PricenaApplication.getPreferences().udid().get().isEmpty()) {
            PricenaApplication.getPreferences().udid().put(String.valueOf(UUID.randomUUID()));
        }
        return PricenaApplication.getPreferences().udid().get();
    }

    private String buildTokenPayload() {
        // The payload joins the device id, the current Unix time in seconds and a fixed string
        // with '|' separators.
        return getOrCreateUuid() + "|" + System.currentTimeMillis() / 1000 + "|" + "TOKEN_SECRET_PLACEHOLDER";
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        if (response.code() == 401) {
            if (retryCount == 0) {
                PricenaApplication.getPreferences().userName().put("");
                PricenaApplication.getPreferences().sessionCookie().put("");
                PricenaApplication.getPreferences().idCookie().put("");
                PricenaApplication.getPreferences().cfduidCookie().put("");
                PricenaApplication.getPreferences().notificationEmail().put("");
                new SharedPrefsCookiePersistor(PricenaApplication.getInstance()).clear();
                EventBus.getDefault().post(new LogoutEvent());
                return null;
            } else {
                String tokenPayload = buildTokenPayload();
                // execute blocks the OkHttp thread handling the failed response until the token
                // request returns.
                Call<String> call = PricenaApplication.getApi().getToken(EncryptionHelpers.generateEncodedString(tokenPayload));
                retrofit2.Response<String> tokenResponse = call.execute();
                Gson gson = new Gson();
                String token = tokenResponse.body();
                TokenResponseEntity tokenResponseEntity = gson.fromJson(token, TokenResponseEntity.class);
                // The stored token changes only when the body parses and holds a token, so a
                // failed refresh keeps the old value.
                if (tokenResponseEntity != null && tokenResponseEntity.token != null)
                    PricenaApplication.getPreferences().token().put(tokenResponseEntity.token);
            }
        }
        if (retryCount < 2) {
            // setEncodedQueryParameter replaces any existing token parameter instead of adding a
            // second one.
            HttpUrl newUrl = response.request().url().newBuilder().setEncodedQueryParameter("token", PricenaApplication.getToken()).build();
            return response.request().newBuilder().url(newUrl).build();
        }
        retryCount = 0;
        return null;
    }
}
