/*
 * Category filter node with a match count, integer selection flag and nested child categories.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterCategory implements Serializable {

    public int id;
    public String name;
    public long ValueCount;
    public int isSelected;

    public ArrayList<FilterCategory> children;
}
