/*
 * Full store profile with contact, payment, delivery, warranty and return details, all kept as
 * strings, so scores and counts arrive unparsed.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class StoreInfo implements Serializable {

    /**
     * Defaults to false when the object is constructed, and it is the only field here with an
     * initial value.
     */
    public boolean showSeeAllProducts = false;

    public String Name;

    public String StoreLogo;

    public String Notes;

    public String URL;

    public String ContactAddress;

    /**
     * Kept as a string, unlike the float score in StoreItem, so callers must parse it before they
     * compare or do arithmetic.
     */
    public String ReviewScore;

    public String NumberOfReviews;

    public String PaymentMethods;

    public String Payments_URL;

    public String Warranties_Duration;

    public String Warranties_Coverage;

    public String Warranties_ReturnsPermitted;

    public String Warranties_NoStock;

    public String Warranties_WhoPaysShipping;

    public String Warranties_URL;

    public String DeliveryInfo;

    public String Delivery_URL;

    public String ShipsFrom;

    public String ShippingCost;

    public String Returns_Permitted;

    public String Returns_RefundDuration;

    public String Returns_RefundedVsCredit;

    public String Returns_OtherFees;

    public String Returns_WhoPaysShipping;

    public String Returns_URL;

    public String Warranty;

    /**
     * The Q_ fields form a second set that runs parallel to the unprefixed warranty and return
     * fields above.
     */
    public String Q_Warranties_Duration;

    public String Q_Warranties_Coverage;

    public String Q_Warranties_ReturnsPermitted;

    public String Q_Warranties_NoStock;

    public String Q_Warranties_WhoPaysShipping;

    public String Q_Returns_Permitted;

    public String Q_Returns_RefundDuration;

    public String Q_Returns_RefundedVsCredit;

    public String Q_Returns_WhoPaysShipping;

    public String CustomerSupportPhone;

    public String CustomerSupportEmail;
}
