/*
 * Gson target for a barcode lookup: two product lists plus a list of product groups stored under
 * sliders.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class BarcodeProductsResponse implements Serializable {
    public ArrayList<Product> products;
    public ArrayList<Product> interProducts;
    public ArrayList<ProductGroup> sliders;
}
