/*
 * Binds store offers to cards that show either a coupon section or an offer section, depending on
 * the offer type. Binding sets the store name and loads the logo through Picasso, capped at 50 dp
 * wide without upscaling. It makes the see-all control open a search restricted to that offer.
 * Coupon and offer text go to separate views, and only the section matching OfferType is made
 * visible.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreOffer;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class StoreOffersAdapter extends RecyclerView.Adapter<StoreOffersAdapter.StoreOffersViewHolder> {

    /**
     * Caches both the coupon and the offer section of one card so that onBindViewHolder can switch
     * between them without further lookups.
     */
    static class StoreOffersViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final FontTextView storeName;
        final FontTextView couponText;
        final FontTextView offerText;
        final View seeAll;
        final View offerLayout;
        final View couponLayout;

        public StoreOffersViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            storeName = itemView.findViewById(R.id.storeName);
            couponText = itemView.findViewById(R.id.txtCoupon);
            offerText = itemView.findViewById(R.id.txtOffer);
            offerLayout = itemView.findViewById(R.id.offerLayout);
            couponLayout = itemView.findViewById(R.id.couponLayout);
            seeAll = itemView.findViewById(R.id.seeAll);
        }
    }

    private final List<StoreOffer> offers;

    public StoreOffersAdapter(List<StoreOffer> offers) {
        this.offers = offers;
    }

    @Override
    public StoreOffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreOffersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_offers, parent, false));
    }

    @Override
    public void onBindViewHolder(StoreOffersViewHolder holder, int index) {
        StoreOffer item = offers.get(index);
        Context context = holder.itemView.getContext();
        String baseUrl = PricenaApplication.getImageHomeUrl();
        // As with the coupon cards, a null Logo falls back to no_image.jpg on the same image host.
        String logo = item.Logo != null ? baseUrl + "/images/stores/" + item.Logo : baseUrl + "/images/no_image.jpg";

        holder.storeName.setText(item.Name);

        final int size50 = (int) SystemHelpers.convertDpToPx(context, 50);
        RequestCreator request = Picasso.with(context).load(logo);
        // A height of 0 keeps the aspect ratio, and onlyScaleDown leaves logos narrower than 50 dp
        // at their own size instead of enlarging them.
        request.resize(size50, 0);
        request.onlyScaleDown();
        request.into(holder.logo);

        holder.seeAll.setOnClickListener(view -> {
            String suggestedSearch;
            SearchParams searchParams;

            // Word order follows layout direction: right-to-left puts a fixed Arabic word before
            // the store name, and left-to-right appends offers_title after it.
            if (SystemHelpers.isRTL())
                suggestedSearch = "عروض " + item.Name;
            else
                suggestedSearch = item.Name + " " + context.getString(R.string.offers_title);

            // The offer id does the filtering; offerStoreName only carries the display text built
            // above.
            searchParams = new SearchParams();
            searchParams.offer = item.OfferID;
            searchParams.offerStoreName = suggestedSearch;

            ActivityHelpers.startSearchActivity(view.getContext(), searchParams);
        });

        // Both checks compare exact lower-case strings, so "Coupon" matches neither. For an
        // unmatched type neither layout's visibility is set, and a recycled card keeps whichever
        // section its previous binding showed.
        if (item.OfferType.equals("coupon")) {
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.offerLayout.setVisibility(View.GONE);

            holder.couponText.setText(item.OfferText);
        }

        // This is checked separately from the coupon branch, but one value cannot equal both
        // strings, so at most one branch runs.
        if (item.OfferType.equals("offer")) {
            holder.couponLayout.setVisibility(View.GONE);
            holder.offerLayout.setVisibility(View.VISIBLE);

            holder.offerText.setText(item.OfferText);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly; it is never copied or changed here.
        return offers.size();
    }
}
