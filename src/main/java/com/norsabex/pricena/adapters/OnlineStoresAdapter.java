/*
 * Builds a product page as one flat RecyclerView list. The list holds a product header (image
 * pager, name, variation button, rating), a local-stores header with count and lowest price, one
 * row per store offer, an optional international-stores header with one row per international
 * store, then a similar-products header and one row per further product group. getItemViewType,
 * getItemCount and onBindViewHolder each recompute the same section offsets from
 * productResponse.productDetails, storeProducts and products, so a change to one section's size
 * must be mirrored in all three. Taps on rows are passed to the hosting Context through callback
 * interfaces when it implements them. Expand and collapse state lives in an expanded flag on each
 * entity and is redrawn through notifyDataSetChanged.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.activities.ProductOptionsActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.callbacks.InternationalMoreOptionsSelectedCallback;
import com.norsabex.pricena.callbacks.InternationalOfferSelectedCallback;
import com.norsabex.pricena.callbacks.OfferSelectedCallback;
import com.norsabex.pricena.callbacks.ProductMoreOptionsSelectedCallback;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.AutoResizeTextView;
import com.norsabex.pricena.views.DotsScrollBar;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are laid out in sections. For example, with 3 store offers, 2 international store
 * lists (at least one non-empty) and 4 product groups, position 0 is the product header and 1 is
 * the stores header. Positions 2 to 4 are offers, 5 is the international header and 6 to 7 are
 * international rows. Position 8 is the similar header, showing group 0, and 9 to 11 are similar
 * rows for groups 1 to 3, which gives getItemCount 12.
 */
public class OnlineStoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; both must
     * use the same set.
     */
    private static final int OFFERS_HEADER = 0;
    private static final int STORES_HEADER = 1;
    private static final int STORE_ITEM = 2;
    private static final int INTERNATIONAL_STORES_HEADER = 3;
    private static final int INTERNATIONAL_STORES_ITEM = 4;
    private static final int SIMILAR_PRODUCT_HEADER = 5;
    private static final int SIMILAR_PRODUCT_ITEM = 6;

    /**
     * Holds the header data, the offer list (productDetails), images and variations. It is fixed
     * at construction and its productDetails size sets every later section offset.
     */
    private final ProductResponse productResponse;
    /**
     * Product groups for the similar section: element 0 feeds the section header and elements 1
     * onward feed one row each.
     */
    private ArrayList<ProductGroup> products;
    /**
     * One inner list per international store. A row shows only the first entry of its list, and
     * any further entries are offered as extra options.
     */
    private ArrayList<ArrayList<InternationalStore>> storeProducts;
    /**
     * Set when an empty (not null) international list is supplied. The international header then
     * collapses itself instead of showing a progress bar.
     */
    private boolean noInternationalResults;

    /**
     * The international list is kept by reference here, while the similar groups are copied into a
     * new list, so later changes to the passed products list do not reach the adapter.
     */
    public OnlineStoresAdapter(ProductResponse response, List<ProductGroup> products, ArrayList<ArrayList<InternationalStore>> storeProducts) {
        productResponse = response;
        this.storeProducts = storeProducts;
        // A null list becomes an empty one and leaves noInternationalResults false; only an empty
        // non-null list sets the flag.
        if (this.storeProducts == null) {
            this.storeProducts = new ArrayList<ArrayList<InternationalStore>>();
        } else if (storeProducts.size() == 0) {
            noInternationalResults = true;
        }
        // A null groups list is treated as empty, so getItemCount adds no similar slots.
        if (products == null) {
            products = new ArrayList<>();
        }
        this.products = new ArrayList<>(products);
    }

    /**
     * Replaces the similar groups with a shallow copy and rebinds everything, since the item count
     * changes with the group count. A null argument throws from the copy constructor.
     */
    public void setSimilarProducts(ArrayList<ProductGroup> products) {
        this.products = new ArrayList<>(products);
        notifyDataSetChanged();
    }

    /**
     * Replaces the international lists with a shallow copy and rebinds all rows, because every
     * position after the offers may shift.
     */
    public void setInternationalStoreProducts(ArrayList<ArrayList<InternationalStore>> storeProducts) {
        this.storeProducts = new ArrayList<>(storeProducts);
        // The flag depends only on the outer list size, so a list of empty inner lists leaves it
        // false even though internationalStoresEmpty() reports true.
        noInternationalResults = storeProducts.size() == 0;
        notifyDataSetChanged();
    }

    /**
     * Reports true when the list is null or every inner list is empty. For example, [[],[]] gives
     * true and [[],[x]] gives false. Only when this is false do getItemCount and getItemViewType
     * reserve the international header and rows.
     */
    private boolean internationalStoresEmpty() {
        boolean res = true;
        if (storeProducts == null) {
            res = true;
        } else {
            for (ArrayList<InternationalStore> products : storeProducts) {
                if (products.size() != 0) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Fills a recycled holder by testing its concrete type in a fixed sequence of blocks. Every
     * view that one branch changes must be set again by the other branch, or values left from a
     * previous row would show through on reuse.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Taken from the item view, so the callback checks below depend on the view having been
        // inflated with the hosting activity as its Context.
        final Context mContext = holder.itemView.getContext();

        final String ImageHome = PricenaApplication.getImageHomeUrl();
        final String Currency = PricenaApplication.getCurrency();

        String URL;

        // The similar header always shows group 0; getItemViewType only gives this type when
        // products is non-empty.
        if (holder instanceof SimilarHeader) {
            final ProductGroup productGroup = products.get(0);
            SimilarHeader similarHeader = (SimilarHeader) holder;
            similarHeader.title.setText(productGroup.title);
            // The "more" link appears only for groups that carry search params, matching the click
            // handler below, which needs them.
            similarHeader.more.setVisibility(productGroup.params == null ? View.GONE : View.VISIBLE);
            // Saved filters are cleared before the search starts so the search begins with only
            // this group's params.
            similarHeader.more.setOnClickListener(v -> {
                PricenaApplication.saveCurrentFilters(null);
                ActivityHelpers.startSearchActivity(mContext, productGroup.params, productGroup.title);
            });
            // A fresh layout manager and HorizontalProductListAdapter are attached on each bind,
            // so the nested list always reflects the current group 0.
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            similarHeader.list.setLayoutManager(layoutManager);
            similarHeader.list.setAdapter(new HorizontalProductListAdapter(productGroup.products));
        }

        // A zero minPrice is treated as "no price yet": the count is hidden and a placeholder text
        // replaces the price.
        if (holder instanceof StoresHeader) {
            // The count label picks the singular or plural resource by storeCount, e.g. 1 gives
            // the singular form and 3 the plural.
            if (productResponse.minPrice != 0) {
                String storesStr = mContext.getString((productResponse.storeCount > 1 ? R.string.stores_starting_from : R.string.store_starting_from));
                // In right-to-left locales the plural store word is swapped for the singular form
                // when the count is below 2 or above 10. For example, 12 stores uses the singular
                // word and 5 stores keeps the plural.
                if (SystemHelpers.isRTL() && (productResponse.storeCount < 2 || productResponse.storeCount > 10)) {
                    storesStr = storesStr.replace("متاجر", "متجر");
                }
                ((StoresHeader) holder).count.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", String.valueOf(productResponse.storeCount), storesStr));
                ((StoresHeader) holder).price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", Product.formatPrice(productResponse.minPrice, 0.5f), Currency));
            } else {
                ((StoresHeader) holder).count.setVisibility(View.GONE);
                ((StoresHeader) holder).price.setText(mContext.getString(R.string.price_to_be_announced));
                ((StoresHeader) holder).price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                ((StoresHeader) holder).root.setBackgroundColor(Color.WHITE);
            }
        }

        // Must be tested before the StoresItem branch because InternationalStoreItem extends
        // StoresItem, so an international holder would otherwise be bound as a local offer.
        if (holder instanceof InternationalStoreItem) {
            // International rows start 3 places after the offers (product header, stores header,
            // international header). For example, with 3 offers, position 6 maps to list 0.
            final int international_position = position - productResponse.productDetails.size() - 3;
            // Only the first entry of each store's list is shown on the row; the rest are reached
            // through the options link.
            final InternationalStore product = storeProducts.get(international_position).get(0);
            ((InternationalStoreItem) holder).storeName.setText(product.StoreName);
            // A missing logo name falls back to the shared no-image picture under the same image
            // host.
            if (product.Storelogo != null) {
                URL = ImageHome + "/images/stores/" + product.Storelogo;
            } else {
                URL = ImageHome + "/images/no_image.jpg";
            }

            ((InternationalStoreItem) holder).root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_ffffff));
            ((InternationalStoreItem) holder).container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_fafafa));
            ((InternationalStoreItem) holder).promotionLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_f3f9f0));
            ((InternationalStoreItem) holder).grayContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_fafafa));
            ((InternationalStoreItem) holder).featuredStore.setVisibility(View.GONE);

            ((InternationalStoreItem) holder).name.setText(product.name);

            // Each optional detail section is shown only when its text is non-empty, and both
            // states are set because holders are reused.
            if (TextUtils.isEmpty(product.DeliveryInfo)) {
                ((StoresItem) holder).deliveryLayout.setVisibility(View.GONE);
            } else {
                ((InternationalStoreItem) holder).deliveryLayout.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).txtDelivery.setText(product.DeliveryInfo);
            }

            if (TextUtils.isEmpty(product.Warranty)) {
                ((InternationalStoreItem) holder).warrantyLayout.setVisibility(View.GONE);
            } else {
                ((InternationalStoreItem) holder).warrantyLayout.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).txtWarranty.setText(product.Warranty);
            }

            if (TextUtils.isEmpty(product.ShipsFrom)) {
                ((InternationalStoreItem) holder).shipsFromLayout.setVisibility(View.GONE);
            } else {
                ((InternationalStoreItem) holder).shipsFromLayout.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).txtShipsFrom.setText(product.ShipsFrom);
            }

            // Notes are rendered from HTML markup rather than shown as plain text.
            if (TextUtils.isEmpty(product.Notes)) {
                ((InternationalStoreItem) holder).notesLayout.setVisibility(View.GONE);
            } else {
                ((InternationalStoreItem) holder).notesLayout.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).txtNotes.setText(Html.fromHtml(product.Notes));
            }

            ((InternationalStoreItem) holder).price.setText(Product.formatPrice(product.price, 0.5f));
            ((InternationalStoreItem) holder).currency.setText(Currency);
            ((InternationalStoreItem) holder).storeInfoLayout.setOnClickListener(v -> StoreReviewActivity_.intent(mContext).storeId(product.StoreID).start());

            // The stock label is reused here to show the preorder text when preorder equals 1, and
            // is hidden otherwise.
            if (product.preorder == 1) {
                ((StoresItem) holder).stock.setVisibility(View.VISIBLE);
                ((StoresItem) holder).stock.setText(mContext.getString(R.string.preorder));
            } else {
                ((StoresItem) holder).stock.setVisibility(View.GONE);
            }

            // Extra entries beyond the first are counted into an options link. For example, a list
            // of 3 entries shows "+2" with the plural word, and a list of 2 shows "+1" with the
            // singular.
            if (storeProducts.get(international_position).size() > 1) {
                ((InternationalStoreItem) holder).options.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).options.setText(String.format(SystemHelpers.getCurrentAppLocale(), "+%d %s", (storeProducts.get(international_position).size() - 1), mContext.getString((storeProducts.get(international_position).size() - 1) > 1 ? R.string.options : R.string.option)));
                ((InternationalStoreItem) holder).options.setOnClickListener(v -> {
                    // The click does nothing unless the hosting Context implements the callback,
                    // which then receives the whole list and its index.
                    if (v.getContext() instanceof InternationalMoreOptionsSelectedCallback) {
                        ((InternationalMoreOptionsSelectedCallback) v.getContext()).onInternationalMoreOptionsSelected(storeProducts.get(international_position), international_position);
                    }
                });
            } else {
                ((InternationalStoreItem) holder).options.setVisibility(View.GONE);
            }

            ((InternationalStoreItem) holder).starsLayout.setVisibility(View.GONE);

            ((InternationalStoreItem) holder).btnGoToShop.setOnClickListener(v -> {
                // As with the options link, the tap is ignored unless the Context implements the
                // callback.
                if (v.getContext() instanceof InternationalOfferSelectedCallback) {
                    // International rows always store 0 as the featured flag before reporting the
                    // offer, while local rows store their highlight value.
                    PricenaApplication.getPreferences().isStoreFeatured().put(0);
                    ((InternationalOfferSelectedCallback) v.getContext()).onInternationalOfferSelected(product, international_position);
                }
            });

            // This is the same holder seen through its base type; its layout params are changed in
            // place and take effect on the next layout pass.
            final StoresItem innerHolder = (StoresItem) holder;
            final FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) innerHolder.moreInfo.getLayoutParams();
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) innerHolder.container.getLayoutParams();
            // When expanded, the more-info button moves to the bottom end corner; when collapsed
            // it is centred.
            buttonLayoutParams.gravity = (product.expanded) ? Gravity.BOTTOM | Gravity.END : Gravity.CENTER;
            final int margin = (int) SystemHelpers.convertDpToPx(mContext, 8);

            // When collapsed, the shipping text is held to one line, the detail container is
            // hidden and the button margins are zeroed.
            if (!product.expanded) {
                ((InternationalStoreItem) holder).shipping.setMaxLines(1);
                ((InternationalStoreItem) holder).container.setVisibility(View.GONE);
                ((InternationalStoreItem) holder).moreInfo.setText(mContext.getString(R.string.more_info));
                buttonLayoutParams.setMargins(0, 0, 0, 0);
                layoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, 16));
            } else {
                ((InternationalStoreItem) holder).shipping.setMaxLines(20);
                ((InternationalStoreItem) holder).container.setVisibility(View.VISIBLE);
                ((InternationalStoreItem) holder).moreInfo.setText(mContext.getString(R.string.less_info));
                buttonLayoutParams.setMargins(margin, 0, margin, 0);
                // When expanded, the container's end margin grows from 16dp to 80dp in
                // right-to-left locales only.
                layoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, SystemHelpers.isRTL() ? 80 : 16));
            }

            ((InternationalStoreItem) holder).moreInfo.setOnClickListener(v -> {
                // The toggle flips the flag on the entity itself, so the state survives recycling,
                // and it then rebinds the whole list rather than just this row.
                product.expanded = !product.expanded;
                notifyDataSetChanged();
            });

            // Picasso loads the logo at a quarter of the screen width; a height of 0 keeps the
            // image's aspect ratio.
            Picasso.with(mContext).load(URL).resize(ScreenHelpers.getScreenWidth(mContext) / 4, 0).into(((InternationalStoreItem) holder).storeLogo);
        } else if (holder instanceof StoresItem) {
            final ArrayList<OnlineStore> OnlineStores = productResponse.productDetails;
            // Offers start at position 2, after the two headers. The index is also stored as the
            // more-info tag.
            final OnlineStore product = OnlineStores.get(position - 2);
            ((StoresItem) holder).moreInfo.setTag(position - 2);

            if (product.Storelogo != null) {
                URL = ImageHome + "/images/stores/" + product.Storelogo;
            } else {
                URL = ImageHome + "/images/no_image.jpg";
            }

            // The discounted price is parsed as a double and truncated to a whole number, e.g.
            // "199.9" shows as 199. Text that does not parse as a number throws
            // NumberFormatException.
            if (TextUtils.isEmpty(product.OfferPrice)) {
                ((StoresItem) holder).withDiscount.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).withDiscount.setVisibility(View.VISIBLE);
                ((StoresItem) holder).withDiscount.setText(SystemHelpers.formatString("%d %s %s", (int) Double.parseDouble(product.OfferPrice), Currency, mContext.getString(R.string.after_discount)));
            }

            // Highlighted offers get a yellow background on all four areas. The other branch
            // restores each area, because a recycled holder may still carry the yellow styling.
            if (product.highlight == 1) {
                ((StoresItem) holder).featuredStore.setVisibility(View.VISIBLE);
                ((StoresItem) holder).root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_fffedf));
                ((StoresItem) holder).container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_fffedf));
                ((StoresItem) holder).promotionLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_fffedf));
                ((StoresItem) holder).grayContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow_fffedf));
            } else {

                ((StoresItem) holder).featuredStore.setVisibility(View.GONE);
                ((StoresItem) holder).root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_ffffff));
                ((StoresItem) holder).container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_fafafa));
                ((StoresItem) holder).promotionLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.offer_background_rounded));
                ((StoresItem) holder).grayContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_fafafa));

            }

            ((StoresItem) holder).name.setText(product.ProductStoreName);
            ((StoresItem) holder).currency.setText(Currency);
            ((StoresItem) holder).price.setText(Product.formatPrice(product.price, 0.5f));

            if (TextUtils.isEmpty(product.DeliveryInfo)) {
                ((StoresItem) holder).deliveryLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).deliveryLayout.setVisibility(View.VISIBLE);
                ((StoresItem) holder).txtDelivery.setText(product.DeliveryInfo);
            }

            if (TextUtils.isEmpty(product.Warranty)) {
                ((StoresItem) holder).warrantyLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).warrantyLayout.setVisibility(View.VISIBLE);
                ((StoresItem) holder).txtWarranty.setText(product.Warranty);
            }

            if (TextUtils.isEmpty(product.ShipsFrom)) {
                ((StoresItem) holder).shipsFromLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).shipsFromLayout.setVisibility(View.VISIBLE);
                ((StoresItem) holder).txtShipsFrom.setText(product.ShipsFrom);
            }

            if (TextUtils.isEmpty(product.Notes)) {
                ((StoresItem) holder).notesLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).notesLayout.setVisibility(View.VISIBLE);
                ((StoresItem) holder).txtNotes.setText(Html.fromHtml(product.Notes));
            }

            // The stock label shows the Availability text when present, and is hidden when it is
            // empty.
            if (TextUtils.isEmpty(product.Availability)) {
                ((StoresItem) holder).stock.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).stock.setVisibility(View.VISIBLE);
                ((StoresItem) holder).stock.setText(product.Availability);
            }

            // The review count is hidden when it is missing or exactly the string "0"; otherwise
            // it is shown in parentheses.
            if (product.NumberOfReviews != null && !product.NumberOfReviews.equals("0")) {
                ((StoresItem) holder).reviewsCount.setVisibility(View.VISIBLE);
                ((StoresItem) holder).reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "(%s)", product.NumberOfReviews));
            } else ((StoresItem) holder).reviewsCount.setVisibility(View.GONE);

            ((StoresItem) holder).storeLogo.setOnClickListener(v -> StoreReviewActivity_.intent(mContext).storeId(product.storeid).start());

            ((StoresItem) holder).storeInfoLayout.setOnClickListener(v -> StoreReviewActivity_.intent(mContext).storeId(product.storeid).start());

            ((StoresItem) holder).shipping.setText(product.getShippingString(mContext));
            ((StoresItem) holder).storeName.setText(product.StoreName);

            // The options count here comes from the offer's own options field rather than from a
            // list size. A count of 1 uses the singular word.
            if (product.options > 0) {
                ((StoresItem) holder).options.setVisibility(View.VISIBLE);
                ((StoresItem) holder).options.setText(String.format(SystemHelpers.getCurrentAppLocale(), "+%d %s", product.options, mContext.getString(product.options > 1 ? R.string.options : R.string.option)));
                ((StoresItem) holder).options.setOnClickListener(v -> {
                    // The callback receives position - 1 as the row index along with the total
                    // offer count and the "online" source label.
                    if (v.getContext() instanceof ProductMoreOptionsSelectedCallback) {
                        ((ProductMoreOptionsSelectedCallback) v.getContext()).onProductMoreOptionsSelected(product.ProductID, productResponse.productHeader.slug, product.storeid, position - 1, productResponse.productDetails.size(), "online");
                    }
                });
            } else {
                ((StoresItem) holder).options.setVisibility(View.GONE);
            }

            // Pipe characters in the promotion text become line breaks.
            if (TextUtils.isEmpty(product.PromotionText)) {
                ((StoresItem) holder).promotionLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).promotionLayout.setVisibility(View.VISIBLE);
                ((StoresItem) holder).promotionText.setText(product.PromotionText.replace("|", "\n"));
                if (SystemHelpers.isRTL()) {
                    ((StoresItem) holder).promotionText.setGravity(Gravity.END);
                }
            }
            ((StoresItem) holder).moreInfo.setText(mContext.getString((product.expanded) ? R.string.less_info : R.string.more_info));

            // The button placement mirrors the international branch: bottom end when expanded,
            // centred when collapsed.
            final FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) ((StoresItem) holder).moreInfo.getLayoutParams();
            buttonLayoutParams.gravity = (product.expanded) ? Gravity.BOTTOM | Gravity.END : Gravity.CENTER;
            final int margin = (int) SystemHelpers.convertDpToPx(mContext, 8);

            ((StoresItem) holder).btnGoToShop.setOnClickListener(v -> {
                // The offer's highlight value is saved to preferences before the host is told
                // which offer was chosen, along with its adapter position and cost field.
                if (v.getContext() instanceof OfferSelectedCallback) {
                    PricenaApplication.getPreferences().isStoreFeatured().put(product.highlight);
                    ((OfferSelectedCallback) v.getContext()).onOfferSelected(product.ProductID, product.storeid, position, productResponse.productDetails.size(), product.CPCChargeFeatured);
                }
            });

            ((StoresItem) holder).moreInfo.setOnClickListener(v -> {
                // Flipping the entity flag and rebinding everything redraws this row in its new
                // state.
                product.expanded = !product.expanded;
                notifyDataSetChanged();
            });

            // The shipping container and the detail container get separate end margins in each
            // state.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((StoresItem) holder).shippingContainer.getLayoutParams();
            final LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) ((StoresItem) holder).container.getLayoutParams();

            // When collapsed, the shipping line keeps a 136dp end margin. When expanded this drops
            // to 16dp, and the detail container widens its margin to 80dp in right-to-left
            // locales.
            if (!product.expanded) {
                ((StoresItem) holder).shipping.setMaxLines(1);
                ((StoresItem) holder).container.setVisibility(View.GONE);
                buttonLayoutParams.setMargins(0, 0, 0, 0);
                layoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, 136));
                containerLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, 16));
            } else {
                buttonLayoutParams.setMargins(margin, margin, margin, margin);
                ((StoresItem) holder).shipping.setMaxLines(20);
                ((StoresItem) holder).container.setVisibility(View.VISIBLE);
                layoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, 16));
                containerLayoutParams.setMarginEnd((int) SystemHelpers.convertDpToPx(mContext, SystemHelpers.isRTL() ? 80 : 16));
            }

            double score;

            // An empty ReviewScore counts as 0, which later hides the stars. A non-numeric string
            // throws NumberFormatException.
            if (TextUtils.isEmpty(product.ReviewScore)) {
                ((StoresItem) holder).starsLayout.setVisibility(View.GONE);
                score = 0;
            } else {
                ((StoresItem) holder).starsLayout.setVisibility(View.VISIBLE);
                score = Double.parseDouble(product.ReviewScore);
            }

            // Round the score to the nearest half star
            double finalValue = 0;

            // This first test resets finalValue to 0 for every score outside [1, 1.25), and the
            // later tests then overwrite it for their own band. For example, 3.6 falls in [3.25,
            // 3.75) and gives 3.5, 4.8 gives 5, and 0.9 stays 0.
            if (score >= 1 && score < 1.25) {
                finalValue = 1;
            } else {
                finalValue = 0;
            }

            if (score >= 1.25 && score < 1.75) {
                finalValue = 1.5;
            }

            if (score >= 1.75 && score < 2.25) {
                finalValue = 2;
            }

            if (score >= 2.25 && score < 2.75) {
                finalValue = 2.5;
            }

            if (score >= 2.75 && score < 3.25) {
                finalValue = 3;
            }

            if (score >= 3.25 && score < 3.75) {
                finalValue = 3.5;
            }

            if (score >= 3.75 && score < 4.25) {
                finalValue = 4;
            }

            if (score >= 4.25 && score < 4.75) {
                finalValue = 4.5;
            }

            if (score >= 4.75) {
                finalValue = 5;
            }

            // Scores under 1, including the empty case, round to 0 and hide the star row.
            if (finalValue == 0) {
                ((StoresItem) holder).starsLayout.setVisibility(View.GONE);
            } else {
                ((StoresItem) holder).starsLayout.setVisibility(View.VISIBLE);
            }

            // Each rounded value maps to a fixed pattern of full, half and empty star images.
            // Every star is set in each pattern, so a reused row never keeps old images.
            if (finalValue == 0) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 1) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 2) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 3) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 4) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 5) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_full);
            }

            // Half values put a half star after the full ones, e.g. 3.5 gives three full, one half
            // and one empty.
            if (finalValue == 1.5) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_half_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 2.5) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_half_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_empty);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 3.5) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_half_full);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (finalValue == 4.5) {
                ((StoresItem) holder).star1.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star2.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star3.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star4.setImageResource(R.drawable.star_full);
                ((StoresItem) holder).star5.setImageResource(R.drawable.star_half_full);
            }

            // Same logo sizing as the international rows: a quarter of the screen width with the
            // aspect ratio kept.
            Picasso.with(mContext).load(URL).resize(ScreenHelpers.getScreenWidth(mContext) / 4, 0).into(((StoresItem) holder).storeLogo);


        }
        // Similar rows map back to product groups starting at index 1, because group 0 is used by
        // the header.
        if (holder instanceof SimilarItem) {
            // The subtraction removes the two headers, the offers, and the international header
            // and rows when that section is present. For example, with 3 offers and 2
            // international lists, position 9 gives 9 - 5 - 3 = 1.
            int index = position - (2 + (internationalStoresEmpty() ? 0 : storeProducts.size() + 1)) - productResponse.productDetails.size();
            final ProductGroup productGroup = products.get(index);
            ((SimilarItem) holder).name.setText(productGroup.title);
            ((SimilarItem) holder).root.setOnClickListener(v -> {
                // Groups with params start a search by those params after clearing saved filters;
                // groups without params pass the whole group instead.
                if (productGroup.params != null) {
                    PricenaApplication.saveCurrentFilters(null);
                    ActivityHelpers.startSearchActivity(mContext, productGroup.params, productGroup.title);
                } else {
                    ActivityHelpers.startSearchActivity(mContext, productGroup, productGroup.title);
                }
            });
            // Only the final row in the list gets the shadow background; every other row is reset
            // to white, which also covers reuse.
            if (position == getItemCount() - 1)
                ((SimilarItem) holder).root.setBackgroundResource(R.drawable.similar_item_shadow);
            else
                ((SimilarItem) holder).root.setBackgroundColor(Color.WHITE);
        }

        // The product header shows the name, a video button when video details exist, the image
        // pager with dot indicator, the variation button and the rating stars.
        if (holder instanceof OffersHeader) {
            ((OffersHeader) holder).name.setText(productResponse.productHeader.ProductName);
            ((OffersHeader) holder).btnVideoReview.setVisibility((productResponse.videoDetails.size() > 0) ? View.VISIBLE : View.GONE);
            ((OffersHeader) holder).btnVideoReview.setOnClickListener((v) -> {
                if (mContext instanceof ProductDetailsActivity) {
                    ((ProductDetailsActivity) mContext).showVideoReviews();
                }
            });
            ((OffersHeader) holder).rootView.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(mContext, 240);

            // Image URLs are built by joining the image host and each image path with a slash, in
            // response order.
            final ArrayList<String> imagesUrls = new ArrayList<>();

            for (Image image : productResponse.images) {
                imagesUrls.add(PricenaApplication.getImageHomeUrl() + "/" + image.Image);
            }

            // A new pager adapter is created on each bind from the freshly built URL list.
            final ProductImagesAdapter productImagesAdapter = new ProductImagesAdapter(imagesUrls);
            ((OffersHeader) holder).imagesPager.setAdapter(productImagesAdapter);
            ((OffersHeader) holder).imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // In right-to-left locales the dot index is mirrored. For example, with 4
                    // images, page 0 lights dot 3.
                    updateIndicator(((OffersHeader) holder).dotsLayout, holder.itemView.getContext(), SystemHelpers.isRTL() ? productImagesAdapter.getCount() - 1 - position : position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ((OffersHeader) holder).btnVariation.setOnClickListener(v -> {

                // This cast assumes the header is always hosted by ProductDetailsActivity; any
                // other Context would throw ClassCastException on tap.
                ProductDetailsActivity context = (ProductDetailsActivity) holder.itemView.getContext();
                
                // With model variations, the current button text is passed as both the initial and
                // the current option.
                if (productResponse.productsModelVariations.size() > 0) {
                    String currentProductVaraiation = ((OffersHeader) holder).btnVariation.getText().toString();

                    // The full response is stored as JSON in preferences, so
                    // ProductOptionsActivity can read it back instead of receiving it through the
                    // intent.
                    context.getPreferences().productResponse().put(new Gson().toJson(productResponse));

                    // The options screen is started for a result with request code 10000, which
                    // the host activity has to match when handling the result.
                    ProductOptionsActivity_.intent(context).initialOptions(currentProductVaraiation)
                            .currentOptions(currentProductVaraiation).startForResult(10000);
                    // The slide direction follows the layout direction: right-side animations for
                    // right-to-left locales, left-side ones otherwise.
                    if (SystemHelpers.isRTL()) {
                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } else {
                        context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }

                } else {
                    // Without model variations the options screen opens with no preset options,
                    // after the response has been saved the same way.
                    context.getPreferences().productResponse().put(new Gson().toJson(productResponse));
                    ProductOptionsActivity_.intent(context).startForResult(10000);
                    if (SystemHelpers.isRTL()) {
                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } else {
                        context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            });

            // variationString lives on the activity, so the selected variation text persists
            // across rebinds of this header.
            ProductDetailsActivity context = ((ProductDetailsActivity) holder.itemView.getContext());
            // A single variation in both lists counts as no choice, so the arrow is hidden and
            // taps are disabled.
            boolean hasVariations = (productResponse.productsModelVariations.size() > 1 || productResponse.productsVariations.size() > 1);
            if (!hasVariations) {
                ((OffersHeader) holder).arrow.setVisibility(View.GONE);
                ((OffersHeader) holder).btnVariation.setOnClickListener(null);
            }

            // This runs after the check above and sets the final visibility of the button and
            // arrow; a click listener removed above stays removed.
            if (productResponse.productsVariations.size() > 0) {
                ((OffersHeader) holder).btnVariation.setVisibility(View.VISIBLE);
                ((OffersHeader) holder).arrow.setVisibility(View.VISIBLE);
                // The activity's variation text is filled from the first variation only when it
                // has not been set yet.
                if (context.variationString == null) {
                    context.variationString = productResponse.productsVariations.get(0).CurrentProductvariation;
                }
                ((OffersHeader) holder).btnVariation.setText(context.variationString);
            } else if (productResponse.productsModelVariations.size() > 0) {
                // With only model variations, the button is shown only when the activity already
                // holds a non-empty variation text.
                if (!TextUtils.isEmpty(context.variationString)) {
                    ((OffersHeader) holder).btnVariation.setVisibility(View.VISIBLE);
                    ((OffersHeader) holder).btnVariation.setText(context.variationString);
                } else {
                    ((OffersHeader) holder).btnVariation.setVisibility(View.GONE);
                }
            } else {
                ((OffersHeader) holder).btnVariation.setVisibility(View.GONE);
            }

            // The initial dot marks the first page, which is the last index in right-to-left
            // locales.
            updateIndicator(((OffersHeader) holder).dotsLayout, mContext, SystemHelpers.isRTL() ? productImagesAdapter.getCount() - 1 : 0);

            // The whole rating block, including parsing, is skipped when the response reports no
            // rating score.
            if (productResponse.hasRatingScore()) {
                ((OffersHeader) holder).starsLayout.setVisibility(View.VISIBLE);
                ((OffersHeader) holder).starsLayout.setOnClickListener(v -> {
                    if (mContext instanceof ProductDetailsActivity)
                        ((ProductDetailsActivity) mContext).openRatingsTab();
                });

                double score;

                // RatingsScore must be numeric text here, or parsing throws NumberFormatException.
                score = Double.parseDouble(productResponse.productHeader.RatingsScore);

                // A zero score hides the star row even though it was just made visible.
                if (score == 0) {
                    ((OffersHeader) holder).starsLayout.setVisibility(View.GONE);
                } else {
                    ((OffersHeader) holder).starsLayout.setVisibility(View.VISIBLE);
                }

                // Round the score to the nearest half star
                double finalValue = 0;

                // Same half-star banding as the offer rows: anything outside [1, 1.25) first
                // resets to 0 and later bands overwrite it.
                if (score >= 1 && score < 1.25) {
                    finalValue = 1;
                } else {
                    finalValue = 0;
                }

                if (score >= 1.25 && score < 1.75) {
                    finalValue = 1.5;
                }

                if (score >= 1.75 && score < 2.25) {
                    finalValue = 2;
                }

                if (score >= 2.25 && score < 2.75) {
                    finalValue = 2.5;
                }

                if (score >= 2.75 && score < 3.25) {
                    finalValue = 3;
                }

                if (score >= 3.25 && score < 3.75) {
                    finalValue = 3.5;
                }

                if (score >= 3.75 && score < 4.25) {
                    finalValue = 4;
                }

                if (score >= 4.25 && score < 4.75) {
                    finalValue = 4.5;
                }

                if (score >= 4.75) {
                    finalValue = 5;
                }

                // Star patterns match those of the offer rows, setting all five images for every
                // rounded value.
                if (finalValue == 0) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 1) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 2) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 3) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 4) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 5) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_full);
                }

                if (finalValue == 1.5) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_half_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 2.5) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_half_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 3.5) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_half_full);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_empty);
                }

                if (finalValue == 4.5) {
                    ((OffersHeader) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeader) holder).star5.setImageResource(R.drawable.star_half_full);
                }

                ((OffersHeader) holder).rate.setText(productResponse.productHeader.RatingsScore);

                // NumberOfRatings must parse as an int; otherwise this throws
                // NumberFormatException.
                int numberOfRatings = Integer.parseInt(productResponse.productHeader.NumberOfRatings);

                // Counts above 1 show a localized "(N ratings)" label chosen by layout direction;
                // 0 or 1 clears the text.
                if (numberOfRatings > 1) {
                    String value = SystemHelpers.isRTL() ? String.format(SystemHelpers.getCurrentAppLocale(), "%d تقييم", numberOfRatings) :
                            String.format(SystemHelpers.getCurrentAppLocale(), "%d ratings", numberOfRatings);
                    ((OffersHeader) holder).reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "(%s)", value));

                } else {
                    ((OffersHeader) holder).reviewsCount.setText("");
                }
            }
        }

        // The international header is collapsed to zero height unless a lowest price exists and
        // the lookup flag equals "1".
        if (holder instanceof InternationalStoreHeader) {
            if (productResponse.minPrice != 0 && productResponse.productHeader.InternationalStoresLookup.equals("1")) {
                // When the empty-results flag is set, the spinner is hidden and the header
                // collapses to zero height.
                if (noInternationalResults) {
                    ((InternationalStoreHeader) holder).progressBar.setVisibility(View.GONE);
                    // The current width and height are read only to build new LinearLayout params,
                    // whose height is then forced to 0.
                    int height = ((InternationalStoreHeader) holder).root.getHeight();
                    int width = ((InternationalStoreHeader) holder).root.getWidth();
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    layoutParams.height = 0;
                    ((InternationalStoreHeader) holder).root.setLayoutParams(layoutParams);
                } else {
                    ((InternationalStoreHeader) holder).itemsCount.setVisibility(View.GONE);
                    // With results pending, the spinner shows only while no international lists
                    // are held.
                    if (storeProducts.size() == 0) {
                        ((InternationalStoreHeader) holder).progressBar.setVisibility(View.VISIBLE);
                    } else {
                        ((InternationalStoreHeader) holder).progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // This collapses the header the same way when no price exists or the lookup flag
                // is not "1".
                int height = ((InternationalStoreHeader) holder).root.getHeight();
                int width = ((InternationalStoreHeader) holder).root.getWidth();
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.height = 0;
                ((InternationalStoreHeader) holder).root.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The dots are rebuilt from scratch on every call, so no previous selection remains.
     */
    private void updateIndicator(LinearLayout dotsLayout, Context context, int position) {
        dotsLayout.removeAllViews();
        // A single image or none gets no dots at all.
        if (productResponse.images.size() > 1) {
            DotsScrollBar.createDotScrollBar(context, dotsLayout, position, productResponse.images.size());
        }
    }

    /**
     * The total is the two headers plus the offers, then the international header and one row per
     * inner list when any list is non-empty, then one slot per product group.
     */
    @Override
    public int getItemCount() {
        int size = productResponse.productDetails.size() + 2;
        if (!internationalStoresEmpty()) {
            size++;
            // Each inner list adds exactly one row whatever its length, matching the single
            // first-entry row bound for it.
            for (ArrayList<InternationalStore> products : storeProducts) {
                size += 1;
            }
        }
        // The group count adds the similar header and its rows together, since group 0 is the
        // header.
        return products.size() > 0 ? size + products.size() : size;
    }

    /**
     * Maps each view type to its holder and layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case OFFERS_HEADER:
                holder = new OffersHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_header, parent, false));
                break;
            case STORE_ITEM:
                holder = new StoresItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
                break;
            case INTERNATIONAL_STORES_HEADER:
                holder = new InternationalStoreHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));
                break;
            case INTERNATIONAL_STORES_ITEM:
                // International rows reuse the offer layout; their holder subclass only hides the
                // shipping line after inflation.
                holder = new InternationalStoreItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
                break;
            case STORES_HEADER:
                holder = new StoresHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_stores_header, parent, false));
                break;
            case SIMILAR_PRODUCT_HEADER:
                holder = new SimilarHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_products_header, parent, false));
                break;
            case SIMILAR_PRODUCT_ITEM:
                holder = new SimilarItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_product_group, parent, false));
                break;
            // Unknown types return null; getItemViewType only produces the seven ids above.
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * Position 0 is the product header, 1 the stores header, and the next productDetails.size()
     * positions are offers.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return OFFERS_HEADER;
        else if (position == 1)
            return STORES_HEADER;
        else if (position - 2 < productResponse.productDetails.size())
            return STORE_ITEM;
        else {
            // The international section is reserved only when some inner list is non-empty, which
            // matches getItemCount.
            if (!internationalStoresEmpty()) {
                // The header sits right after the offers. Rows follow up to one before offers + 3
                // + list count, which is where the similar header goes.
                if (position == productResponse.productDetails.size() + 2)
                    return INTERNATIONAL_STORES_HEADER;
                else if ((position > (productResponse.productDetails.size() + 2)) && (position < (productResponse.productDetails.size() + 3 + storeProducts.size())))
                    return INTERNATIONAL_STORES_ITEM;
                else if (position == (productResponse.productDetails.size() + 3 + storeProducts.size()))
                    return SIMILAR_PRODUCT_HEADER;
                else return SIMILAR_PRODUCT_ITEM;
            } else {
                // Without international stores, the similar header follows the offers directly.
                if (position == (productResponse.productDetails.size() + 2))
                    return SIMILAR_PRODUCT_HEADER;
                else {
                    return SIMILAR_PRODUCT_ITEM;
                }
            }

        }
    }

    /**
     * Holds the views of the product header layout, looked up once by id.
     */
    static class OffersHeader extends RecyclerView.ViewHolder {

        final FontTextView rate, reviewsCount;
        final ViewPager imagesPager;
        final RelativeLayout rootView;
        final LinearLayout dotsLayout;
        final FontButton btnVariation;
        final ImageView arrow, star1, star2, star3, star4, star5, btnVideoReview;
        final ViewGroup starsLayout;
        final FontTextView name;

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

    /**
     * Shares the offer row's views and binding fields; binding tells it apart by type before the
     * StoresItem branch.
     */
    public static class InternationalStoreItem extends StoresItem {
        public InternationalStoreItem(View itemView) {
            super(itemView);
            // Runs after the base constructor has made shipping visible, so international rows
            // start with the shipping line hidden while still taking its space.
            shipping.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds all views of the shared offer row layout, looked up once by id when the holder is
     * created.
     */
    static class StoresItem extends RecyclerView.ViewHolder {

        ImageView image;
        final ImageView storeLogo, star1, star2, star3, star4, star5;
        final FontButton btnGoToShop;
        final RelativeLayout shippingContainer;
        final LinearLayout container, root, deliveryLayout, warrantyLayout, notesLayout, shipsFromLayout, promotionLayout, grayContainer, storeInfoLayout, starsLayout;
        final FontTextView moreInfo, txtDelivery, txtWarranty, txtNotes, txtShipsFrom, price, currency, withDiscount, shipping, featuredStore,
                reviewsCount, promotionText, name, stock, storeName, options;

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
            // Shipping starts visible for local rows; the international subclass hides it again
            // right after this constructor.
            shipping.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the count and lowest-price labels plus the root, whose background is set to white when
     * no price exists.
     */
    static class StoresHeader extends RecyclerView.ViewHolder {

        final FontTextView price, count;
        final LinearLayout root;

        public StoresHeader(View itemView) {
            super(itemView);
            price = (FontTextView) itemView.findViewById(R.id.price);
            count = (FontTextView) itemView.findViewById(R.id.count);
            root = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }

    /**
     * Holds the spinner, title and count label, plus the root whose layout params are replaced to
     * collapse the header.
     */
    static class InternationalStoreHeader extends RecyclerView.ViewHolder {

        final LinearLayout root;
        final ProgressBar progressBar;
        final FontTextView title, itemsCount;

        public InternationalStoreHeader(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            itemsCount = (FontTextView) itemView.findViewById(R.id.itemsCount);
            title = (FontTextView) itemView.findViewById(R.id.title);
            root = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }

    /**
     * Holds the title, the nested horizontal product list and the "more" link bound from group 0.
     */
    static class SimilarHeader extends RecyclerView.ViewHolder {

        final AutoResizeTextView title;
        final RecyclerView list;
        final FontTextView more;

        public SimilarHeader(View itemView) {
            super(itemView);
            title = (AutoResizeTextView) itemView.findViewById(R.id.title);
            list = (RecyclerView) itemView.findViewById(R.id.list);
            more = (FontTextView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Holds the title and the clickable root of a similar product group row.
     */
    static class SimilarItem extends RecyclerView.ViewHolder {

        final FontTextView name;
        final View root;

        public SimilarItem(View itemView) {
            super(itemView);
            name = (FontTextView) itemView.findViewById(R.id.name);
            root = itemView.findViewById(R.id.root);
        }
    }
}
