/*
 * Lists product variations, one row each, showing the variation string and its starting price in
 * the app currency. Each bind sets the text direction from the app's RTL setting and formats the
 * price with the app locale. Tapping a row passes the variation string to the host context when it
 * implements AllOptionsItemSelectedCallback.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductVariation;
import com.norsabex.pricena.callbacks.AllOptionsItemSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class ProductAllOptionsAdapter extends RecyclerView.Adapter<ProductAllOptionsAdapter.ViewHolder> {

    private final List<ProductVariation> productVariations;

    public ProductAllOptionsAdapter(List<ProductVariation> productVariations) {
        this.productVariations = productVariations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_options, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions map one-to-one onto the list, with no header rows, so the position is used
        // directly as the index.
        ProductVariation productVariation = productVariations.get(position);
        String currency = PricenaApplication.getCurrency();
        holder.optionName.setText(productVariation.variationstring);
        holder.optionName.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // The price comes from FromPrice and shows as the currency, a space and the formatted
        // amount.
        holder.price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", currency, Product.formatPrice(productVariation.FromPrice, 0.5f)));
        // The lambda reads variationstring when tapped, so it reports this variation's string. If
        // the host context does not implement the callback, the tap is ignored.
        holder.root.setOnClickListener(view -> {
            if (view.getContext() instanceof AllOptionsItemSelectedCallback) {
                AllOptionsItemSelectedCallback callback = (AllOptionsItemSelectedCallback) view.getContext();
                callback.onAllOptionsItemSelected(productVariation.variationstring);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows and the list must be
        // non-null.
        return productVariations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout root;
        final FontTextView optionName;
        final FontTextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            optionName = (FontTextView) itemView.findViewById(R.id.optionName);
            price = (FontTextView) itemView.findViewById(R.id.price);
        }
    }
}
