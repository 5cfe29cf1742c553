/*
 * Shows search autocomplete results as a RecyclerView list that mixes section headers with
 * clickable result rows. getItemViewType sorts each HitEntity into a header (null _source), a
 * store hit or a regular hit, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder builds each row's text from _type, showing the matched value in colour through
 * Html.fromHtml, and turns header entries into an upper-cased, localized section title. Tapping a
 * row passes its hit to the hosting Context when that Context implements
 * AutocompleteSelectedCallback.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.HitEntity;
import com.norsabex.pricena.callbacks.AutocompleteSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers and hits sit in one list, and their order is the display order. The constructor
     * stores the caller's list itself, not a copy.
     */
    private final ArrayList<HitEntity> hits;

    public AutocompleteAdapter(ArrayList<HitEntity> hits) {
        this.hits = hits;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 is a header and 1 is a regular hit. Every
        // other value gets the store layout, and 2 is the only other value produced.
        if(viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.autocomplete_header, parent, false));
        } else if(viewType==1){
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autocomplete, parent, false));
        }
        else {
            // Store rows also use ItemViewHolder, so both item layouts are read through the same
            // view ids. Only store rows load an image into logoView.
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autocomplete_store, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // The count includes header entries, because they are rows too.
        return hits.size();
    }

    // 0: section header (hit without source), 1: regular hit, 2: store hit
    @Override
    public int getItemViewType(int position) {
        // The null _source test runs first, so header entries never reach the _type comparison
        // below. For example, a hit with _source == null is type 0 even when its _type is
        // "stores".
        if(hits.get(position)._source==null)
            return 0;

       else if(TextUtils.equals("stores", hits.get(position)._type)){
            return 2;
        }
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item view's Context supplies the string resources and is also the object checked for
        // the selection callback.
        final Context context = holder.itemView.getContext();
        final Resources resources = context.getResources();

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // The listener reads the hit at holder.getAdapterPosition() at click time rather than
            // using the bound position, so it reports the row's current place in the list.
            itemHolder.rootLayout.setOnClickListener(v -> {
                // If the host does not implement AutocompleteSelectedCallback, the click does
                // nothing.
                if (context instanceof AutocompleteSelectedCallback) {
                    ((AutocompleteSelectedCallback) context).onAutocompleteSelected(hits.get(holder.getAdapterPosition()));
                }
            });

            final HitEntity hitEntity = hits.get(position);
            itemHolder.nameView.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            // The _type checks are separate ifs, not else-ifs. Each checks a different literal, so
            // at most one of them sets the text.
            if (hitEntity._type.equals("models"))

                itemHolder.nameView.setText(Html.fromHtml("<font color='#136e9e'>" + hitEntity._source.brandmodel + "</font>"));

            // A store row shows the store name in colour. It loads the logo only when the logo
            // string is non-empty.
            if (hitEntity._type.equals("stores")) {

                itemHolder.nameView.setText(Html.fromHtml("<font color='#136e9e'>" + hitEntity._source.name + "</font>"));
                String imgUrl = PricenaApplication.getImageHomeUrl();

                if (!TextUtils.isEmpty(hitEntity._source.logo)) {
                    RequestCreator request = Picasso.with(holder.itemView.getContext())
                            .load(hitEntity._source.logo);

                    // With a width of 0, Picasso scales the logo to 20dp tall and keeps its aspect
                    // ratio. For example, on a 2x density screen the logo is 40px high.
                    request.resize(0, (int) SystemHelpers.convertDpToPx(context, 20));
                    request.into(itemHolder.logoView);
                }
            }

            if (hitEntity._type.equals("brands")) {
                // Left-to-right: R.string.all, the brand in colour, then R.string.products in
                // lower case. Right-to-left uses only the R.string.all_brand_ar prefix before the
                // brand.
                if (!SystemHelpers.isRTL())
                    itemHolder.nameView.setText(Html.fromHtml(resources.getString(R.string.all) + " " + "<font color='#136e9e'>" + hitEntity._source.brand + "</font>" + " " + resources.getString(R.string.products).toLowerCase()));
                else
                    itemHolder.nameView.setText(Html.fromHtml(resources.getString(R.string.all_brand_ar) + " " + "<font color='#136e9e'>" + hitEntity._source.brand + "</font>"));
            }
            // Keyword rows set plain text, with no HTML colour markup.
            if (hitEntity._type.equals("keywords"))
                itemHolder.nameView.setText(hitEntity._source.keyword);

            // Left-to-right uses the literal English prefix "All products in: ". Right-to-left
            // takes its prefix from R.string.all_products_in_ar.
            if (hitEntity._type.equals("categories")) {
                if (!SystemHelpers.isRTL())
                    itemHolder.nameView.setText(Html.fromHtml("All products in" + ": <font color='#136e9e'>" + hitEntity._source.cat + "</font>"));
                else
                    itemHolder.nameView.setText(Html.fromHtml(resources.getString(R.string.all_products_in_ar) + ": " + "<font color='#136e9e'>" + hitEntity._source.cat + "</font>"));

            }

            if (hitEntity._type.equals("catbrand")) {
                if (!SystemHelpers.isRTL())
                    itemHolder.nameView.setText(Html.fromHtml("All " + "<font color='#136e9e'>" + hitEntity._source.brandcat + "</font>" + " products"));
                else
                    itemHolder.nameView.setText(Html.fromHtml(resources.getString(R.string.all_products_ar) + " " + "<font color='#136e9e'>" + hitEntity._source.brandcat + "</font>"));
            }
            // "for" rows join R.string.search_for and the keyword with a single space, formatted
            // with the app's current locale.
            if (hitEntity._type.equals("for"))
                itemHolder.nameView.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", context.getString(R.string.search_for), hitEntity._source.keyword));
        }
        if (holder instanceof HeaderViewHolder) {
            // If _type matches none of the known values, headerString stays null and setText(null)
            // leaves the header empty.
            String headerString = null;
            if (hits.get(position)._type.equals("models"))
                headerString = resources.getString(R.string.model_matches);
            if (hits.get(position)._type.equals("stores"))
                headerString = resources.getString(R.string.Stores);
            if (hits.get(position)._type.equals("brands"))
                headerString = resources.getString(R.string.brand_matches);
            if (hits.get(position)._type.equals("keywords"))
                headerString = resources.getString(R.string.search_suggestions);
            if (hits.get(position)._type.equals("categories"))
                headerString = resources.getString(R.string.categories_matches);
            if (hits.get(position)._type.equals("catbrand"))
                headerString = resources.getString(R.string.brands_and_categories_matches);
            if (hits.get(position)._type.equals("for"))
                headerString = resources.getString(R.string.other);

            // toUpperCase() without arguments uses the default locale. The null check stops an
            // unknown _type from throwing here.
            if (headerString != null)
                headerString = headerString.toUpperCase();

            ((HeaderViewHolder) holder).headerView.setText(headerString);
        }
    }

    /**
     * Holds the view lookups for both item layouts, so each row finds its views once instead of on
     * every bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final FontTextView nameView;
        final RelativeLayout rootLayout;
        final ImageView logoView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            rootLayout = itemView.findViewById(R.id.root);
            logoView = itemView.findViewById(R.id.logo);
        }
    }

    /**
     * Holds the one title view of the header layout.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final FontTextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header);
        }
    }
}
