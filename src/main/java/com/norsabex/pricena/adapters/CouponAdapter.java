/*
 * Binds a list of store offers to home-screen coupon cards in a RecyclerView. onCreateViewHolder
 * inflates the card and caches its child views in the holder. onBindViewHolder fills in the store
 * name and offer text and loads the store logo from the image host through Picasso. It also wires
 * the see-all control to open a search filtered to that offer. The list is read by position and is
 * not modified here.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreOffer;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.SearchLauncher;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final FontTextView storeName;
        final FontTextView couponText;
        final View seeAll;

        public CouponViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            storeName = itemView.findViewById(R.id.storeName);
            couponText = itemView.findViewById(R.id.txtCoupon);
            seeAll = itemView.findViewById(R.id.seeAll);
        }
    }

    /**
     * Held by reference, not copied, so callers that change the list afterwards must notify the
     * adapter themselves; getItemCount and onBindViewHolder read it directly.
     */
    private final List<StoreOffer> offers;

    public CouponAdapter(List<StoreOffer> offers) {
        this.offers = offers;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_screen_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int index) {
        StoreOffer item = offers.get(index);
        Context context = holder.itemView.getContext();
        String baseUrl = PricenaApplication.getImgHomeUrl();
        // A missing logo name falls back to the shared placeholder image. For example, Logo
        // "a.png" gives baseUrl + "/images/stores/a.png", while null gives baseUrl +
        // "/images/no_image.jpg".
        String logo = item.Logo != null ? baseUrl + "/images/stores/" + item.Logo : baseUrl + "/images/no_image.jpg";

        holder.storeName.setText(item.Name);
        holder.couponText.setText(item.OfferText);

        final int size56 = (int) LocaleUtils.dpToPx(context, 56);
        RequestCreator request = Picasso.with(context).load(logo);
        // A target height of 0 makes Picasso keep the logo's aspect ratio while fitting it to the
        // 56 dp width.
        request.resize(size56, 0);
        request.b();
        request.into(holder.logo);

        holder.seeAll.setOnClickListener(view -> {
            String suggestedSearch;
            SearchParams searchParams;

            // In Arabic the query is a fixed Arabic word before the store name; other locales put
            // the localized offers_title string after the name, separated by a space.
            if (LocaleUtils.isArabic())
                suggestedSearch = "عروض " + item.Name;
            else
                suggestedSearch = item.Name + " " + context.getString(R.string.offers_title);

            searchParams = new SearchParams();
            // The offer id is what restricts the search; offerStoreName only carries the suggested
            // text built above.
            searchParams.offer = item.OfferID;
            searchParams.offerStoreName = suggestedSearch;

            SearchLauncher.openSearch(view.getContext(), searchParams);
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
}
