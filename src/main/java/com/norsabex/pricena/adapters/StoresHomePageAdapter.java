/*
 * Shows store logos on the home page, and tapping a logo starts a search limited to that store.
 * The query is built from the store name, with word order depending on layout direction.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoresHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<StoreItem> stores;

    public StoresHomePageAdapter(ArrayList<StoreItem> stores) {
        this.stores = stores;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same logo holder.
        return new StoreItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_store, parent, false));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding happens only for StoreItemHolder, so any other holder type is left untouched.
        if (viewHolder instanceof StoreItemHolder) {
            Context context = viewHolder.itemView.getContext();
            final String imageHomeUrl = PricenaApplication.getImageHomeUrl();
            final StoreItem storeItem = stores.get(position);
            String imageURL;
            // TextUtils.isEmpty covers both null and "", and either one selects the placeholder
            // image.
            if (!TextUtils.isEmpty(storeItem.StoreLogo))
                imageURL = imageHomeUrl + "/images/stores/" + storeItem.StoreLogo;
            else
                imageURL = imageHomeUrl + "/images/no_image.jpg";
            int width = (int) SystemHelpers.convertDpToPx(context, 50f);
            // The logo is scaled to 50dp wide with proportional height, is never enlarged past its
            // own size, and shows no_image if loading fails.
            Picasso.with(context).load(imageURL).error(R.drawable.no_image).resize(width, 0).onlyScaleDown().into(((StoreItemHolder) viewHolder).storeLogo);
            (((StoreItemHolder) viewHolder).storeLogo).setOnClickListener(view -> {
                // A new SearchParams is built on every tap, with only the stores filter set to
                // this store's id.
                final SearchParams params = new SearchParams();
                params.stores = storeItem.StoreID;
                String query;
                // Left-to-right puts the name before the localized products word; right-to-left
                // puts a fixed literal before the name instead.
                if (!SystemHelpers.isRTL()){
                    query = String.format("%s %s", storeItem.Name, view.getContext().getString(R.string.products));
                } else {
                    query = String.format("%s %s", "منتجات", storeItem.Name);
                }
                ActivityHelpers.startSearchActivity(view.getContext(), params, query);
            });
        }
    }

    static class StoreItemHolder extends RecyclerView.ViewHolder {
        final ImageView storeLogo;

        public StoreItemHolder(View itemView) {
            super(itemView);
            storeLogo = itemView.findViewById(R.id.storeLogo);

        }
    }
}
