/*
 * Shows one full-screen page per image in the list. Each page is inflated from a layout and added
 * to the container, and its image is loaded asynchronously by Picasso from the application's image
 * base URL plus the entry's file name. destroyItem removes the page, and isViewFromObject compares
 * by identity because the inflated view itself is returned as the page key.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v4.view.PagerAdapter;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FullScreenImagePagerAdapter extends PagerAdapter {

    private final List<Image> images;

    public FullScreenImagePagerAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater mLayoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = mLayoutInflater.inflate(R.layout.item_image_pager_fullscreen, container, false);

        Context context = container.getContext();

        ImageView imageView = (ImageView) itemView.findViewById(R.id.fullScreenImage);

        String imgUrl = PricenaApplication.getImageHomeUrl() + "/" + images.get(position).Image;

        RequestCreator creator = Picasso.with(context).load(imgUrl);
        // RGB_565 uses two bytes per pixel with no alpha, lowering memory for large images.
        creator.config(Bitmap.Config.RGB_565);
        // Target width is the screen width minus 20dp in pixels; a height of 0 lets Picasso keep
        // the aspect ratio.
        creator.resize((int) (ScreenHelpers.getScreenWidth(context) - SystemHelpers.convertDpToPx(context, 20.0F)), 0);

        creator.placeholder(R.drawable.no_image);
        creator.into(imageView);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the layout's root view to be a LinearLayout; any other root type throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
