/*
 * One international store offer for a product, with price, shipping origin, warranty and delivery
 * text. Entries with a null StoreID are discarded by ApiResponseParser.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class InternationalStore implements Serializable {

    public String Notes;
    public String StoreName;
    public double price;
    public String ShipsFrom;
    public String Warranty;
    public String name;
    public String url;
    public String Storelogo;
    public String DeliveryInfo;

    public String StoreID;

    public boolean expanded;

    public int preorder;
}
