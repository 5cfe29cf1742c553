/*
 * One model variation attribute: its name and its value in two language forms.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ModelVariation implements Serializable {

    public String name;
    public String value;
    public String value_en;
}
