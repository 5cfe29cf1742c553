/*
 * Store details response that pairs the store profile with its list of reviews.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreInfoResponse implements Serializable {
    public StoreInfo store_info;
    public ArrayList<ReviewsInfo> store_reviews;
}
