/*
 * One brand filter option: its value, a match count and an integer selection flag.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Brand implements Serializable {

    public String FilterValue;
    public long ValueCount;
    public int isSelected;
}
