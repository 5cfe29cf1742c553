/*
 * Shows one row per product model variation, with its option values joined by commas and its price
 * prefixed by the app currency. Tapping a row passes that joined text to the context when it
 * implements OnOptionClickListener; otherwise the tap does nothing.
 */
package com.norsabex.pricena.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.listeners.OnOptionClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class VariationsAdapter extends RecyclerView.Adapter<VariationsAdapter.OptionViewHolder> {

    /**
     * Held by reference, so changes to the caller's list appear here after a notify call.
     */
    private final List<ProductModelVariation> variations;

    public VariationsAdapter(List<ProductModelVariation> productModelVariations, String currency) {
        variations = productModelVariations;
    }


    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        String importedCurrency = PricenaApplication.getCurrency();
        ProductModelVariation productModelVariation = variations.get(position);
        StringBuilder optionBuilder = null;
        for (int i = 0; i < productModelVariation.model_variations.size(); i++) {
            // The flag belongs to the variation, not to each value, so either all values are
            // joined or none are. Values Red and 64GB give "Red, 64GB", while a flag other than
            // "1" leaves the name empty.
            if (productModelVariation.IncludeInAllOptionsMenu.equals("1")) {
                if (optionBuilder == null) {
                    optionBuilder = new StringBuilder();
                    optionBuilder.append(productModelVariation.model_variations.get(i).value);
                } else {
                    optionBuilder.append(", ").append(productModelVariation.model_variations.get(i).value);
                }
            }
        }
        // With no qualifying values, an empty builder clears the name on a recycled row.
        if (optionBuilder == null) {
            optionBuilder = new StringBuilder();
        }
        // A fixed string is captured for the click handler so it carries this row's text.
        String optionBuilderStr = optionBuilder.toString();
        holder.optionName.setText(optionBuilder);
        // Text direction follows the app locale rather than the text's own characters.
        holder.optionName.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // The price is formatted in the app locale, with the currency from PricenaApplication in
        // front.
        holder.price.setText(String.format(LocaleUtils.getLocale(), "%s %s", importedCurrency, Product.formatPrice(productModelVariation.price, 0.5f)));
        holder.root.setOnClickListener((view) -> {
            if (view.getContext() instanceof OnOptionClickListener) {
                ((OnOptionClickListener) view.getContext()).onOptionClick(optionBuilderStr);
            }
        });
    }


    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_options, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return variations.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        final FontTextView optionName;
        final FontTextView price;

        public OptionViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            optionName = view.findViewById(R.id.optionName);
            price = view.findViewById(R.id.price);
        }
    }

}
