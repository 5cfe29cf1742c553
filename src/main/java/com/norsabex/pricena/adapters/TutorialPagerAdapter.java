/*
 * Supplies a fixed five-page image tutorial to a ViewPager. Each page inflates
 * item_image_tutorial, shows the tut_ drawable for its position and is added to the container. The
 * inflated view itself is the page key, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;

import com.norsabex.pricena.R;

public class TutorialPagerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Must match the cases in instantiateItem; a position past 4 would still inflate a page
        // but leave its image unset.
        return 5;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater)container.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly below, because PagerAdapter
        // expects the adapter to attach the page itself.
        View view = inflater.inflate(R.layout.item_image_tutorial, container, false);
        Context context = container.getContext();

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        switch (position) {
            case 0:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tut_1));
                break;

            case 1:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tut_2));
                break;

            case 2:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tut_3));
                break;

            case 3:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tut_4));
                break;

            case 4:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tut_5));
                break;
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to RelativeLayout, so the tutorial layout's root must be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
