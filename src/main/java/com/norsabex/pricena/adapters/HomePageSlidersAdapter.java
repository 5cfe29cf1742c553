/*
 * Pages through a list of image URLs in a ViewPager, inflating one slider view per page and
 * loading its image with Picasso. A tap on an image tells the hosting MainActivity which page
 * index was selected. Each page's root view serves as its own key object, which isViewFromObject
 * and destroyItem depend on.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class HomePageSlidersAdapter extends PagerAdapter {

    private final List<String> urls;

    public HomePageSlidersAdapter(List<String> urls){
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        this.urls= urls == null ? new ArrayList<String>() : urls;
    }


    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view=((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_home_page_slider_image, container, false);
        Context ctx=container.getContext();

        final String url = urls.get(position);
        //get all controls
        final ImageView imageView=view.findViewById(R.id.image);

        // The host context must be a MainActivity, or the cast throws on the first tap.
        imageView.setOnClickListener(view1 -> ((MainActivity)ctx).onSliderSelected(position));

        Picasso.with(ctx)
                .load(url)
                .error(R.drawable.no_image)
                .into(imageView);

        // The page must be added to the container before being returned; the returned view then
        // acts as the page key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view from instantiateItem, so this cast needs that layout's root
        // to be an AppCompatImageView.
        container.removeView((AppCompatImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view==object;
    }

}
