/*
 * Binds a list of international store offers, one row per store, using the offer holder type
 * declared in ProductDetailsAdapter. Each row shows the store name and logo, product name and
 * price, plus delivery, warranty, ships-from and notes lines that are hidden when empty. A
 * more/less toggle flips the store's own expanded flag and rebinds the whole list, so expansion
 * state lives in the InternationalStore objects, not in holders.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.listeners.OfferClickListener;
import com.norsabex.pricena.utils.LocaleUtils;
import com.norsabex.pricena.utils.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class StoreOffersAdapter2 extends RecyclerView.Adapter<ProductDetailsAdapter.InternationalOfferHolder> {

    /**
     * Held as passed in; the row count follows this list's size.
     */
    private final ArrayList<InternationalStore> stores;

    public StoreOffersAdapter2(@NonNull ArrayList<InternationalStore> stores) {
        this.stores = stores;
    }

    /**
     * Every view property set here is set in both states, because recycled holders would otherwise
     * carry over another store's values.
     */
    @Override
    public void onBindViewHolder(@NonNull ProductDetailsAdapter.InternationalOfferHolder holder, int position) {
        Context context = holder.itemView.getContext();
        InternationalStore store = stores.get(position);

        String imgPrefix = PricenaApplication.getImgHomeUrl();

        holder.storeName.setText(store.StoreName);

        // With a logo, the path is the image host prefix plus "/images/stores/" plus the logo
        // name; with no logo, it is a placeholder image under the same prefix.
        String storeImgPath = store.Storelogo != null ? (imgPrefix + "/images/stores/" + store.Storelogo) : (imgPrefix + "/images/no_image.jpg");

        holder.productName.setText(store.name);
        holder.currency.setText(PricenaApplication.getCurrency());
        holder.price.setText(Product.formatPrice(store.price, 0.5f));
        // Tapping the logo opens the review screen for this store's StoreID.
        holder.storeLogo.setOnClickListener(v -> StoreReviewActivity_.builder(context).storeId(store.StoreID).start());

        // Does nothing unless the hosting context implements OfferClickListener. It selects tab 0
        // first, then reports the offer with the source label "store-grid".
        holder.goToShopButton.setOnClickListener(v -> {
            if (context instanceof OfferClickListener) {
                PricenaApplication.getSettings().setSelectedTab(0);
                ((OfferClickListener) context).onOfferClick(stores.get(position), position, "store-grid");
            }
        });

        // Star ratings are never shown for these offers.
        holder.starsLayout.setVisibility(View.GONE);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the delivery line.
        if (TextUtils.isEmpty(store.DeliveryInfo)) {
            holder.deliveryLayout.setVisibility(View.GONE);
        } else {
            holder.deliveryLayout.setVisibility(View.VISIBLE);
            holder.delivery.setText(store.DeliveryInfo);
        }

        if (TextUtils.isEmpty(store.Warranty)) {
            holder.warrantyLayout.setVisibility(View.GONE);
        } else {
            holder.warrantyLayout.setVisibility(View.VISIBLE);
            holder.warranty.setText(store.Warranty);
        }

        if (TextUtils.isEmpty(store.ShipsFrom)) {
            holder.shipsFromLayout.setVisibility(View.GONE);
        } else {
            holder.shipsFromLayout.setVisibility(View.VISIBLE);
            holder.shipsFrom.setText(store.ShipsFrom);
        }

        if (TextUtils.isEmpty(store.Notes)) {
            holder.notesLayout.setVisibility(View.GONE);
        } else {
            holder.notesLayout.setVisibility(View.VISIBLE);
            // Notes are rendered as HTML markup rather than plain text.
            holder.notes.setText(Html.fromHtml(store.Notes));
        }

        RequestCreator requestCreator = Picasso.with(context).load(storeImgPath);
        // Requests a width of a quarter of the screen; a height of 0 lets Picasso keep the image's
        // aspect ratio.
        requestCreator.resize(ScreenUtils.getScreenWidth(context) / 4, 0);
        requestCreator.into(holder.storeLogo);

        // Expanded rows put the toggle at the bottom end with 8dp margins; collapsed rows centre
        // it with no margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.moreInfo.getLayoutParams();
        params.gravity = store.expanded ? Gravity.END | Gravity.BOTTOM : Gravity.CENTER;

        int margin = (int) (LocaleUtils.dpToPx(context, 8));

        if (store.expanded) {
            holder.moreInfo.setText(context.getString(R.string.less_info));
            holder.container.setVisibility(View.VISIBLE);
            params.setMargins(margin, margin, margin, margin);
        } else {
            holder.moreInfo.setText(context.getString(R.string.more_info));
            holder.container.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }

        holder.moreInfo.setOnClickListener(v -> {
            // Changes the store object itself, then rebinds every row so this method redraws the
            // row in its new state.
            store.expanded = !store.expanded;
            notifyDataSetChanged();
        });
    }

    @Override
    public @NonNull ProductDetailsAdapter.InternationalOfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductDetailsAdapter.InternationalOfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }


}
