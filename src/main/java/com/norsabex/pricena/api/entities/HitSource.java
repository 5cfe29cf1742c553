/*
 * Data of one autocomplete match: keyword, name, slug and logo, plus brand, category and model
 * text.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class HitSource implements Serializable {

    public String keyword;
    public String logo;
    public String brandcat;
    public String cat;
    public String name;
    public String brandmodel;
    public String slug;
    public String brand;
}
