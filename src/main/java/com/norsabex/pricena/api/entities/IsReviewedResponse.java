/*
 * Holds the review flag, where zero means the product has not been reviewed.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class IsReviewedResponse implements Serializable {

    public int reviewed;
}
