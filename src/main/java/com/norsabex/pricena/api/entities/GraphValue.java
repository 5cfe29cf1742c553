/*
 * One price history point: minimum and average price as strings, with their date.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class GraphValue implements Serializable {

    public String MinPrice;
    public String AvgPrice;
    public String price_date;
}
