/*
 * Banner slider item whose private ImagePath is read by getImageUrl, which appends it to the image
 * host's default banners folder.
 */
package com.norsabex.pricena.api.entities;

import com.norsabex.pricena.PricenaApplication;

import java.io.Serializable;

public class ImageSlider implements Serializable {

    private String ImagePath;
    public SearchParams params;
    public String URL;

    public String getImageUrl() {
        return PricenaApplication.getImageHomeUrl() + "/images/default/banners/" + ImagePath;
    }


}
