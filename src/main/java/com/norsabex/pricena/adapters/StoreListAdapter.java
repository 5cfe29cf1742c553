/*
 * Lists stores with a logo, name, review count and a star rating from 0 to 5 in half steps.
 * Tapping a row opens StoreReviewActivity_ for that store. Items come either from a list given to
 * the constructor, where null becomes an empty list, or from LocalDataStore through the
 * no-argument constructor. onBindViewHolder turns ReviewScore into a half-step value and chooses
 * each star image from it.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {
    /**
     * Both constructors set this list, and neither ever leaves it null.
     */
    private final List<StoreItem> items;

    public StoreListAdapter(List<StoreItem> items) {
        // A non-null list is used as is, not copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // The logo path and the fallback image path are both appended to this base URL.
        String imgUrl = PricenaApplication.getImgHomeUrl();

        StoreItem storeItem = items.get(position);

        double scoreDbl = storeItem.ReviewScore;
        // For example, StoreLogo "a.png" gives base + "/images/stores/a.png". A null or empty
        // StoreLogo gives base + "/images/no_image.jpg".
        String imageUrl = !TextUtils.isEmpty(storeItem.StoreLogo) ? imgUrl + "/images/stores/" + storeItem.StoreLogo : imgUrl + "/images/no_image.jpg";
        holder.storeNameView.setText(storeItem.Name);

        // Shows the count in parentheses, for example "(12)". starLayout visibility is set again
        // at the score checks below, and the last of those writes decides whether the stars show.
        if (storeItem.NumberOfReviews > 0) {
            holder.reviewsCountView.setText(String.format(LocaleUtils.getLocale(), "%s%s%s", "(", String.valueOf(storeItem.NumberOfReviews), ")"));
            holder.starLayout.setVisibility(View.VISIBLE);
            holder.noReviewsView.setVisibility(View.GONE);
        } else {
            holder.starLayout.setVisibility(View.GONE);
            holder.noReviewsView.setVisibility(View.VISIBLE);
        }

        // This setting is also replaced by the scaledScore check further down.
        if (scoreDbl == 0)
            holder.starLayout.setVisibility(View.GONE);
        else
            holder.starLayout.setVisibility(View.VISIBLE);

        // Scores from 1 upwards are rounded to half stars; anything below 1 counts as no rating
        double scaledScore = 0.0;

        // Scores in (0, 0.5) keep the default of 0, and so do scores in [0.5, 1.0), which no range
        // covers. A negative score also stays 0.
        if (scoreDbl > 0 && scoreDbl < 0.5)
            scaledScore = 0.0;

        // The ranges are half-open, [low, high), and do not overlap, so exactly one or none of
        // them applies. For example, 3.3 falls in [3.25, 3.75) and becomes 3.5, 1.1 becomes 1.0
        // and 4.8 becomes 5.
        if (scoreDbl >= 1.0 && scoreDbl < 1.25)
            scaledScore = 1.0;
        if (scoreDbl >= 1.25 && scoreDbl < 1.75)
            scaledScore = 1.5;
        if (scoreDbl >= 1.75 && scoreDbl < 2.25)
            scaledScore = 2.0;
        if (scoreDbl >= 2.25 && scoreDbl < 2.75)
            scaledScore = 2.5;
        if (scoreDbl >= 2.75 && scoreDbl < 3.25)
            scaledScore = 3.0;
        if (scoreDbl >= 3.25 && scoreDbl < 3.75)
            scaledScore = 3.5;
        if (scoreDbl >= 3.75 && scoreDbl < 4.25)
            scaledScore = 4.0;
        if (scoreDbl >= 4.25 && scoreDbl < 4.75)
            scaledScore = 4.5;
        if (scoreDbl >= 4.75)
            scaledScore = 5;

        // This is the last visibility write, so the stars are hidden exactly when scaledScore is
        // 0, whatever the review count.
        if (scaledScore == 0)
            holder.starLayout.setVisibility(View.GONE);
        else
            holder.starLayout.setVisibility(View.VISIBLE);

        // Each exact value sets all five star images. This matters because recycled holders keep
        // the images from their earlier binding.
        if (scaledScore == 0) {
            holder.star1.setImageResource(R.drawable.star_empty);
            holder.star2.setImageResource(R.drawable.star_empty);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        // A whole-number score n fills the first n stars and leaves the rest empty.
        if (scaledScore == 1) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_empty);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 2) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 3) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 4) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_full);
        }

        // A half value fills the stars below it and shows a half star next, for example 3.5 gives
        // three full stars, one half star and one empty star. There is no 0.5 branch because
        // scaledScore never takes that value.
        if (scaledScore == 1.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_half_full);
            holder.star3.setImageResource(R.drawable.star_empty);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 2.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_half_full);
            holder.star4.setImageResource(R.drawable.star_empty);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 3.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_half_full);
            holder.star5.setImageResource(R.drawable.star_empty);
        }
        if (scaledScore == 4.5) {
            holder.star1.setImageResource(R.drawable.star_full);
            holder.star2.setImageResource(R.drawable.star_full);
            holder.star3.setImageResource(R.drawable.star_full);
            holder.star4.setImageResource(R.drawable.star_full);
            holder.star5.setImageResource(R.drawable.star_half_full);
        }

        // The width is 50dp converted to pixels. With a height of 0, the resize keeps the logo's
        // aspect ratio before centerCrop.
        int width = (int) LocaleUtils.dpToPx(context, 50.0F);

        RequestCreator request = Picasso.with(context)
                .load(imageUrl);

        request.resize(width, 0);
        request.centerCrop();
        request.into(holder.logoView);

        // Opens the store's review screen through StoreReviewActivity_'s intent builder, passing
        // StoreID and an active flag taken from IsActive.
        holder.itemView.setOnClickListener(view -> {
            StoreReviewActivity_.intent(holder.itemView.getContext()).storeId(storeItem.StoreID).active(!TextUtils.equals(storeItem.IsActive,"1")).start();
        });
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_stores, parent, false));
    }

    /**
     * Fills the list from LocalDataStore.getStoreItems(false). If that returns null, the adapter
     * is empty.
     */
    public StoreListAdapter() {
        StoreItem[] list = LocalDataStore.getStoreItems(false);

        items = new ArrayList<>();
        if (list != null) {
            items.addAll(Arrays.asList(list));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views. It also resizes the logo width once, when the holder is created.
     */
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoView;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final com.norsabex.pricena.views.FontTextView reviewsCountView;
        final com.norsabex.pricena.views.FontTextView storeNameView;
        final com.norsabex.pricena.views.FontTextView noReviewsView;
        final LinearLayout starLayout;

        public StoreViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.logo);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
            star4 = itemView.findViewById(R.id.star4);
            star5 = itemView.findViewById(R.id.star5);
            reviewsCountView = itemView.findViewById(R.id.reviewsCount);
            storeNameView = itemView.findViewById(R.id.storeName);
            noReviewsView = itemView.findViewById(R.id.noReviews);
            starLayout = itemView.findViewById(R.id.starLayout);
            // Logo width is a quarter of the screen width
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            // For example, a screen width of 1080 gives 1080 / 2 * 0.5 = 270. The width is changed
            // on the existing layout params object.
            layoutParams.width = (int) ((ScreenUtils.getScreenWidth(itemView.getContext()) / 2) * 0.5);
        }
    }
}
