/*
 * A named filter property with its id and list of PropertyValue choices.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterProperty implements Serializable {

    public int id;
    public String name;

    public ArrayList<PropertyValue> values;
}
