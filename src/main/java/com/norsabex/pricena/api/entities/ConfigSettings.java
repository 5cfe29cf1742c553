/*
 * Per-country settings from the API. Country, city and currency names come in English and _ar
 * Arabic forms, alongside ESServer index and auth strings and the image host URL. The barcode
 * toggle is held as a string.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ConfigSettings implements Serializable {

    public String country;
    public String city;
    public String currency;
    public String default_city;
    public String country_ar;
    public String city_ar;
    public String currency_ar;
    public String ESServer_Index;
    public String ESServer_AUTH;
    public String imgHomeUrl;
    public String countryCode;
    public String disqusShortName;
    public String default_city_ar;
    public String enable_barcode;
}
