/*
 * A country entry with its code and English and Arabic names.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Country implements Serializable {

    public String country;
    public String countryCode;
    public String country_ar;
}
