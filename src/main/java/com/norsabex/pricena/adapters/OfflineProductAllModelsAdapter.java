/*
 * Lists product model variations, each row showing its option values joined by commas and its
 * price after the app's currency code. Tapping a row passes that option text to the host context
 * only if it implements AllOptionsItemSelectedCallback; otherwise the tap does nothing.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.callbacks.AllOptionsItemSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class OfflineProductAllModelsAdapter extends RecyclerView.Adapter<OfflineProductAllModelsAdapter.ViewHolder> {

    private final List<ProductModelVariation> modelVariations;

    public OfflineProductAllModelsAdapter(List<ProductModelVariation> modelVariations) {
        this.modelVariations = modelVariations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_options_offline, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String currencyCode = PricenaApplication.getCurrency();
        ProductModelVariation variation = modelVariations.get(position);
        // The builder starts out null, so the first value is appended with no leading separator
        // and each later value gets ", " first; the values "64GB" and "Black" give "64GB, Black".
        // The IncludeInAllOptionsMenu check is made per variation, not per value, so a variation
        // adds all its values or none.
        StringBuilder optionText_stringBuilder = null;
        for (int i = 0; i < variation.model_variations.size(); i++) {
            // equals is called on the field, so IncludeInAllOptionsMenu must be non-null whenever
            // model_variations has entries.
            if ((variation.IncludeInAllOptionsMenu).equals("1")) {
                if (optionText_stringBuilder == null) {
                    optionText_stringBuilder = new StringBuilder();
                    optionText_stringBuilder.append(variation.model_variations.get(i).value);
                } else {
                    optionText_stringBuilder.append(", ");
                    optionText_stringBuilder.append(variation.model_variations.get(i).value);
                }
            }
        }
        // If no values were included, or the variation has no model values, the row shows an empty
        // option name.
        if (optionText_stringBuilder == null) {
            optionText_stringBuilder = new StringBuilder("");
        }
        // Taken as a String once, so the click lambda below captures a fixed value that the
        // handler passes on.
        String optionText = optionText_stringBuilder.toString();
        holder.optionName.setText(optionText_stringBuilder);
        // Formatted with the app locale as the currency code, a space, then the price.
        holder.price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", currencyCode, String.valueOf(variation.price)));

        holder.root.setOnClickListener(view -> {
            if (view.getContext() instanceof AllOptionsItemSelectedCallback) {
                ((AllOptionsItemSelectedCallback) view.getContext()).onAllOptionsItemSelected(optionText);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelVariations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout root;
        final FontTextView optionName;
        final FontTextView price;

        public ViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.root);
            optionName = (FontTextView) view.findViewById(R.id.optionName);
            price = (FontTextView) view.findViewById(R.id.price);
        }
    }
}
