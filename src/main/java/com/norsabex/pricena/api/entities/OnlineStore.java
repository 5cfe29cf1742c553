/*
 * One online store offer for a product, with prices, shipping, reviews and promotion text, mostly
 * kept as strings. getImagePath resolves the logo to a full URL. getShippingString turns the
 * shipping cost into display text.
 */
package com.norsabex.pricena.api.entities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norsabex.pricena.R;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.io.Serializable;

public class OnlineStore implements Serializable {

    public String StoreName;
    public String Storelogo;
    public String slug;
    public String price;
    public String ShipsFrom;
    public String ProductID;
    public String PromotionText;
    public String OfferText;
    public String isactive;
    public String TotalPrice;
    public String NumberOfReviews;
    public String PaymentMethods;
    public String Warranty;
    public String Notes;
    public String ReviewScore;
    public String DeliveryInfo;
    public String Availability;
    public String DeliveryCharge;
    @SerializedName("CPCCharge_Featured")
    public String CPCChargeFeatured; //Featured CPC charge
    public String Featured;
    public String OfferPrice;
    public String ShippingCost;
    public String storeid;
    public String ProductStoreName;
    /**
     * Gson matches names exactly, so JSON "Storeid" fills this field, while lowercase "storeid"
     * fills the field above.
     */
    @SerializedName("Storeid")
    public String storeIdSuggested;// set for suggested offers
    @SerializedName("Price")
    public String suggestedOfferPrice;// set for suggested offers
    public boolean expanded;
    public int options;

    public int highlight;//whether highlight this store

    public String getImagePath() {
        if (Storelogo != null && (Storelogo.contains("http://") || Storelogo.contains("https://"))) {
            return Storelogo;
        }
        return PricenaApplication.getImageHomeUrl() + "/images/stores/" + Storelogo;
    }
    public String getShippingString(Context context){
        // ShippingCost is used when it is non-empty; otherwise DeliveryCharge is used.
        String price = TextUtils.isEmpty(ShippingCost) ? DeliveryCharge : ShippingCost;
        if(TextUtils.isEmpty(price)
                || TextUtils.equals(price, "0")
                || TextUtils.equals(price, "0.0")
                || TextUtils.equals(price, "0.00")){
            return context.getString(R.string.free_shipping);
        }
        // Removes a trailing ".00", so "15.00" becomes "15" and is then shown as "+15" followed by
        // the shipping string.
        if(price.endsWith(".00")){
            price = price.replace(".00", "");
        }
        // Numbers such as "12.5" get the "+amount shipping" format, while text such as a delivery
        // note is returned as it is.
        if(TextUtils.isDigitsOnly(price.replace(".", ""))){
            return String.format(SystemHelpers.getCurrentAppLocale(),"+%s %s",price, context.getString(R.string.shipping));
        }
        return price;
    }
}
