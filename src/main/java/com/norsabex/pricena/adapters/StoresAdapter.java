/*
 * Binds each OnlineStore offer to an item_offer row, reusing the holder type declared in
 * OnlineStoresAdapter. Each bind fills name, price, discount, stock and shipping, and hides each
 * optional detail section whose text is null or empty. The expanded state lives on the OnlineStore
 * object itself: the more-info button flips it and rebinds every row, and the bind then switches
 * layout params between compact and expanded. The shop button records the highlight flag in
 * preferences and then hands product id, store name and CPC charge to the hosting context when
 * that context implements ProductSelectedCallback. The logo and the store info area open the store
 * review screen.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoresAdapter extends RecyclerView.Adapter<OnlineStoresAdapter.StoresItem> {
    /**
     * Kept by reference, and each element's expanded flag is changed here on click, so whoever
     * owns the list sees that state too.
     */
    private final List<OnlineStore> items;
    /**
     * Compared against "used" to relabel the shop button; any other value, null included, keeps
     * the layout's own label.
     */
    private final String storesType;

    public StoresAdapter(List<OnlineStore> items, String storesType) {
        this.items = items;
        this.storesType = storesType;
    }

    @Override
    public OnlineStoresAdapter.StoresItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View createdView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer, parent, false);
        return new OnlineStoresAdapter.StoresItem(createdView);
    }

    @Override
    public void onBindViewHolder(OnlineStoresAdapter.StoresItem item, int position) {
        final Context context = item.itemView.getContext();

        final OnlineStore onlineStore = items.get(position);
        String imageUrl;
        String imageURL1 = PricenaApplication.getImageHomeUrl();

        item.storeName.setText(onlineStore.StoreName);
        // A null logo name falls back to the placeholder image path; otherwise the name is
        // appended under /images/stores/ on the image base URL.
        if (onlineStore.Storelogo != null) {
            imageUrl = imageURL1 + "/images/stores/" + onlineStore.Storelogo;
        } else {
            imageUrl = imageURL1 + "/images/no_image.jpg";
        }
        if (TextUtils.isEmpty(onlineStore.OfferPrice)) {
            item.withDiscount.setVisibility(View.GONE);
        } else {
            item.withDiscount.setVisibility(View.VISIBLE);
            // The offer price is parsed as a double and truncated, so "149.9" shows as "149
            // <currency> <after discount text>"; a non-numeric string makes parseDouble throw
            // NumberFormatException.
            item.withDiscount.setText(String.format(SystemHelpers.getCurrentAppLocale(),
                    "%d %s %s", (int) Double.parseDouble(onlineStore.OfferPrice),
                    PricenaApplication.getCurrency(),
                    context.getString(R.string.after_discount)));
        }

        item.name.setText(onlineStore.ProductStoreName);
        item.currency.setText(PricenaApplication.getCurrency());
        item.price.setText(Product.formatPrice(onlineStore.price, 0.5F));

        if (!TextUtils.isEmpty(onlineStore.Availability)) {
            item.stock.setVisibility(View.VISIBLE);
            item.stock.setText(onlineStore.Availability);
        } else {
            item.stock.setVisibility(View.GONE);
        }

        item.shipping.setText(onlineStore.getShippingString(context));

        // The type is fixed per adapter, so every row gets the same label and a recycled holder
        // cannot carry a different one.
        if (TextUtils.equals(storesType, "used")) {
            item.btnGoToShop.setText(context.getString(R.string.visit_website));
        }
        // The listener is replaced on each bind so it captures this row's store; the featured flag
        // is written before the callback runs, and ProductID must parse as a long.
        item.btnGoToShop.setOnClickListener((view) -> {
            if (view.getContext() instanceof ProductSelectedCallback) {
                PricenaApplication.getPreferences().isStoreFeatured().put(onlineStore.highlight);
                ((ProductSelectedCallback) view.getContext()).onProductSelected("", Long.parseLong(onlineStore.ProductID), onlineStore.StoreName, onlineStore.CPCChargeFeatured);

            }
        });
        // Both branches set every background and the featured badge, so a recycled holder never
        // keeps the previous row's colours.
        if (onlineStore.highlight == 1) {
            (item.featuredStore).setVisibility(View.VISIBLE);
            item.root.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            item.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            item.promotionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            item.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
        } else {
            item.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
            item.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            item.promotionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.offer_background_rounded));
            item.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            (item.featuredStore).setVisibility(View.GONE);
        }
        item.starsLayout.setVisibility(View.GONE);

        // Width is a quarter of the screen width and height 0 lets Picasso keep the logo's aspect
        // ratio.
        Picasso.with(context)
                .load(imageUrl)
                .resize(ScreenHelpers.getScreenWidth(context) / 4
                        , 0)
                .into(item.storeLogo);
        // Expansion is read only during binding, so the flag change needs a rebind;
        // notifyDataSetChanged redraws every row, not just this one.
        item.moreInfo.setOnClickListener((view) -> {
            onlineStore.expanded = !onlineStore.expanded;
            notifyDataSetChanged();
        });

        // These casts depend on moreInfo sitting in a FrameLayout and on shippingContainer and
        // container sitting in LinearLayouts in item_offer; any other parent type throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.moreInfo.getLayoutParams();
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) item.shippingContainer.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) item.container.getLayoutParams();
        // This 8dp margin is used only around the button in the expanded state.
        int margin = (int) SystemHelpers.convertDpToPx(context, 8);
        params.gravity = onlineStore.expanded ?
                (Gravity.BOTTOM | Gravity.END) : Gravity.CENTER;
        // Collapsed: shipping is cut to one line, the detail container is hidden, the button is
        // centered without margins, and the shipping container's end margin is widened to 136dp.
        if (!onlineStore.expanded) {
            item.shipping.setMaxLines(1);
            item.container.setVisibility(View.GONE);
            item.moreInfo.setText(context.getString(R.string.more_info));
            params.setMargins(0, 0, 0, 0);
            params1.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 136f));
            params2.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 16f));
        } else {
            item.shipping.setMaxLines(20);
            item.container.setVisibility(View.VISIBLE);
            item.moreInfo.setText(context.getString(R.string.less_info));
            params.setMargins(margin, margin, margin, margin);
            params1.setMarginEnd((int) SystemHelpers.convertDpToPx(context, 16F));
            params2.setMarginEnd((int) SystemHelpers.convertDpToPx(context,
                    SystemHelpers.isRTL() ? 80F : 16F));
        }
        item.starsLayout.setVisibility(View.GONE);

        // This section and the ones after it are hidden when their text is null or empty, and
        // shown and filled otherwise.
        if ((onlineStore.PromotionText == null) || onlineStore.PromotionText.isEmpty()) {
            item.promotionLayout.setVisibility(View.GONE);
        } else {
            item.promotionLayout.setVisibility(View.VISIBLE);
            item.promotionText.setText(onlineStore.PromotionText);

            // Gravity is set only for right-to-left locales; otherwise the layout's gravity stays
            // as it is.
            if (SystemHelpers.isRTL())
                item.promotionText.setGravity(Gravity.END);
        }

        if ((onlineStore.ShipsFrom == null) || onlineStore.ShipsFrom.isEmpty()) {
            item.shipsFromLayout.setVisibility(View.GONE);
        } else {
            item.shipsFromLayout.setVisibility(View.VISIBLE);
            item.txtShipsFrom.setText(onlineStore.ShipsFrom);
        }

        if ((onlineStore.Warranty == null) || onlineStore.Warranty.isEmpty()) {
            item.warrantyLayout.setVisibility(View.GONE);
        } else {
            item.warrantyLayout.setVisibility(View.VISIBLE);
            item.txtWarranty.setText(onlineStore.Warranty);
        }

        if ((onlineStore.DeliveryInfo == null) || onlineStore.DeliveryInfo.isEmpty()) {
            item.deliveryLayout.setVisibility(View.GONE);
        } else {
            item.deliveryLayout.setVisibility(View.VISIBLE);
            item.txtDelivery.setText(onlineStore.DeliveryInfo);
        }

        if ((onlineStore.Notes == null) || onlineStore.Notes.isEmpty()) {
            item.notesLayout.setVisibility(View.GONE);
        } else {
            item.notesLayout.setVisibility(View.VISIBLE);
            // Notes are rendered as HTML, so markup in them is styled rather than shown as text.
            item.txtNotes.setText(Html.fromHtml(onlineStore.Notes));
        }

        // The logo and the store info area both open the review screen for the same storeid.
        item.storeLogo.setOnClickListener(view ->
                StoreReviewActivity_.intent(context).storeId(onlineStore.storeid).start());

        item.storeInfoLayout.setOnClickListener(view ->
                StoreReviewActivity_.intent(context).storeId(onlineStore.storeid).start());

        Picasso.with(context)
                .load(imageUrl)
                .resize(ScreenHelpers.getScreenWidth(context) / 4, 0)
                .into(item.storeLogo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
