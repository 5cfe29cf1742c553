/*
 * Pages through product images by URL, inflating one item view per page, loading the image with
 * Picasso and reporting taps to the hosting Context when it implements PagerImageSelectedCallback.
 * Each page's view is also its key, so isViewFromObject compares by identity and destroyItem
 * removes that same view from the container.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.callbacks.PagerImageSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ProductImagesAdapter extends PagerAdapter {

    private final List<String> urls;


    public ProductImagesAdapter(List<String> urls) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View itemView = mLayoutInflater.inflate(R.layout.item_product_image, container, false);
        final Context imageContext = container.getContext();
        final String imageUrl = urls.get(position);
        final ImageView imageView = (ImageView)itemView.findViewById(R.id.image);
        // 8dp is converted to pixels for the screen density and applied to the left and right
        // sides only.
        final int imagePadding = (int)SystemHelpers.convertDpToPx(imageView.getContext(), 8);
        imageView.setPadding(imagePadding, 0, imagePadding, 0);
        imageView.setOnClickListener(v -> {
            // The tap reports the URL and page index captured when the page was created.
            if(imageContext instanceof PagerImageSelectedCallback) {
                ((PagerImageSelectedCallback)imageContext).onPagerImageSelected(urls.get(position), position);
            }
        });
        // If the load fails, the no_image drawable is shown instead.
        Picasso.with(imageContext)
                .load(imageUrl)
                    .error(R.drawable.no_image)
                .into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
                // The cast requires the root view of item_product_image to be a FrameLayout.
                container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
