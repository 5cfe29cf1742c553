/*
 * Store summary that orders itself by name through compareTo.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class StoreItem implements Serializable, Comparable<StoreItem> {

    public String StoreID;

    public String Name;

    public String Name2;

    public String StoreLogo;

    public String URL;

    public float ReviewScore;

    public String DeliveryInfo;

    public String IsActive;

    public String ShippingCost;

    public String PaymentMethods;

    public int NumberOfReviews;

    /**
     * A null Name on either side is overwritten in place with an empty string, so it sorts first.
     * The comparison is case-sensitive, so "Zed" comes before "apple".
     */
    @Override
    public int compareTo(StoreItem o) {

        if(Name == null){
            Name = "";
        }

        if(o.Name == null){
            o.Name = "";
        }
        return Name.compareTo(o.Name);
    }
}
