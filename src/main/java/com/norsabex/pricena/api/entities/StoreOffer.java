/*
 * One store offer, with its name, text, logo and type, tied to a store by StoreID.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class StoreOffer implements Serializable {

    public String Name;

    public String OfferText;

    public String OfferID;

    public String Logo;

    public String OfferType;

    public String StoreID;
}
