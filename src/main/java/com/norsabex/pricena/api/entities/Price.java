/*
 * A price filter option: value id, count and the selected value, all as strings.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Price implements Serializable {

    public String FilterValueID;
    public String ValueCount;
    public String selectedValue;
}
