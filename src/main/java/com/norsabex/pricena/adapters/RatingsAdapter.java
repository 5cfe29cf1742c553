/*
 * Lists a product's ratings. When the product has an overall rating score, position 0 is a summary
 * header and each later position is one source's rating detail, shifted back by one; otherwise
 * every position is a detail. getItemViewType picks header or detail, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it, turning numeric scores into five star images
 * and loading each source's logo with Picasso. Detail rows use this adapter as their click
 * listener and store their detail index in the view tag, so onClick can open that source's URL
 * inside the app through the hosting BaseActivity.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.entities.ProductHeader;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.api.entities.RatingDetail;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RatingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The product is read on every bind for its details and header values, and a detail's empty
     * total is written back into it.
     */
    ProductResponse product;

    public RatingsAdapter(ProductResponse product) {
        this.product = product;
    }

    @Override
    public int getItemCount() {
        // There is one row per rating detail, plus one for the header when a score exists; for
        // example, three details with a score give four rows.
        return product.ratingsDetails.size() + (product.hasRatingScore() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 for the header or 1 for a detail, so these two cases
        // cover every row it produces.
        switch (viewType) {
            case 0:
                return new RatingHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_header, parent, false));
            case 1:
                return new RatingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag already holds the detail index with the header offset removed, so it indexes
        // ratingsDetails directly; the view's context is cast to BaseActivity to open the URL.
        int index = (int) v.getTag();
        RatingDetail ratingsDetail = product.ratingsDetails.get(index);
        ((BaseActivity) v.getContext()).openUrlInternal(Uri.parse(ratingsDetail.url));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row's context is used to convert the logo size to pixels, to start the Picasso
        // request and to read the header's string resources.
        Context context = holder.itemView.getContext();

        if (holder instanceof RatingViewHolder) {
            // With a header at position 0, details start at position 1, so position 2 maps to
            // detail 1.
            int index = product.hasRatingScore() ? position - 1 : position;
            RatingDetail rd = product.ratingsDetails.get(index);

            RatingViewHolder ratingViewHolder = ((RatingViewHolder) holder);
            ratingViewHolder.itemView.setOnClickListener(this);
            // Stores the same shifted index for onClick; it is reset on every bind because holders
            // are recycled.
            ratingViewHolder.itemView.setTag(product.hasRatingScore() ? position - 1 : position);
            ratingViewHolder.storeName.setText(rd.srcname);
            ratingViewHolder.title.setText(rd.title);

            ratingViewHolder.description.setText(rd.excerpt);
            // An empty excerpt hides the description view entirely, so the row closes up around it
            // instead of leaving a blank line.
            ratingViewHolder.description.setVisibility(TextUtils.isEmpty(rd.excerpt) ? View.GONE : View.VISIBLE);

            ratingViewHolder.rate.setText(rd.score);

            // An empty total is replaced with "0" in the detail object itself so the parse below
            // succeeds, and the change stays for later binds.
            if (TextUtils.isEmpty(rd.total)) {
                rd.total = "0";
            }

            int total = Integer.parseInt(rd.total);
            // Only totals above one get a count line, using the right-to-left format when the app
            // runs right-to-left; for example, a total of 7 gives "(7 ratings)". Totals of 0 or 1
            // clear the text.
            if (total > 1) {
                String totalRatings = SystemHelpers.isRTL() ? String.format(SystemHelpers.getCurrentAppLocale(), "%d تقييم", total) : String.format(SystemHelpers.getCurrentAppLocale(), "%d ratings", total);
                ratingViewHolder.reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "(%s)", totalRatings));
            } else {
                ratingViewHolder.reviewsCount.setText("");
            }

            // An empty score counts as 0, and only an exact 0 hides the star row; a score such as
            // 0.6 keeps the row visible with five empty stars.
            double rate = TextUtils.isEmpty(rd.score) ? 0 : Double.parseDouble(rd.score);

            if (rate == 0) {
                ratingViewHolder.starsLayout.setVisibility(View.GONE);
            } else {
                ratingViewHolder.starsLayout.setVisibility(View.VISIBLE);
            }

            int sign = Double.compare(rate, 0);

            // Round the score to the nearest half star; anything below one star shows no stars
            double roundedRate;
            if (rate >= 1 && rate < 1.25) {
                roundedRate = 1;
            } else {
                roundedRate = 0;
            }

            // Each band spans a quarter point on both sides of its value: 3.3 falls between 3.25
            // and 3.75 and becomes 3.5, 3.8 becomes 4, and every score of 4.75 or more becomes 5.
            if (rate >= 1.25 && rate < 1.75) {
                roundedRate = 1.5;
            }

            if (rate >= 1.75 && rate < 2.25) {
                roundedRate = 2;
            }

            if (rate >= 2.25 && rate < 2.75) {
                roundedRate = 2.5;
            }

            if (rate >= 2.75 && rate < 3.25) {
                roundedRate = 3;
            }

            if (rate >= 3.25 && rate < 3.75) {
                roundedRate = 3.5;
            }

            if (rate >= 3.75 && rate < 4.25) {
                roundedRate = 4;
            }

            if (rate >= 4.25 && rate < 4.75) {
                roundedRate = 4.5;
            }

            if (rate >= 4.75) {
                roundedRate = 5;
            }

            // Each rounded value sets all five star images, so a recycled row never keeps stars
            // from an earlier score, and these blocks cover all ten values the bands above can
            // produce.
            if (roundedRate == 0) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star2.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star3.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 1) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star3.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 2) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 3) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 4) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_full);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 5) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_full);
                ratingViewHolder.star5.setImageResource(R.drawable.star_full);
            }

            // A half value fills the stars below it and puts a half star in the next slot, so 1.5
            // gives one full star followed by one half star.
            if (roundedRate == 1.5) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_half_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 2.5) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_half_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_empty);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 3.5) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_half_full);
                ratingViewHolder.star5.setImageResource(R.drawable.star_empty);
            }

            if (roundedRate == 4.5) {
                ratingViewHolder.star1.setImageResource(R.drawable.star_full);
                ratingViewHolder.star2.setImageResource(R.drawable.star_full);
                ratingViewHolder.star3.setImageResource(R.drawable.star_full);
                ratingViewHolder.star4.setImageResource(R.drawable.star_full);
                ratingViewHolder.star5.setImageResource(R.drawable.star_half_full);
            }

            // The logo URL is the image host base plus /images/reviews/ and the source's logo
            // file, or a fixed no-image path when the source gives no logo.
            String imgUrl = PricenaApplication.getImageHomeUrl();

            if (!TextUtils.isEmpty(rd.srclogo)) {
                imgUrl += "/images/reviews/" + rd.srclogo;
            } else {
                imgUrl += "/images/no_image.jpg";
            }

            // Picasso resizes the logo to 50dp wide with a height of 0, which keeps its aspect
            // ratio, and onlyScaleDown leaves smaller images at their own size; the placeholder
            // shows until loading finishes.
            int sizeInPx = (int) SystemHelpers.convertDpToPx(context, 50);
            RequestCreator requestCreator = Picasso.with(context).load(imgUrl);
            requestCreator.placeholder(R.drawable.no_image);
            requestCreator.resize(sizeInPx, 0);
            requestCreator.onlyScaleDown();
            requestCreator.into(ratingViewHolder.logo);
        }

        if (holder instanceof RatingHeaderViewHolder) {
            // The header parses the product's overall score string directly, and a score of
            // exactly 0 hides its star row.
            double rate = Double.parseDouble(product.productHeader.RatingsScore);
	        
	        if (rate == 0) {
		        ((RatingHeaderViewHolder) holder).starsLayout.setVisibility(View.GONE);
	        } else {
		        ((RatingHeaderViewHolder) holder).starsLayout.setVisibility(View.VISIBLE);
	        }
	        
	        // These blocks are not exclusive, and later matches overwrite earlier ones. For
	        // example, 1.2 sets one full star, and no later block matches it.
	        if (rate >= 1 && rate < 1.5) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            // Whole-star bands run from an integer up to the next half point, so 2.3 shows two
            // full stars.
            if (rate >= 2 && rate < 2.5) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 3 && rate < 3.5) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 4 && rate < 4.5) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            // Only an exact 5 fills all five stars; scores from 4.5 up to 5 are handled by the
            // half-star block below.
            if (rate == 5) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_full);
            }

            // This repeats the 1.5-to-2 pattern for the same 1.5-to-2 range, so scores from 1.5
            // up to 2 end as one full star and one half star.
            if (rate >= 1.5 && rate < 2) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_half_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 1.5 && rate < 2) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_half_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            // Half-star bands run from a half point up to the next integer, so 2.7 shows two full
            // stars and a half third star.
            if (rate >= 2.5 && rate < 3) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_half_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 3.5 && rate < 4.0) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_half_full);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            // Scores from 4.5 up to but not including 5 show four full stars and a half fifth
            // star.
            if (rate >= 4.5 && rate < 5.0) {
                ((RatingHeaderViewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((RatingHeaderViewHolder) holder).star5.setImageResource(R.drawable.star_half_full);
            }

            // Singular or plural wording is chosen from the counts: more than one rating picks
            // ratings_from, and more than one detail picks websites.
            String within = context.getString(Integer.parseInt(product.productHeader.NumberOfRatings) > 1 ? R.string.ratings_from : R.string.rating_from);
            String website = context.getString(product.ratingsDetails.size() > 1 ? R.string.websites : R.string.website);
            ProductHeader ph = product.productHeader;
            // Builds the summary from the rating count, its wording, the number of sources and the
            // source wording; for example, NumberOfRatings "12" with three details gives 12, the
            // ratings_from text, 3, then the websites text.
            String description = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s %d %s", ph.NumberOfRatings, within, product.ratingsDetails.size(), website);

            RatingHeaderViewHolder ratingHeaderViewHolder = ((RatingHeaderViewHolder) holder);
            ratingHeaderViewHolder.scoreDescription.setText(description);

	        // This compares the raw string, so only the exact text "0.00" hides the ratings view;
	        // a score written as "0" hides the star row above but leaves this view shown.
	        if (TextUtils.equals(ph.RatingsScore, "0.00")) {
                ratingHeaderViewHolder.ratingsView.setVisibility(View.GONE);
            } else {
                ratingHeaderViewHolder.ratingsView.setVisibility(View.VISIBLE);
            }
			
            ratingHeaderViewHolder.score.setText(ph.RatingsScore);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Position 0 is the header only when the product has a score; every other position, and
        // position 0 without a score, is a detail row.
        return position == 0 && product.hasRatingScore() ? 0 : 1;
    }

    /**
     * Holds the summary header's views: the numeric score, its description line, five star images,
     * the star row, and the ratings block that is hidden for a "0.00" score.
     */
    static class RatingHeaderViewHolder extends RecyclerView.ViewHolder {
        final FontTextView score;
        final FontTextView scoreDescription;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final ViewGroup starsLayout;
        final ViewGroup ratingsView;

        public RatingHeaderViewHolder(View itemView) {
            super(itemView);
            score = itemView.findViewById(R.id.score);
            scoreDescription = itemView.findViewById(R.id.scoreDescription);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
            star4 = itemView.findViewById(R.id.star4);
            star5 = itemView.findViewById(R.id.star5);
            starsLayout = itemView.findViewById(R.id.starsLayout);
            ratingsView = itemView.findViewById(R.id.ratingsView);
        }
    }

    /**
     * Holds one source's rating views: logo, name, score text, review count, title, excerpt, and
     * five star images inside a row that is hidden for a zero score.
     */
    static class RatingViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final FontTextView storeName;
        final FontTextView rate;
        final FontTextView reviewsCount;
        final FontTextView title;
        final FontTextView description;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final ViewGroup starsLayout;

        public RatingViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            storeName = itemView.findViewById(R.id.storeName);
            rate = itemView.findViewById(R.id.rate);
            reviewsCount = itemView.findViewById(R.id.reviewsCount);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
            star4 = itemView.findViewById(R.id.star4);
            star5 = itemView.findViewById(R.id.star5);
            starsLayout = itemView.findViewById(R.id.starsLayout);
        }
    }
}
