/*
 * Holds a single translated product description text.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ProductTranslation implements Serializable {

    public String description;
}
