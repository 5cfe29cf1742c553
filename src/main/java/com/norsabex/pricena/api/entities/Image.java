/*
 * A single image path; the empty constructor is kept alongside the one that takes a path.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Image implements Serializable {

    public String Image;

    public Image() {}

    public Image(String Image) {
        this.Image = Image;
    }
}
