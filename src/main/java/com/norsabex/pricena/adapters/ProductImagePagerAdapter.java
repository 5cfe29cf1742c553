/*
 * Supplies one page per image URL to a ViewPager, loading each image with Picasso into an inflated
 * page view. Taps are forwarded to the hosting context when it implements ImageClickListener. The
 * returned page view also serves as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norsabex.pricena.R;
import com.norsabex.pricena.listeners.ImageClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

class ProductImagePagerAdapter extends PagerAdapter {

    private final List<String> imageUrls;

    public ProductImagePagerAdapter(List<String> imgUrls) {
        // A null list is treated as empty, giving a count of 0.
        imageUrls = imgUrls == null ? new ArrayList<>() : imgUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ((LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_product_image, container, false);
        final Context context = container.getContext();
        String imgUrl = imageUrls.get(position);
        ImageView imageView = view.findViewById(R.id.image);
        int padding = (int) LocaleUtils.dpToPx(imageView.getContext(), 8);
        imageView.setPadding(padding, 0, padding, 0);
        // Taps are forwarded with the URL and position only when the container's context
        // implements ImageClickListener; otherwise they do nothing.
        imageView.setOnClickListener(v -> {
            if (context instanceof ImageClickListener) {
                ((ImageClickListener) context).onImageClick(imageUrls.get(position), position);
            }
        });
        RequestCreator requestCreator = Picasso.with(context).load(imgUrl);
        // The placeholder stays on screen until the download finishes.
        requestCreator.placeholder(R.drawable.no_image);
        requestCreator.into(imageView);
        container.addView(view);
        return view;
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
