/*
 * Response body that groups the main image slider list with a single ad slider.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SlidersResponse implements Serializable {
    public ArrayList<ImageSlider> main;
    public AdSlider ads;
}
