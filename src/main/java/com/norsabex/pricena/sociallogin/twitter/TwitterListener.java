/*
 * Callback contract through which Twitter sign-in reports either the user's details and OAuth
 * credentials or an error message.
 */
package com.norsabex.pricena.sociallogin.twitter;

public interface TwitterListener {

    void onTwitterSignIn(String email, String name, long id,
                         String oauthToken, String oauthSecret);

    void onTwitterError(String message);
}
