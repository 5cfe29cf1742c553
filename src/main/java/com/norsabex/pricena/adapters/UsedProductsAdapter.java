/*
 * Builds a product-details list of used offers that RecyclerView renders in three row kinds: a
 * product header with an image pager, variation button and rating stars; a summary row with the
 * used-store count and lowest used price; and one card per used store offer. getItemViewType fixes
 * the layout by position, onCreateViewHolder inflates the matching layout into a holder, and
 * onBindViewHolder fills whichever holder it gets from the single ProductResponse passed to the
 * constructor. Per-card expansion state lives on each OnlineStore object, so a toggle survives
 * view recycling and is redrawn by rebinding every row. Header binding reads and writes the
 * variationString field of the hosting ProductDetailsActivity, so that activity must be the
 * context of the list.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.activities.ProductOptionsActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.callbacks.OfferSelectedCallback;
import com.norsabex.pricena.callbacks.ProductMoreOptionsSelectedCallback;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.DotsScrollBar;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsedProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sole data source for every row. The adapter keeps the caller's object, so toggling
     * OnlineStore.expanded below changes the stores inside this response, and later rebinds read
     * that change back.
     */
    private final ProductResponse productResponse;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; each code
     * maps to exactly one layout and holder class.
     */
    private static final int OFFERS_HEADER = 0;
    private static final int STORES_HEADER = 1;
    private static final int STORE_ITEM = 2;

    public UsedProductsAdapter(ProductResponse productResponse) {
        this.productResponse = productResponse;
    }

    /**
     * Each holder kind has its own instanceof block. Only one block matches, so the order of the
     * blocks does not matter. Every optional view is set in both branches of its if/else because
     * holders are recycled and would otherwise keep the previous row's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // Read once per bind and shared by the store-logo URL and the price and discount texts of
        // the store card.
        String imagesApiBaseURL = PricenaApplication.getImageHomeUrl();
        String currency = PricenaApplication.getCurrency();

        if (holder instanceof StoresHeader) {

            // Drives both the number shown and the singular or plural label, e.g. 1 gives the
            // singular string and 3 gives the plural one.
            int count = productResponse.usedStoreCount;

            String label;

            if (count > 1)
                label = context.getString(R.string.offers_starting_from);
            else
                label = context.getString(R.string.offer_starting_from);

            // Arabic uses the singular noun outside the 2..10 range
            if (SystemHelpers.isRTL()) {
                // Only the RTL case swaps one literal word for another inside the already chosen
                // label. A count of 11, for example, ends up with the replaced form even though
                // the plural resource was picked above.
                if (count < 2 || count > 10)
                    label = label.replace("متاجر", "متجر");
            }

            StoresHeader storesHeader = (StoresHeader) holder;

            // Formats with the app locale rather than the device default so digits match the
            // chosen language, e.g. "3 " followed by the label.
            storesHeader.count.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", String.valueOf(productResponse.usedStoreCount), label));
            storesHeader.price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", Product.formatPrice(productResponse.minPriceUsed, 1f), currency));
        }

        if (holder instanceof StoresItem) {
            ArrayList<OnlineStore> stores = productResponse.productDetailsUsed;

            // Store cards start at adapter position 2 after the two header rows, so position 2
            // maps to index 0 of productDetailsUsed and position 4 to index 2.
            int position1 = position - 2;
            OnlineStore store = stores.get(position1);

            StoresItem storesItem = (StoresItem) holder;

            // Stores the list index, not the adapter position, on the toggle view.
            storesItem.moreInfo.setTag(position1);

            String imageUrl;
            // A null logo name falls back to the shared placeholder image path under the same base
            // URL. An empty string is not null and would still build a stores path.
            if (store.Storelogo != null)
                imageUrl = imagesApiBaseURL + "/images/stores/" + store.Storelogo;
            else
                imageUrl = imagesApiBaseURL + "/images/no_image.jpg";

            // An empty or null OfferPrice hides the discount line. Any other value must parse as a
            // number or Double.parseDouble throws.
            if (TextUtils.isEmpty(store.OfferPrice))
                storesItem.withDiscount.setVisibility(View.GONE);
            else {
                storesItem.withDiscount.setVisibility(View.VISIBLE);

                // The cast to int truncates toward zero, so an offer price of "1299.75" is shown
                // as 1299 followed by the currency and the after-discount text.
                storesItem.withDiscount.setText(SystemHelpers.formatString("%d %s %s", (int)Double.parseDouble(store.OfferPrice), currency,
                        context.getString(R.string.after_discount)));
            }

            // Only a highlight value of exactly 1 marks a featured store. Every other value,
            // including 0 or 2, takes the plain styling branch.
            if (store.highlight == 1) {
                storesItem.featuredStore.setVisibility(View.VISIBLE);

                storesItem.root.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                storesItem.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                storesItem.promotionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                storesItem.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            } else {
                storesItem.featuredStore.setVisibility(View.GONE);

                // The plain branch restores each of the four backgrounds the featured branch
                // changed, so a recycled featured card does not stay yellow. The promotion area
                // gets a rounded drawable here instead of a flat color.
                storesItem.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
                storesItem.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
                storesItem.promotionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.offer_background_rounded));
                storesItem.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            }

            // Set on every bind, so the button text is fixed regardless of what the holder showed
            // before.
            storesItem.btnGoToShop.setText(R.string.visit_website);

            storesItem.name.setText(store.ProductStoreName);
            storesItem.currency.setText(currency);
            storesItem.price.setText(Product.formatPrice(store.price, 0.5f));

            // Delivery, warranty, ships-from, notes and stock rows below all follow the same rule:
            // the row is hidden when the field is null or empty, otherwise it is made visible and
            // filled.
            if (TextUtils.isEmpty(store.DeliveryInfo))
                storesItem.deliveryLayout.setVisibility(View.GONE);
            else {
                storesItem.deliveryLayout.setVisibility(View.VISIBLE);
                storesItem.txtDelivery.setText(store.DeliveryInfo);
            }

            if (TextUtils.isEmpty(store.Warranty))
                storesItem.warrantyLayout.setVisibility(View.GONE);
            else {
                storesItem.warrantyLayout.setVisibility(View.VISIBLE);
                storesItem.txtWarranty.setText(store.Warranty);
            }

            if (TextUtils.isEmpty(store.ShipsFrom))
                storesItem.shipsFromLayout.setVisibility(View.GONE);
            else {
                storesItem.shipsFromLayout.setVisibility(View.VISIBLE);

                storesItem.txtShipsFrom.setText(store.ShipsFrom);
            }

            if (TextUtils.isEmpty(store.Notes))
                storesItem.notesLayout.setVisibility(View.GONE);
            else {
                storesItem.notesLayout.setVisibility(View.VISIBLE);
                // Notes are rendered as HTML, so markup in the server text becomes styled text
                // rather than showing literally.
                storesItem.txtNotes.setText(Html.fromHtml(store.Notes));
            }

            if (TextUtils.isEmpty(store.Availability))
                storesItem.stock.setVisibility(View.GONE);
            else {
                storesItem.stock.setVisibility(View.VISIBLE);
                storesItem.stock.setText(store.Availability);
            }

            // The count is a string, so only a null value or the exact text "0" hides it. A value
            // like "00" would still be shown as "(00)".
            if (store.NumberOfReviews == null || store.NumberOfReviews.equals("0")) {
                storesItem.reviewsCount.setVisibility(View.GONE);
            } else {
                storesItem.reviewsCount.setVisibility(View.VISIBLE);
                storesItem.reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "(%s)", store.NumberOfReviews));
            }

            // The logo and the store-info block both open the same store review screen for this
            // store's id.
            storesItem.storeLogo.setOnClickListener(view -> {
                StoreReviewActivity_.intent(context).storeId(store.storeid).start();
            });

            storesItem.storeInfoLayout.setOnClickListener(view -> {
                StoreReviewActivity_.intent(context).storeId(store.storeid).start();
            });

            // The shipping text comes from the store object itself, using the context for any
            // resources it needs.
            storesItem.shipping.setText(store.getShippingString(context));

            storesItem.storeName.setText(store.StoreName);

            // The option count picks singular or plural, e.g. 1 gives "+1" with the singular
            // string and 3 gives "+3" with the plural one. A count of 0 or less hides the label.
            if (store.options > 0) {
                storesItem.options.setVisibility(View.VISIBLE);
                storesItem.options.setText(String.format(SystemHelpers.getCurrentAppLocale(), "+%d %s", store.options, context.getString(store.options > 1 ? R.string.options : R.string.option)));

                storesItem.options.setOnClickListener(view -> {
                    // The click is forwarded only when the view's context implements the callback.
                    // The arguments include position - 1 rather than the list index, the used-list
                    // size and the literal "used".
                    if (view.getContext() instanceof ProductMoreOptionsSelectedCallback)
                        ((ProductMoreOptionsSelectedCallback) view.getContext()).onProductMoreOptionsSelected(store.ProductID
                                , productResponse.productHeader.slug, store.storeid, position - 1, productResponse.productDetailsUsed.size(), "used");
                });
            } else
                storesItem.options.setVisibility(View.GONE);

            if (TextUtils.isEmpty(store.PromotionText))
                storesItem.promotionLayout.setVisibility(View.GONE);
            else {
                storesItem.promotionLayout.setVisibility(View.VISIBLE);

                // Pipe characters in the promotion text become line breaks, so "Free bag|Free
                // case" is shown on two lines.
                storesItem.promotionText.setText(store.PromotionText.replace("|", "\n"));

                // Only RTL bindings touch the gravity of the promotion text.
                if (SystemHelpers.isRTL())
                    storesItem.promotionText.setGravity(Gravity.END);
            }

            // The label reflects the current expansion state, which the click handler further down
            // flips.
            storesItem.moreInfo.setText(context.getString(store.expanded ? R.string.less_info : R.string.more_info));

            // These params are changed in place below, based on expansion: no margins and centered
            // when collapsed, 8dp margins and bottom-end when expanded.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) storesItem.moreInfo.getLayoutParams();
            lp.gravity = store.expanded ? Gravity.BOTTOM | Gravity.END : Gravity.CENTER;
            int margin = (int) SystemHelpers.convertDpToPx(context, 8);

            // Before notifying the host, the store's highlight flag is written to preferences so
            // the callback side can read whether a featured store was chosen. Nothing happens when
            // the context does not implement the callback.
            storesItem.btnGoToShop.setOnClickListener(view -> {
                if (view.getContext() instanceof OfferSelectedCallback) {
                    PricenaApplication.getPreferences().isStoreFeatured().put(store.highlight);
                    ((OfferSelectedCallback) view.getContext()).onOfferSelected(store.ProductID, store.storeid, position, productResponse.productDetails.size(), store.CPCChargeFeatured);
                }
            });

            // Flipping the flag on the shared OnlineStore and rebinding every row lets the new
            // label, gravity, margins and visibility all come from the same bind path above.
            storesItem.moreInfo.setOnClickListener(view -> {
                store.expanded = !store.expanded;
                notifyDataSetChanged();
            });

            // Both params objects are taken before the branch because each branch sets their end
            // margins differently.
            LinearLayout.LayoutParams shippingLayoutParams = (LinearLayout.LayoutParams) storesItem.shippingContainer.getLayoutParams();
            LinearLayout.LayoutParams storeInfoLayoutParams = (LinearLayout.LayoutParams) storesItem.container.getLayoutParams();

            // In the collapsed layout the shipping text is one line, the detail container is
            // hidden and the shipping row leaves a 136dp end margin.
            if (!store.expanded) {
                storesItem.shipping.setMaxLines(1);
                storesItem.container.setVisibility(View.GONE);
                lp.setMargins(0, 0, 0, 0);
                shippingLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 136));
                storeInfoLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 16));
            } else {
                // The expanded layout allows up to 20 shipping lines and shows the details. In RTL
                // the store-info end margin widens to 80dp instead of 16dp.
                lp.setMargins(margin, margin, margin, margin);
                storesItem.shipping.setMaxLines(20);
                storesItem.container.setVisibility(View.VISIBLE);
                shippingLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 16));
                storeInfoLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(context, SystemHelpers.isRTL() ? 80 : 16));
            }

            // An empty score becomes 0, which falls below every rounding band and so hides the
            // stars further down. A non-numeric score makes parseDouble throw.
            double ratingDouble;

            if (TextUtils.isEmpty(store.ReviewScore)) {
                storesItem.starsLayout.setVisibility(View.GONE);

                ratingDouble = 0d;
            } else {
                storesItem.starsLayout.setVisibility(View.VISIBLE);

                ratingDouble = Double.parseDouble(store.ReviewScore);
            }

            // round the score to the nearest half star
            double rate = 0;

            // Each band is half-open and covers a quarter step either side of a half-star value.
            // For example, 3.3 lies in 3.25 to 3.75 and becomes 3.5, and 4.2 becomes 4. Any score
            // under 1, such as 0.8, leaves rate at 0.
            if (ratingDouble >= 1 && ratingDouble < 1.25) {
                rate = 1;
            }
            if (ratingDouble >= 1.25 && ratingDouble < 1.75) {
                rate = 1.5;
            }
            if (ratingDouble >= 1.75 && ratingDouble < 2.25) {
                rate = 2;
            }

            if (ratingDouble >= 2.25 && ratingDouble < 2.75) {
                rate = 2.5;
            }
            if (ratingDouble >= 2.75 && ratingDouble < 3.25) {
                rate = 3;
            }
            if (ratingDouble >= 3.25 && ratingDouble < 3.75) {
                rate = 3.5;
            }

            if (ratingDouble >= 3.75 && ratingDouble < 4.25) {
                rate = 4;
            }
            if (ratingDouble >= 4.25 && ratingDouble < 4.75) {
                rate = 4.5;
            }
            if (ratingDouble >= 4.75) {
                rate = 5;
            }

            // This overrides the visibility set while parsing, so a present but very low score,
            // such as 0.5, is still hidden.
            if (rate == 0) storesItem.starsLayout.setVisibility(View.GONE);
            else storesItem.starsLayout.setVisibility(View.VISIBLE);

            //zero stars
            if (rate == 0) {
                // All five stars are reset because a recycled holder may show another store's
                // stars.
                storesItem.star1.setImageResource(R.drawable.star_empty);
                storesItem.star2.setImageResource(R.drawable.star_empty);
                storesItem.star3.setImageResource(R.drawable.star_empty);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //1 star
            if (rate == 1) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_empty);
                storesItem.star3.setImageResource(R.drawable.star_empty);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //2 stars
            if (rate == 2) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_empty);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //3 stars
            if (rate == 3) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_full);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //4 stars
            if (rate == 4) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_full);
                storesItem.star4.setImageResource(R.drawable.star_full);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //5 stars
            if (rate == 5) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_full);
                storesItem.star4.setImageResource(R.drawable.star_full);
                storesItem.star5.setImageResource(R.drawable.star_full);
            }

            //1.5 stars
            if (rate == 1.5) {
                // In each half-star case the half drawable sits at the star just after the last
                // full one, e.g. 3.5 gives three full stars, a half at star 4 and an empty star 5.
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_half_full);
                storesItem.star3.setImageResource(R.drawable.star_empty);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //2.5 stars
            if (rate == 2.5) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_half_full);
                storesItem.star4.setImageResource(R.drawable.star_empty);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //3.5 stars
            if (rate == 3.5) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_full);
                storesItem.star4.setImageResource(R.drawable.star_half_full);
                storesItem.star5.setImageResource(R.drawable.star_empty);
            }

            //4.5 stars
            if (rate == 4.5) {
                storesItem.star1.setImageResource(R.drawable.star_full);
                storesItem.star2.setImageResource(R.drawable.star_full);
                storesItem.star3.setImageResource(R.drawable.star_full);
                storesItem.star4.setImageResource(R.drawable.star_full);
                storesItem.star5.setImageResource(R.drawable.star_half_full);
            }

            // The logo is scaled to a quarter of the screen width. A height of 0 tells Picasso to
            // keep the image's aspect ratio.
            Picasso.with(context).load(imageUrl).resize(ScreenHelpers.getScreenWidth(context) / 4, 0).into(storesItem.storeLogo);
        }

        // The product header is bound from productHeader, the image list, the variation lists and
        // the video list of the same response.
        if (holder instanceof OffersHeader) {
            OffersHeader offersHeader = (OffersHeader) holder;

            offersHeader.name.setText(productResponse.productHeader.ProductName);

            // The video button shows only when at least one video entry exists, and its click is
            // handled only when the context is a ProductDetailsActivity.
            if (productResponse.videoDetails.size() > 0)
                offersHeader.btnVideoReview.setVisibility(View.VISIBLE);
            else
                offersHeader.btnVideoReview.setVisibility(View.GONE);

            offersHeader.btnVideoReview.setOnClickListener(view -> {
                if ((context instanceof ProductDetailsActivity))
                    ((ProductDetailsActivity) context).showVideoReviews();
            });

            // The header root is forced to 240dp, converted to pixels for the current screen
            // density.
            offersHeader.rootView.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(context, 240);

            ArrayList<String> images = new ArrayList<>();

            // Each image path is appended to the image base URL with a slash separator, in the
            // response's order.
            for (Image image : productResponse.images) {
                images.add(PricenaApplication.getImageHomeUrl() + "/" + image.Image);
            }

            ProductImagesAdapter productImagesAdapter = new ProductImagesAdapter(images);

            offersHeader.imagesPager.setAdapter(productImagesAdapter);

            offersHeader.imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // In RTL the dot index is mirrored, so with 4 images page 1 highlights dot 2
                    // (4 - 1 - 1), matching right-to-left paging.
                    updateIndicator(((OffersHeader) holder).dotsLayout, holder.itemView.getContext(),
                            SystemHelpers.isRTL() ? productImagesAdapter.getCount() - 1 - position : position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The click casts the holder's context to ProductDetailsActivity without checking, so
            // this header must only be bound inside that activity.
            offersHeader.btnVariation.setOnClickListener(view -> {

                ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) holder.itemView.getContext();

                if (productResponse.productsModelVariations.size() > 0) {
                    String currentVariation = ((OffersHeader) holder).btnVariation.getText().toString();

                    // The whole response is serialized to JSON in preferences before the options
                    // screen starts, so that screen can read it back from there.
                    productDetailsActivity.getPreferences().productResponse().put(new Gson().toJson(productResponse));

                    // The current button text is passed as both the initial and current options.
                    // Request code 10000 is the code the activity's result callback will receive.
                    ProductOptionsActivity_.intent(productDetailsActivity).initialOptions(currentVariation).currentOptions(currentVariation).startForResult(10000);

                    // The slide direction follows the layout direction, so RTL slides use the
                    // right-side animations and LTR the left-side ones.
                    if (SystemHelpers.isRTL())
                        productDetailsActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    else
                        productDetailsActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {
                    productDetailsActivity.getPreferences().productResponse().put(new Gson().toJson(productResponse));

                    // With no model variations, the options screen is started without preset
                    // options but with the same stored response and request code.
                    ProductOptionsActivity_.intent(productDetailsActivity).startForResult(10000);

                    if (SystemHelpers.isRTL())
                        productDetailsActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    else
                        productDetailsActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }

            });

            // The same unchecked cast as in the click handler: its variationString field holds the
            // chosen variation across rebinds.
            ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) holder.itemView.getContext();

            // Options are hidden only when both variation lists have at most one entry, e.g. sizes
            // 1 and 0. A second entry in either list keeps them.
            boolean showOptions = !(productResponse.productsModelVariations.size() <= 1 && productResponse.productsVariations.size() <= 1);

            // Removing the listener makes the button inert, so the tap path above can't open the
            // options screen when there is nothing to choose.
            if (!showOptions) {
                offersHeader.arrow.setVisibility(View.GONE);
                offersHeader.btnVariation.setOnClickListener(null);
            }

            // The arrow is set visible again in this branch, so a single product variation shows
            // the arrow even after it was hidden above.
            if (productResponse.productsVariations.size() > 0) {
                offersHeader.btnVariation.setVisibility(View.VISIBLE);
                offersHeader.arrow.setVisibility(View.VISIBLE);

                // The first variation's text seeds the activity's shared field only once. Later
                // binds keep whatever value the activity holds.
                if (productDetailsActivity.variationString == null) {
                    productDetailsActivity.variationString = productResponse.productsVariations.get(0).CurrentProductvariation;
                }
                offersHeader.btnVariation.setText(productDetailsActivity.variationString);

            } else if (productResponse.productsModelVariations.size() > 0) {

                // With only model variations, the button appears only after the activity already
                // has a non-empty variation string.
                if (!TextUtils.isEmpty(productDetailsActivity.variationString)) {
                    offersHeader.btnVariation.setVisibility(View.VISIBLE);
                    offersHeader.btnVariation.setText(productDetailsActivity.variationString);
                } else {
                    offersHeader.btnVariation.setVisibility(View.GONE);
                }
            } else
                offersHeader.btnVariation.setVisibility(View.GONE);

            // The initial dot matches the pager's starting page, mirrored to the last dot in RTL,
            // e.g. 5 images gives dot 4.
            updateIndicator(offersHeader.dotsLayout, context,
                    SystemHelpers.isRTL() ? productImagesAdapter.getCount() - 1 : 0);

            // The ratings block is shown and made clickable only when the response reports a
            // rating score. Otherwise its visibility is left as the layout or a previous bind set
            // it.
            if (productResponse.hasRatingScore()) {
                offersHeader.starsLayout.setVisibility(View.VISIBLE);

                offersHeader.starsLayout.setOnClickListener(v -> {
                    if (context instanceof ProductDetailsActivity) {
                        ((ProductDetailsActivity) context).openRatingsTab();

                    }
                });

                // RatingsScore must parse as a number here. A score of exactly 0 then hides the
                // stars that were just made visible.
                double ratingDouble = Double.parseDouble(productResponse.productHeader.RatingsScore);

                //zero stars
                if (ratingDouble == 0)
                    offersHeader.starsLayout.setVisibility(View.GONE);
                else
                    offersHeader.starsLayout.setVisibility(View.VISIBLE);

                //1 star
                if (ratingDouble >= 1 && ratingDouble < 1.5) {
                    // These header bands round down to the nearest half star, unlike the store
                    // cards: 3.7 falls in 3.5 to 4 and shows 3.5, and 1.2 shows one star. Only
                    // exactly 5 fills all five.
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_empty);
                    offersHeader.star3.setImageResource(R.drawable.star_empty);
                    offersHeader.star4.setImageResource(R.drawable.star_empty);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //2 stars
                if (ratingDouble >= 2 && ratingDouble < 2.5) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_empty);
                    offersHeader.star4.setImageResource(R.drawable.star_empty);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //3 stars
                if (ratingDouble >= 3 && ratingDouble < 3.5) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_full);
                    offersHeader.star4.setImageResource(R.drawable.star_empty);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //4 stars
                if (ratingDouble >= 4 && ratingDouble < 4.5) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_full);
                    offersHeader.star4.setImageResource(R.drawable.star_full);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //5 stars
                if (ratingDouble == 5) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_full);
                    offersHeader.star4.setImageResource(R.drawable.star_full);
                    offersHeader.star5.setImageResource(R.drawable.star_full);
                }

                //1.5 stars
                if (ratingDouble >= 1.5 && ratingDouble < 2) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_half_full);
                    offersHeader.star3.setImageResource(R.drawable.star_empty);
                    offersHeader.star4.setImageResource(R.drawable.star_empty);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //2.5 stars
                if (ratingDouble >= 2.5 && ratingDouble < 3) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_half_full);
                    offersHeader.star4.setImageResource(R.drawable.star_empty);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //3.5 stars
                if (ratingDouble >= 3.5 && ratingDouble < 4) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_full);
                    offersHeader.star4.setImageResource(R.drawable.star_half_full);
                    offersHeader.star5.setImageResource(R.drawable.star_empty);
                }

                //4.5 stars
                if (ratingDouble >= 4.5 && ratingDouble < 5) {
                    offersHeader.star1.setImageResource(R.drawable.star_full);
                    offersHeader.star2.setImageResource(R.drawable.star_full);
                    offersHeader.star3.setImageResource(R.drawable.star_full);
                    offersHeader.star4.setImageResource(R.drawable.star_full);
                    offersHeader.star5.setImageResource(R.drawable.star_half_full);
                }

                // The raw score string is shown beside the stars unchanged.
                offersHeader.rate.setText(productResponse.productHeader.RatingsScore);

                // NumberOfRatings must be an integer string, or parseInt throws.
                int count = Integer.parseInt(productResponse.productHeader.NumberOfRatings);

                // A count above 1 builds the ratings text with a language-specific literal format,
                // e.g. 12 becomes "(12 ratings)" in LTR. A count of 1 or 0 clears the text, so a
                // recycled holder does not keep an old count.
                if (count > 1) {
                    String ratings;
                    if (SystemHelpers.isRTL())
                        ratings = String.format(SystemHelpers.getCurrentAppLocale(), "%d تقييم", count);
                    else
                        ratings = String.format(SystemHelpers.getCurrentAppLocale(), "%d ratings", count);
                    offersHeader.reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "(%s)", ratings));
                } else {
                    offersHeader.reviewsCount.setText("");
                }
            }
        }
    }

    /**
     * The dot strip is rebuilt from scratch on each call, and with zero or one image it stays
     * empty, so a single-image product shows no dots.
     */
    private void updateIndicator(LinearLayout layout, Context context, int position) {
        layout.removeAllViews();

        if (productResponse.images.size() > 1)
            DotsScrollBar.createDotScrollBar(context, layout,
                    position, productResponse.images.size());
    }

    /**
     * Two fixed header rows plus one row per used store, e.g. 3 used stores give 5 rows at
     * positions 0 to 4.
     */
    @Override
    public int getItemCount() {
        return productResponse.productDetailsUsed.size() + 2;
    }

    /**
     * The holder stays null only for a view type other than the three constants, which
     * getItemViewType never returns. Layouts are inflated with attachToRoot false, as RecyclerView
     * adds the views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case OFFERS_HEADER:

                View offersHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_header, parent, false);

                holder = new OffersHeader(offersHeader);
                break;

            case STORES_HEADER:
                View storesHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_stores_header, parent, false);

                holder = new StoresHeader(storesHeader);
                break;

            case STORE_ITEM:
                View storesItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);

                holder = new StoresItem(storesItem);
                break;
        }

        return holder;
    }

    /**
     * Positions 0 and 1 are always the two headers, and every later position is a store card,
     * matching the offset of 2 used in onBindViewHolder and getItemCount.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return OFFERS_HEADER;

        else if (position == 1)
            return STORES_HEADER;

        else
            return STORE_ITEM;
    }

    /**
     * Holds the summary row views: the price and count fields are filled in onBindViewHolder,
     * while root is looked up but not used there.
     */
    static class StoresHeader extends RecyclerView.ViewHolder {
        final FontTextView price;
        final FontTextView count;
        final LinearLayout root;

        public StoresHeader(View itemView) {
            super(itemView);

            price = (FontTextView) itemView.findViewById(R.id.price);
            count = (FontTextView) itemView.findViewById(R.id.count);
            root = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }

    /**
     * Caches every view of a store card once per inflation, so each rebind only sets text, images,
     * visibility and layout params.
     */
    static class StoresItem extends RecyclerView.ViewHolder {
        final ImageView storeLogo,  star1, star2, star3, star4, star5;
        final FontTextView moreInfo, name, storeName, price, currency, stock, shipping, withDiscount, featuredStore, options, reviewsCount, txtShipsFrom,
                txtDelivery, txtWarranty, txtNotes, promotionText;
        final LinearLayout root;
        ImageView image;
        final LinearLayout container, deliveryLayout, warrantyLayout, shipsFromLayout, notesLayout, promotionLayout, storeInfoLayout, grayContainer, starsLayout;
        final RelativeLayout shippingContainer;
        final FontButton btnGoToShop;

        public StoresItem(View itemView) {
            super(itemView);

            featuredStore = (FontTextView) itemView.findViewById(R.id.featuredStore);
            storeLogo = (ImageView) itemView.findViewById(R.id.storeLogo);
            name = (FontTextView) itemView.findViewById(R.id.name);
            storeName = (FontTextView) itemView.findViewById(R.id.storeName);
            price = (FontTextView) itemView.findViewById(R.id.price);
            currency = (FontTextView) itemView.findViewById(R.id.currency);
            shipping = (FontTextView) itemView.findViewById(R.id.shipping);
            storeInfoLayout = (LinearLayout) itemView.findViewById(R.id.storeInfoLayout);
            stock = (FontTextView) itemView.findViewById(R.id.stock);
            withDiscount = (FontTextView) itemView.findViewById(R.id.withDiscount);
            shippingContainer = (RelativeLayout) itemView.findViewById(R.id.shippingContainer);
            grayContainer = (LinearLayout) itemView.findViewById(R.id.grayContainer);
            options = (FontTextView) itemView.findViewById(R.id.options);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            moreInfo = (FontTextView) itemView.findViewById(R.id.moreInfo);
            txtWarranty = (FontTextView) itemView.findViewById(R.id.txtWarranty);
            txtNotes = (FontTextView) itemView.findViewById(R.id.txtNotes);
            txtShipsFrom = (FontTextView) itemView.findViewById(R.id.txtShipsFrom);
            txtDelivery = (FontTextView) itemView.findViewById(R.id.txtDelivery);
            reviewsCount = (FontTextView) itemView.findViewById(R.id.reviewsCount);
            star1 = (ImageView) itemView.findViewById(R.id.star1);
            star2 = (ImageView) itemView.findViewById(R.id.star2);
            star3 = (ImageView) itemView.findViewById(R.id.star3);
            star4 = (ImageView) itemView.findViewById(R.id.star4);
            star5 = (ImageView) itemView.findViewById(R.id.star5);
            promotionLayout = (LinearLayout) itemView.findViewById(R.id.promotionLayout);
            starsLayout = (LinearLayout) itemView.findViewById(R.id.starsLayout);
            promotionText = (FontTextView) itemView.findViewById(R.id.promotionText);
            btnGoToShop = (FontButton) itemView.findViewById(R.id.btnGoToShop);
            shipsFromLayout = (LinearLayout) itemView.findViewById(R.id.shipsFromLayout);
            warrantyLayout = (LinearLayout) itemView.findViewById(R.id.warrantyLayout);
            deliveryLayout = (LinearLayout) itemView.findViewById(R.id.deliveryLayout);
            notesLayout = (LinearLayout) itemView.findViewById(R.id.notesLayout);
            container = (LinearLayout) itemView.findViewById(R.id.container);

            // The shipping line is made visible once at creation. Bindings then only change its
            // text and line limit.
            this.shipping.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the product header views. The pager and dot strip are wired together through
     * updateIndicator during binding.
     */
    static class OffersHeader extends RecyclerView.ViewHolder {
        final FontTextView rate, reviewsCount, name;
        final LinearLayout dotsLayout;
        final RelativeLayout rootView;
        final FontButton btnVariation;
        final ViewPager imagesPager;
        final ViewGroup starsLayout;
        final ImageView star1, star2, star3, star4, star5, btnVideoReview;
        final ImageView arrow;

        public OffersHeader(View itemView) {
            super(itemView);

            rate = (FontTextView) itemView.findViewById(R.id.rate);
            reviewsCount = (FontTextView) itemView.findViewById(R.id.reviewsCount);
            btnVideoReview = (ImageView) itemView.findViewById(R.id.btnVideoReview);
            name = (FontTextView) itemView.findViewById(R.id.name);
            imagesPager = (ViewPager) itemView.findViewById(R.id.imagesPager);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            dotsLayout = (LinearLayout) itemView.findViewById(R.id.dotsLayout);
            btnVariation = (FontButton) itemView.findViewById(R.id.btnVariation);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            starsLayout = (ViewGroup) itemView.findViewById(R.id.starsLayout);
            star1 = (ImageView) itemView.findViewById(R.id.star1);
            star2 = (ImageView) itemView.findViewById(R.id.star2);
            star3 = (ImageView) itemView.findViewById(R.id.star3);
            star4 = (ImageView) itemView.findViewById(R.id.star4);
            star5 = (ImageView) itemView.findViewById(R.id.star5);
        }

    }
}
