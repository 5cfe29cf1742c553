/*
 * Shared constants: a contact email address, two byte request codes, and string keys for passing
 * email, password and profile response values in bundles.
 */
package com.norsabex.pricena;

public class Constants {

    public static final String INFO_PRICENA_COM = "info@shop.example";

    public static final byte REQUEST_CODE_GET_FILTERS = 2;
    public static final byte REQUEST_CODE_SORT = 4;

    //Bundle keys
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String PROFILE_RESPONSE = "profileResponse";
}
