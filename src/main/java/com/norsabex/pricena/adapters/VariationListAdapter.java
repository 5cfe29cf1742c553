/*
 * Lists a product's variations by name and starting price. Tapping a row passes its variation
 * string to the hosting Context when that Context implements OnOptionClickListener.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductVariation;
import com.norsabex.pricena.listeners.OnOptionClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class VariationListAdapter extends RecyclerView.Adapter<VariationListAdapter.VariationViewHolder> {
    /**
     * The constructor stores the caller's list without copying it, and that list sets the row
     * order and count.
     */
    private final List<ProductVariation> variations;

    public VariationListAdapter(List<ProductVariation> variations) {
        this.variations = variations;
    }

    @Override
    public void onBindViewHolder(VariationViewHolder holder, int position) {
        ProductVariation pv = variations.get(position);
        // The currency from PricenaApplication goes before every price.
        String currency = PricenaApplication.getCurrency();

        holder.optionNameView.setText(pv.variationstring);
        holder.optionNameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // Shows the currency, a space, and the result of Product.formatPrice applied to FromPrice,
        // formatted with LocaleUtils.getLocale().
        holder.priceView.setText(String.format(LocaleUtils.getLocale(), "%s %s", currency, Product.formatPrice(pv.FromPrice, 0.5f)));

        // The callback receives only variationstring, so the host must identify the chosen
        // variation by that string.
        holder.rootLayout.setOnClickListener(v -> {
            Context context = v.getContext();
            if (context instanceof OnOptionClickListener) {
                ((OnOptionClickListener) context).onOptionClick(pv.variationstring);
            }
        });
    }

    @Override
    public VariationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VariationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_options, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed in.
        return variations.size();
    }

    static class VariationViewHolder extends RecyclerView.ViewHolder {
        final FontTextView optionNameView;
        final FontTextView priceView;
        final LinearLayout rootLayout;

        public VariationViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            optionNameView = itemView.findViewById(R.id.optionName);
            priceView = itemView.findViewById(R.id.price);
        }
    }
}
