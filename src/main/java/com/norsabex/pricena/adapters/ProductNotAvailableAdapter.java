/*
 * Builds the screen for a product that is not available: a fixed message row, a header with the
 * product name, image pager, page dots and star rating, then groups of similar products. Positions
 * 0 to 2 map directly to view types, and every later position is a similar-product row. The first
 * product group fills the horizontal list in the similar header, and each remaining group gets one
 * row of its own. updateIndicator keeps the dots in step with the image pager and mirrors
 * positions in right-to-left layouts, and taps on similar groups open a search through
 * ActivityHelpers.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.DotsScrollBar;

import java.util.ArrayList;
import java.util.List;

public class ProductNotAvailableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Similar-product groups: index 0 fills the similar header, and each later index fills one
     * SimilarItem row.
     */
    private final List<ProductGroup> productGroups;
    private final ProductResponse productResponse;

    public ProductNotAvailableAdapter(ProductResponse productResponse, List<ProductGroup> productGroups) {
        this.productResponse = productResponse;
        this.productGroups = productGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 to 3 come from getItemViewType; any other value returns null, but
        // getItemViewType never produces one.
        switch(viewType) {
            case 0:
                return new UnluckyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_not_available, parent, false));
            case 1:
                return new OnlineStoresAdapter.OffersHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_header, parent, false));
            case 2:
                return new OnlineStoresAdapter.SimilarHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_products_header, parent, false));
            case 3:
                return new OnlineStoresAdapter.SimilarItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_product_group, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();

        // Base URL put in front of each image name when the pager URLs are built.
        final String CDNImageURL = PricenaApplication.getImageHomeUrl();
        PricenaApplication.getCurrency();

        if(holder instanceof OnlineStoresAdapter.SimilarHeader) {
            // Position 2 exists only when productGroups is non-empty (see getItemCount), so group
            // 0 is there whenever this runs.
            final ProductGroup productGroup = productGroups.get(0);

            ((OnlineStoresAdapter.SimilarHeader) holder).title.setText(productGroup.title);
            final OnlineStoresAdapter.SimilarHeader similarHeader = (OnlineStoresAdapter.SimilarHeader)holder;

            // The more link is hidden when the group has no search params, because its click
            // passes only the params.
            similarHeader.more.setVisibility(productGroup.params == null ? View.GONE : View.VISIBLE);
            similarHeader.more.setOnClickListener(v -> {
                ActivityHelpers.startSearchActivity(context,
                        productGroup.params);
            });

            ((OnlineStoresAdapter.SimilarHeader) holder).list.setLayoutManager(
                    new LinearLayoutManager(holder.itemView.getContext(),
                            LinearLayoutManager.HORIZONTAL, false));
            ((OnlineStoresAdapter.SimilarHeader) holder).list.setAdapter(new HorizontalProductListAdapter(
                    productGroup.products));

        }

        if(holder instanceof OnlineStoresAdapter.SimilarItem) {
            // Position 3 maps to group 1, position 4 to group 2, and so on, because group 0 is
            // shown in the header at position 2.
            final ProductGroup productGroup = productGroups.get(position - 2);

            ((OnlineStoresAdapter.SimilarItem)holder).name.setText(productGroup.title);
            ((OnlineStoresAdapter.SimilarItem)holder).root.setOnClickListener(v -> {
                // A group with params searches by those params; otherwise the whole group is
                // passed along with its title.
                if(productGroup.params != null)
                {ActivityHelpers.startSearchActivity(context, productGroup.params, productGroup.title);}
                else
                {ActivityHelpers.startSearchActivity(context, productGroup, productGroup.title);}
            });
        }

        if(holder instanceof OnlineStoresAdapter.OffersHeader) {
            final OnlineStoresAdapter.OffersHeader offersHeader = (OnlineStoresAdapter.OffersHeader)holder;

            offersHeader.name.setText(productResponse.productHeader.ProductName);

            // With no images, or with exactly one image whose name equals this fixed string, the
            // header's height is set to 0 so it takes no space; the pager, dots and rating are
            // then not bound.
            if(productResponse.images.size() == 0 || (productResponse.images.size() == 1 && productResponse.images.get(0).Image.equals("http://store.example"))) {
                offersHeader.rootView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0));
            } else {
                // Full URLs are built as CDNImageURL + "/" + the image name, in the same order as
                // the response.
                List<String> images = new ArrayList<>();
                for(Image image : productResponse.images)
                    images.add(CDNImageURL + "/" + image.Image);

                ProductImagesAdapter pagerAdapter = new ProductImagesAdapter(images);
                offersHeader.imagesPager.setAdapter(pagerAdapter);
                // Moves the highlighted dot each time a new page is selected.
                offersHeader.imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // In RTL the dot index is mirrored: with 4 images, page 0 lights dot 3 and
                        // page 3 lights dot 0.
                        updateIndicator(((OnlineStoresAdapter.OffersHeader)holder).dotsLayout, holder.itemView.getContext(),
                                    SystemHelpers.isRTL() ? pagerAdapter.getCount() - 1 - position : position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // The first dot shown is index 0 in LTR and the last index in RTL, matching the
                // mirroring above.
                updateIndicator(offersHeader.dotsLayout, holder.itemView.getContext(),
                        SystemHelpers.isRTL() ? pagerAdapter.getCount() - 1 : 0);

                offersHeader.arrow.setVisibility(View.GONE);


                    if(productResponse.hasRatingScore() ){
                        offersHeader.starsLayout.setVisibility(View.VISIBLE);
                        // RatingsScore is a string, and Double.parseDouble throws
                        // NumberFormatException unless it holds a number.
                        final double score = Double.parseDouble(productResponse.productHeader.RatingsScore);

                        // Hide the stars layout if the product does not have a score
                        if(score == 0)
                            { offersHeader.starsLayout.setVisibility(View.GONE); }

                        else
                            {offersHeader.starsLayout.setVisibility(View.VISIBLE);}

                        double rateNumber = 0;

                        // Rounds the score to the nearest half star: 3.3 falls in [3.25, 3.75) and
                        // becomes 3.5, and 4.8 becomes 5.0. A score above 0 but below 1.0 matches
                        // no range, so rateNumber stays 0 and all stars are drawn empty.
                        if(score > 0) {
                            if(score >= 1.0 && score < 1.25) { rateNumber = 1.0; }
                            if(score >= 1.25 && score < 1.75) { rateNumber = 1.5; }
                            if(score >= 1.75 && score < 2.25) { rateNumber = 2.0; }
                            if(score >= 2.25 && score < 2.75) { rateNumber = 2.5; }
                            if(score >= 2.75 && score < 3.25) { rateNumber = 3.0; }
                            if(score >= 3.25 && score < 3.75) { rateNumber = 3.5; }
                            if(score >= 3.75 && score < 4.25) { rateNumber = 4.0; }
                            if(score >= 4.25 && score < 4.75) { rateNumber = 4.5; }
                            if(score >= 4.75) { rateNumber = 5.0; }
                        }
                        // Each block below matches one rounded value. A whole value fills that
                        // many stars, and a value of x.5 fills x stars and then a half star: 2.5
                        // gives two full, one half and two empty.
                        if(rateNumber == 0.0)
                            {
                                offersHeader.star1.setImageResource(R.drawable.star_empty);
                                offersHeader.star2.setImageResource(R.drawable.star_empty);
                                offersHeader.star3.setImageResource(R.drawable.star_empty);
                                offersHeader.star4.setImageResource(R.drawable.star_empty);
                                offersHeader.star5.setImageResource(R.drawable.star_empty);
                            }
                        if(rateNumber == 1.0) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_empty);
                            offersHeader.star3.setImageResource(R.drawable.star_empty);
                            offersHeader.star4.setImageResource(R.drawable.star_empty);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 2.0) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_empty);
                            offersHeader.star4.setImageResource(R.drawable.star_empty);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 3.0) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_full);
                            offersHeader.star4.setImageResource(R.drawable.star_empty);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 4.0) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_full);
                            offersHeader.star4.setImageResource(R.drawable.star_full);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 5.0) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_full);
                            offersHeader.star4.setImageResource(R.drawable.star_full);
                            offersHeader.star5.setImageResource(R.drawable.star_full);
                        }
                        if(rateNumber == 1.5) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_half_full);
                            offersHeader.star3.setImageResource(R.drawable.star_empty);
                            offersHeader.star4.setImageResource(R.drawable.star_empty);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 2.5) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_half_full);
                            offersHeader.star4.setImageResource(R.drawable.star_empty);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 3.5) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_full);
                            offersHeader.star4.setImageResource(R.drawable.star_half_full);
                            offersHeader.star5.setImageResource(R.drawable.star_empty);
                        }
                        if(rateNumber == 4.5) {
                            offersHeader.star1.setImageResource(R.drawable.star_full);
                            offersHeader.star2.setImageResource(R.drawable.star_full);
                            offersHeader.star3.setImageResource(R.drawable.star_full);
                            offersHeader.star4.setImageResource(R.drawable.star_full);
                            offersHeader.star5.setImageResource(R.drawable.star_half_full);
                        }


                        // Shows the score string as received, not the rounded value.
                        offersHeader.rate.setText(productResponse.productHeader.RatingsScore);

                        // NumberOfRatings must parse as an int. A count of 0 or 1 clears the text,
                        // and a larger count shows, for example, "(12 ratings)", using a
                        // right-to-left label when SystemHelpers.isRTL is true.
                        int ratings = Integer.parseInt(productResponse.productHeader.NumberOfRatings);
                        if(ratings > 1) {
                            final String ratingsText;
                            if(SystemHelpers.isRTL())
                                ratingsText = String.format(SystemHelpers.getCurrentAppLocale(), "%d تقييم", ratings);
                            else
                                ratingsText = String.format(SystemHelpers.getCurrentAppLocale(), "%d ratings", ratings);

                            offersHeader.reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(),"(%s)", ratingsText));
                        } else {
                            offersHeader.reviewsCount.setText("");
                        }

                        }



            }
        }
    }

    /**
     * Clears the old dots first, so repeated calls on each page change don't stack them; dots are
     * drawn only when there are at least two images, with position as the highlighted one.
     */
    private void updateIndicator(LinearLayout dotsLayout, Context context, int position) {
        dotsLayout.removeAllViews();

        if(productResponse.images.size() > 1) {
            // The total comes from productResponse.images, which has the same length as the URL
            // list built for the pager.
            DotsScrollBar.createDotScrollBar(context, dotsLayout, position, productResponse.images.size());
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the message and the offers header, plus the similar header and one row per
        // further group: 3 groups give 5 rows, and no groups give 2.
        return (productGroups.size() > 0 ? 2 + productGroups.size() : 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 map to types 0, 1 and 2, and every later position is type 3.
        if(position <= 2)
            return position;
        else
            return 3;
    }

    /**
     * Holds the not-available message row, which has nothing to bind.
     */
    static class UnluckyHolder extends RecyclerView.ViewHolder {

        public UnluckyHolder(View view) {
            super(view);
        }
    }
}
