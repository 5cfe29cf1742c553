/*
 * Lays out a product detail screen as a vertical list: an unavailable notice, an offers header
 * with the product name, an image pager with page dots and a star rating, then the similar-product
 * groups. The first group appears at position 2 as a titled horizontal product list, and each
 * later group appears as a single tappable row that launches a search. The view holder classes
 * come from ProductDetailsAdapter. The image pager uses ProductImagePagerAdapter, and
 * updateIndicator rebuilds the page dots on every page change.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.SearchLauncher;
import com.norsabex.pricena.views.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position only; the list is kept exactly as passed in.
     */
    private final List<ProductGroup> groups;
    /**
     * Must be non-null with a header and an image list, since binding the offers header reads them
     * without checks.
     */
    private final ProductResponse productResponse;

    public ProductDetailAdapter(ProductResponse productResponse, List<ProductGroup> mGroups) {
        this.productResponse = productResponse;
        groups = mGroups;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one per group: the first group fills position 2 and each further
        // group gets its own row after it. With 3 groups this gives 5 rows.
        return groups.size() > 0 ? 2 + groups.size() : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new UnavailableViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_not_available, parent, false));
        }
        if (viewType == 1) {
            viewHolder = new ProductDetailsAdapter.OffersHeaderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_header, parent, false), null);
        }
        if (viewType == 2) {
            viewHolder = new ProductDetailsAdapter.SimilarProductsTitleHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_products_header, parent, false));
        }
        if (viewType == 3) {
            viewHolder = new ProductDetailsAdapter.SimilarProductHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_product_group, parent, false));
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 map to their own types and every later position maps to type 3, so
        // position 4 becomes 3.
        return position > 2 ? 3 : position;
    }

    static class UnavailableViewHolder extends RecyclerView.ViewHolder {

        public UnavailableViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Context context = viewHolder.itemView.getContext();
        PricenaApplication.getImgHomeUrl();
        PricenaApplication.getCurrency();
        if (viewHolder instanceof ProductDetailsAdapter.SimilarProductsTitleHolder) {
            // The title row always shows the first group; it exists only when groups is non-empty,
            // which getItemCount ensures.
            ProductGroup group = groups.get(0);
            ProductDetailsAdapter.SimilarProductsTitleHolder headerViewHolder = (ProductDetailsAdapter.SimilarProductsTitleHolder) viewHolder;
            headerViewHolder.title.setText(group.title);
            headerViewHolder.moreButton.setVisibility(group.params == null ? View.GONE : View.VISIBLE);
            // The more button is hidden when params is null, so this listener can only fire with
            // non-null params.
            headerViewHolder.moreButton.setOnClickListener((v) -> SearchLauncher.launch(context, group.params));
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(viewHolder.itemView.getContext(), RecyclerView.HORIZONTAL, false);
            headerViewHolder.list.setLayoutManager(horizontalLayoutManager);
            headerViewHolder.list.setAdapter(new ProductAdapter(group.products, false));
        }
        if (viewHolder instanceof ProductDetailsAdapter.SimilarProductHolder) {
            // Position 2 is taken by groups.get(0), so rows from 3 onward show groups 1 and later;
            // with 3 groups, position 4 binds groups.get(2).
            ProductGroup group = groups.get(position - 2);
            ProductDetailsAdapter.SimilarProductHolder productHolder = (ProductDetailsAdapter.SimilarProductHolder) viewHolder;
            productHolder.groupName.setText(group.title);
            productHolder.root.setOnClickListener((v) -> {
                // Groups that carry search params launch a parameter search; the others launch a
                // search by the group itself.
                if (group.params != null) {
                    SearchLauncher.launch(context, group.params, group.title);
                } else {
                    SearchLauncher.launchById(context, group, group.title);
                }
            });
        }
        if (viewHolder instanceof ProductDetailsAdapter.OffersHeaderHolder) {
            final ProductDetailsAdapter.OffersHeaderHolder offersHeaderHolder = (ProductDetailsAdapter.OffersHeaderHolder) viewHolder;
            offersHeaderHolder.productName.setText(productResponse.productHeader.ProductName);
            // With no images, or with one image whose value equals the fixed string compared here,
            // the header's height is set to 0 so it takes no space.
            if (productResponse.images.size() == 0 || (productResponse.images.size() == 1 && productResponse.images.get(0).Image.equals("http://shop.example"))) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                offersHeaderHolder.rootView.setLayoutParams(layoutParams);
            } else {
                List<String> imageUrlList = new ArrayList<>();
                for (Image image : productResponse.images) {
                    // Each image path is prefixed with the image host from PricenaApplication and
                    // a slash.
                    String imageUrl = PricenaApplication.getImgHomeUrl() + "/" + image.Image;
                    imageUrlList.add(imageUrl);
                }
                ProductImagePagerAdapter pagerAdapter = new ProductImagePagerAdapter(imageUrlList);
                offersHeaderHolder.imagesPager.setAdapter(pagerAdapter);
                offersHeaderHolder.imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // In right-to-left layouts the page index is mirrored for the dots: with 4
                        // images, page 0 lights dot 3.
                        updateIndicator(offersHeaderHolder.dotsLayout, viewHolder.itemView.getContext(), LocaleUtils.isRtl() ? pagerAdapter.getCount() - 1 - i : i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // The starting dot follows the same mirroring, so a right-to-left pager starts its
                // indicator on the last dot.
                int initPosition = LocaleUtils.isRtl() ? pagerAdapter.getCount() - 1 : 0;


                updateIndicator(offersHeaderHolder.dotsLayout, viewHolder.itemView.getContext(), initPosition);

                offersHeaderHolder.arrow.setVisibility(View.GONE);
                // Rating handling sits inside the images branch, so a header collapsed for lack of
                // images never shows stars.
                if (productResponse.hasRatingScore()) {
                    offersHeaderHolder.starsLayout.setVisibility(View.VISIBLE);
                    // Double.parseDouble throws on a non-numeric score; a score of exactly zero
                    // hides the stars entirely.
                    double scoreD = Double.parseDouble(productResponse.productHeader.RatingsScore);
                    if (scoreD == 0) {
                        offersHeaderHolder.starsLayout.setVisibility(View.GONE);
                    } else {
                        offersHeaderHolder.starsLayout.setVisibility(View.VISIBLE);
                    }
                    // Rounds the raw score to the nearest half star, with each band reaching a
                    // quarter point either side: 3.3 falls in [3.25, 3.75) and becomes 3.5, and
                    // 2.2 becomes 2. A non-zero score below 1 stays 0 and shows five empty stars.
                    double score = 0;
                    if (scoreD >= 1 && scoreD < 1.25)
                        score = 1;
                    if (scoreD >= 1.25 && scoreD < 1.75)
                        score = 1.5;
                    if (scoreD >= 1.75 && scoreD < 2.25)
                        score = 2;
                    if (scoreD >= 2.25 && scoreD < 2.75)
                        score = 2.5;
                    if (scoreD >= 2.75 && scoreD < 3.25)
                        score = 3;
                    if (scoreD >= 3.25 && scoreD < 3.75)
                        score = 3.5;
                    if (scoreD >= 3.75 && scoreD < 4.25)
                        score = 4;
                    if (scoreD >= 4.25 && scoreD < 4.75)
                        score = 4.5;
                    if (scoreD >= 4.75)
                        score = 5;

                    // Each branch sets all five stars, so a recycled holder never keeps stars from
                    // an earlier score.
                    if (score == 0) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 1) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 2) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 3) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 4) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 5) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_full);
                    }
                    // Half scores draw full stars up to the whole part and a half star in the next
                    // slot; for example, 3.5 gives three full, one half and one empty.
                    if (score == 1.5) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_half_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 2.5) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_half_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_empty);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 3.5) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_half_full);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_empty);
                    }
                    if (score == 4.5) {
                        offersHeaderHolder.firstStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.secondStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.thirdStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fourthStar.setImageResource(R.drawable.star_full);
                        offersHeaderHolder.fifthStar.setImageResource(R.drawable.star_half_full);
                    }

                    // The score text is shown as received, not the rounded value.
                    offersHeaderHolder.rating.setText(productResponse.productHeader.RatingsScore);
                    // Integer.parseInt throws if the count is not a whole number.
                    int numberOfRatings = Integer.parseInt(productResponse.productHeader.NumberOfRatings);
                    // A count of 0 or 1 leaves the text blank; larger counts are shown in
                    // parentheses with a word chosen by layout direction.
                    if (numberOfRatings > 1) {
                        final String numberOfRatingsText = LocaleUtils.isRtl()
                                ? String.format(LocaleUtils.getLocale(), "%d تقييم", numberOfRatings)
                                : String.format(LocaleUtils.getLocale(), "%d ratings", numberOfRatings);
                        offersHeaderHolder.reviewsCount.setText(String.format(LocaleUtils.getLocale(), "(%s)", numberOfRatingsText));
                    } else {
                        offersHeaderHolder.reviewsCount.setText("");
                    }
                }
            }
        }
    }

    private void updateIndicator(LinearLayout dotsLayout, Context context, int index) {
        // Cleared first so that repeated calls never stack extra dots.
        dotsLayout.removeAllViews();

        // A single image gets no dots, since there is nothing to page between.
        if (productResponse.images.size() > 1) {
            DotsIndicator.show(context, dotsLayout, index, productResponse.images.size());
        }
    }

}
