/*
 * One filter option, with its value, id, count and a selection flag held as an int.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Store implements Serializable {

    public long ValueCount;

    public String FilterValue;

    public String FilterValueID;

    public int isSelected;
}
