/*
 * Ad banner slider item that takes its image from img, not from the base class's ImagePath. The
 * URL is built under the image host's default banners folder.
 */
package com.norsabex.pricena.api.entities;

import com.norsabex.pricena.PricenaApplication;

import java.io.Serializable;

public class AdSlider extends ImageSlider implements Serializable {

    public String id;
    public String url;
    public String img;
    public String clickImg;
    public String imprImg;

    @Override
    public String getImageUrl() {
        return PricenaApplication.getImageHomeUrl() + "/images/default/banners/" + img;
    }
}
