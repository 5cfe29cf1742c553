/*
 * Offer filter option: its value, count and an integer selection flag.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class HasOffer implements Serializable {

    public String FilterValue;
    public String ValueCount;
    public int isSelected;
}
