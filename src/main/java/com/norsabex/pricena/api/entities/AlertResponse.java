/*
 * Gson target for the alert API; the is-prefixed values arrive as numbers or a string, not as
 * booleans.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class AlertResponse implements Serializable {

    public int isFavoriteProduct;
    public int isAlertProduct;
    public long isAlertPrice;
    public String isAlertGUID;
}
