/*
 * Feeds a RecyclerView with one row per store, showing its logo, name, review count and a
 * five-star rating rounded to the nearest half star. The rows come either from a list the caller
 * passes in or from the stores that PreferencesManager returns. onCreateViewHolder inflates a row
 * and lets StoresItem look up its views and size the logo once. onBindViewHolder then fills those
 * views on each bind and makes the row open the store's review screen when tapped.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllStoresAdapter extends RecyclerView.Adapter<AllStoresAdapter.StoresItem> {

    /**
     * Every row is read from this list by position. The first constructor keeps the caller's list
     * itself rather than a copy.
     */
    private final List<StoreItem> items;

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
     */
    public AllStoresAdapter(List<StoreItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        this.items = items;
    }

    /**
     * Builds the list from the array that PreferencesManager.getStores(false) returns. A null
     * array leaves the adapter empty.
     */
    public AllStoresAdapter() {
        StoreItem[] storeItems = PreferencesManager.getStores(false);
        items = new ArrayList<>();
        if (storeItems != null) {
            items.addAll(Arrays.asList(storeItems));
        }
    }

    @Override
    public StoresItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_stores, parent, false);

        return new StoresItem(view);
    }

    /**
     * Holders are recycled, so every view that changes between stores gets a value on each bind.
     */
    @Override
    public void onBindViewHolder(final StoresItem holder, int position) {
        final Context context = holder.itemView.getContext();
        String imageHomeUrl = PricenaApplication.getImageHomeUrl();

        final StoreItem item = items.get(position);

        double rate = item.ReviewScore;

        String storeUrl = "";
        // An empty or null logo name falls back to the shared placeholder image under the same
        // image host.
        if (!TextUtils.isEmpty(item.StoreLogo)) {
            storeUrl = imageHomeUrl + "/images/stores/" + item.StoreLogo;
        } else {
            storeUrl = imageHomeUrl + "/images/no_image.jpg";
        }

        String fullURL = storeUrl;
        holder.storeName.setText(item.Name);

        // Only a positive count is written, wrapped in parentheses, so 12 shows as "(12)". With no
        // reviews, the "no reviews" label shows instead.
        if (item.NumberOfReviews > 0) {
            holder.reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s%s%s", "(", String.valueOf(item.NumberOfReviews), ")"));
            holder.starLayout.setVisibility(View.VISIBLE);
            holder.noReviews.setVisibility(View.GONE);
        } else {

            holder.starLayout.setVisibility(View.GONE);
            holder.noReviews.setVisibility(View.VISIBLE);
        }

        double reviewScoreDouble = rate;

        if (rate != 0) {
            holder.starLayout.setVisibility(View.VISIBLE);
        } else {
            holder.starLayout.setVisibility(View.GONE);
        }

        // Rounds the score to the nearest half star, with ties going up. For example, 3.3 falls in
        // [3.25, 3.75) and gives 3.5, 2.2 gives 2, and 4.8 gives 5. Any score below 1, including 0
        // and negative values, leaves this at 0.0. The literals compared here and below are exact
        // in binary floating point, so the == tests that follow are reliable.
        double halfStars1 = 0.0;
        if (reviewScoreDouble >= 1 && reviewScoreDouble < 1.25)
            halfStars1 = 1;
        if (reviewScoreDouble >= 1.25 && reviewScoreDouble < 1.75)
            halfStars1 = 1.5;
        if (reviewScoreDouble >= 1.75 && reviewScoreDouble < 2.25)
            halfStars1 = 2;
        if (reviewScoreDouble >= 2.25 && reviewScoreDouble < 2.75)
            halfStars1 = 2.5;
        if (reviewScoreDouble >= 2.75 && reviewScoreDouble < 3.25)
            halfStars1 = 3;
        if (reviewScoreDouble >= 3.25 && reviewScoreDouble < 3.75)
            halfStars1 = 3.5;
        if (reviewScoreDouble >= 3.75 && reviewScoreDouble < 4.25)
            halfStars1 = 4;
        if (reviewScoreDouble >= 4.25 && reviewScoreDouble < 4.75)
            halfStars1 = 4.5;
        if (reviewScoreDouble >= 4.75)
            halfStars1 = 5;


        // This is the last assignment to the star row's visibility in this method, so it decides
        // what is shown. A store with reviews but a score of 0.8 rounds to 0.0 and has its stars
        // hidden.
        if (halfStars1 == 0.0) {
            holder.starLayout.setVisibility(View.GONE);

        } else {
            holder.starLayout.setVisibility(View.VISIBLE);
        }

        // Each case sets all five star images, so a recycled row never keeps stars from the store
        // it showed before. Whole values fill that many stars, and the .5 values add one half star
        // after the full ones.
        if (halfStars1 == 0.0) {
            holder.star1.setImageResource(R.drawable.star_empty);
            holder.star2.setImageResource(R.drawable.star_empty);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 1) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_empty);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 2) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 3) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 4) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_full);
        }

        if (halfStars1 == 1.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_half_full);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 2.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_half_full);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 3.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_half_full);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (halfStars1 == 4.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_half_full);
        }

        // The logo is decoded at most 50dp wide. A target height of 0 keeps the aspect ratio, and
        // onlyScaleDown leaves images that are already narrower at their own size.
        int imageWidth = (int) SystemHelpers.convertDpToPx(context, 50);

        Picasso.with(context)
                .load(fullURL)
                .resize(imageWidth, 0)
                .onlyScaleDown()
                .into(holder.logo);

        // Opens the review screen for this store. TextUtils.equals treats null safely, so any
        // IsActive value other than "1", null included, sets seeAllHidden to true.
        holder.itemView.setOnClickListener(v -> StoreReviewActivity_.intent(holder.itemView.getContext()).storeId(item.StoreID)
                .seeAllHidden(!TextUtils.equals("1", item.IsActive)).start());
    }

    /**
     * Counts the backing list as it is now, so changes made to the caller's list show after the
     * adapter is notified.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so that binds do no further
     * lookups.
     */
    static class StoresItem extends RecyclerView.ViewHolder {

        final ImageView logo;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;

        final FontTextView reviewsCount;
        final FontTextView storeName;
        final FontTextView noReviews;

        final LinearLayout starLayout;

        public StoresItem(View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.logo);

            star1 = (ImageView) itemView.findViewById(R.id.star1);
            star2 = (ImageView) itemView.findViewById(R.id.star2);
            star3 = (ImageView) itemView.findViewById(R.id.star3);
            star4 = (ImageView) itemView.findViewById(R.id.star4);
            star5 = (ImageView) itemView.findViewById(R.id.star5);


            reviewsCount = (FontTextView) itemView.findViewById(R.id.reviewsCount);
            storeName = (FontTextView) itemView.findViewById(R.id.storeName);
            noReviews = (FontTextView) itemView.findViewById(R.id.noReviews);
            starLayout = (LinearLayout) itemView.findViewById(R.id.starLayout);

            ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();

            // Makes the logo's laid-out width a quarter of the screen width, for example 1080 px
            // becomes 1080 / 2 * 0.50 = 270 px. The params object returned by the logo is changed
            // directly, before the row is laid out.
            double logoWidth = (ScreenHelpers.getScreenWidth(itemView.getContext()) / 2) * 0.50;
            layoutParams.width = (int) logoWidth;
        }
    }
}
