/*
 * Binds international store offers into offer cards whose holder type comes from
 * OnlineStoresAdapter. Each card shows store name and logo, product name, currency and formatted
 * price. Delivery, warranty, ships-from and notes sections appear only when their text is
 * non-empty. Tapping the logo opens the store review screen, and the shop button reports the offer
 * to a hosting context that implements InternationalOfferSelectedCallback. A more/less toggle
 * flips the store's expanded flag and rebinds all rows.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.InternationalOfferSelectedCallback;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InternationalStoresAdapter extends RecyclerView.Adapter<OnlineStoresAdapter.InternationalStoreItem> {

    /**
     * The caller's list. The expanded flag lives on these store objects, so open cards stay open
     * across view recycling.
     */
    private final ArrayList<InternationalStore> items;

    public InternationalStoresAdapter(ArrayList<InternationalStore> items) {
        this.items = items;
    }

    @Override
    public OnlineStoresAdapter.InternationalStoreItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OnlineStoresAdapter.InternationalStoreItem(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offer, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OnlineStoresAdapter.InternationalStoreItem item, int position) {
        final Context context = item.itemView.getContext();
        final InternationalStore store = items.get(position);
        final String homeUrl = PricenaApplication.getImageHomeUrl();

        String storeName = store.StoreName;
        item.storeName.setText(storeName);
        // The logo URL is built from the image home URL, falling back to a shared no-image path
        // when the store has no logo.
        String img = store.Storelogo != null ? homeUrl + "/images/stores/" + store.Storelogo : homeUrl + "/images/no_image.jpg";

        item.name.setText(store.name);
        item.currency.setText(PricenaApplication.getCurrency());
        item.price.setText(Product.formatPrice(store.price, 0.5f));

        item.storeLogo.setOnClickListener(v -> StoreReviewActivity_.intent(context).storeId(store.StoreID).start());
        // Acts only when the context implements the callback. The featured-store preference is set
        // to 0 before the offer at the position captured during binding is passed on.
        item.btnGoToShop.setOnClickListener(v -> {
                    if (context instanceof InternationalOfferSelectedCallback) {
                        PricenaApplication.getPreferences().isStoreFeatured().put(0);
                        ((InternationalOfferSelectedCallback) context).onInternationalOfferSelected(items.get(position), position);
                    }
                }
        );

        // The star rating is always hidden in this list.
        item.starsLayout.setVisibility(View.GONE);

        // Each optional section is hidden when its text is empty and shown otherwise, so a
        // recycled card never keeps a previous store's section.
        if (TextUtils.isEmpty(store.DeliveryInfo)) {
            item.deliveryLayout.setVisibility(View.GONE);
        } else {
            item.deliveryLayout.setVisibility(View.VISIBLE);
            item.txtDelivery.setText(store.DeliveryInfo);
        }

        if (TextUtils.isEmpty(store.Warranty)) {
            item.warrantyLayout.setVisibility(View.GONE);
        } else {
            item.warrantyLayout.setVisibility(View.VISIBLE);
            item.txtWarranty.setText(store.Warranty);
        }

        if (TextUtils.isEmpty(store.ShipsFrom)) {
            item.shipsFromLayout.setVisibility(View.GONE);
        } else {
            item.shipsFromLayout.setVisibility(View.VISIBLE);
            item.txtShipsFrom.setText(store.ShipsFrom);
        }

        if (TextUtils.isEmpty(store.Notes)) {
            item.notesLayout.setVisibility(View.GONE);
        } else {
            item.notesLayout.setVisibility(View.VISIBLE);
            // Notes are rendered as HTML markup rather than plain text.
            item.txtNotes.setText(Html.fromHtml(store.Notes));
        }

        // The width is a quarter of the screen, and a height of 0 lets Picasso keep the aspect
        // ratio.
        Picasso.with(context).load(img).resize(ScreenHelpers.getScreenWidth(context) / 4, 0).into(item.storeLogo);

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.moreInfo.getLayoutParams();
        // When expanded, the toggle is pinned bottom-end with 8dp margins and reads less-info.
        // When collapsed, it is centered with no margins and the details container is hidden.
        layoutParams.gravity = store.expanded ? Gravity.END | Gravity.BOTTOM : Gravity.CENTER;
        final int margin = (int) SystemHelpers.convertDpToPx(context, 8f);
        if (store.expanded) {
            item.moreInfo.setText(context.getString(R.string.less_info));
            item.container.setVisibility(View.VISIBLE);
            layoutParams.setMargins(margin, margin, margin, margin);
        } else {
            item.moreInfo.setText(context.getString(R.string.more_info));
            item.container.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
        }

        item.moreInfo.setOnClickListener(v -> {
            // Flipping the flag and refreshing the whole list re-runs the layout code above for
            // this card.
            store.expanded = !store.expanded;
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
