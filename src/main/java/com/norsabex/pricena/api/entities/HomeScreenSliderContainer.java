/*
 * Holds the data for one home screen slider: images, coupons, store items and a product group,
 * with a title and flags for see-all and fashion display.
 */
package com.norsabex.pricena.api.entities;

import java.util.ArrayList;

public class HomeScreenSliderContainer {

    public ArrayList<ImageSlider> imageSliders;
    public ArrayList<StoreOffer> coupons;
    public StoreItem[] storeItems;
    public ProductGroup productGroup;
    public String title;
    public boolean showSeeAll;
    public boolean isShopFashionSlider;
}
