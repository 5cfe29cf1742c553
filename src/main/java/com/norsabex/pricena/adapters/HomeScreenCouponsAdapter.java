/*
 * Binds a list of store offers to a RecyclerView of coupon cards. Each card shows the store name,
 * the offer text, a logo loaded from the image host, and a link that opens a search filtered to
 * that offer. onCreateViewHolder inflates a card, StoresItem looks up its child views once, and
 * onBindViewHolder fills them for each position.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreOffer;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeScreenCouponsAdapter extends RecyclerView.Adapter<HomeScreenCouponsAdapter.StoresItem> {

    private final List<StoreOffer> items;

    public HomeScreenCouponsAdapter(List<StoreOffer> items){
        this.items = items;

    }

    // create a new view
    @Override
    public HomeScreenCouponsAdapter.StoresItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_screen_coupon, parent, false);

        return new HomeScreenCouponsAdapter.StoresItem(view);

    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final HomeScreenCouponsAdapter.StoresItem mHolder, int position) {

        final StoreOffer item = items.get(position);

        final Context context = mHolder.itemView.getContext();





        String host = PricenaApplication.getImageHomeUrl();
        String logoPath;
        // A null Logo falls back to the shared placeholder image; otherwise the file name goes
        // under the stores folder, so "a.png" gives host + "/images/stores/a.png".
        if(item.Logo  == null) logoPath = host + "/images/no_image.jpg";
        else logoPath = host + "/images/stores/" + item.Logo;

        mHolder.storeName.setText(item.Name);
        mHolder.couponText.setText(item.OfferText);
        // 56dp in pixels is the target width; a height of 0 keeps the aspect ratio, and
        // onlyScaleDown leaves smaller logos at their own size.
        int height = (int) SystemHelpers.convertDpToPx(context, 56);
        Picasso.with(context)
                .load(logoPath)
                .resize(height , 0)
                .onlyScaleDown()
                .into(mHolder.logo);

        mHolder.seeAll.setOnClickListener(view -> {
            // In right-to-left locales a fixed prefix goes before the store name; otherwise the
            // localized offers title follows the name.
            String title = SystemHelpers.isRTL() ? "عروض " + item.Name :  item.Name + " " + context.getString(R.string.offers_title);
            SearchParams params = new SearchParams();
            // The search is filtered by OfferID, and the built title is passed along for display.
            params.offer = item.OfferID;
            params.offerStoreName = title;
            ActivityHelpers.startSearchActivity(view.getContext(), params);

        });



    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Child views are found once per inflated card, so each rebind reuses them without repeated
     * lookups.
     */
    static class StoresItem extends RecyclerView.ViewHolder {
        final ImageView logo;
        final FontTextView storeName;
        final FontTextView couponText;
        final View seeAll;
        public StoresItem(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.logo);
            storeName = (FontTextView) view.findViewById(R.id.storeName);
            couponText = (FontTextView) view.findViewById(R.id.txtCoupon);
            seeAll = view.findViewById(R.id.seeAll);
        }
    }
}
