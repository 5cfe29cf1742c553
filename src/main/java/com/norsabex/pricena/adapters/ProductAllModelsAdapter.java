/*
 * Lists product model variations, one row each, showing a label built from the variation's
 * model_variations values and its price in the app currency. Each bind joins the values into the
 * label, sets its text direction from the app's RTL setting, and formats the price with the app
 * locale. Tapping a row passes that label to the host context when it implements
 * AllOptionsItemSelectedCallback.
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
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.callbacks.AllOptionsItemSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class ProductAllModelsAdapter extends RecyclerView.Adapter<ProductAllModelsAdapter.ViewHolder> {

    private final List<ProductModelVariation> modelVariations;

    public ProductAllModelsAdapter(List<ProductModelVariation> modelVariations, String headerText) {
        this.modelVariations = modelVariations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_options, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String currency = PricenaApplication.getCurrency();

        ProductModelVariation productVariation = modelVariations.get(position);

        // The builder stays null until the first value is added, so separators go only between
        // values: "Red" and "64GB" give "Red, 64GB". The IncludeInAllOptionsMenu test is the same
        // on every pass, so unless it is "1", nothing is appended.
        StringBuilder stringBuilder = null;
        for (int i = 0; i < productVariation.model_variations.size(); i++) {
            if (productVariation.IncludeInAllOptionsMenu.equals("1")) {
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(productVariation.model_variations.get(i).value);
                } else {
                    stringBuilder.append(", ");
                    stringBuilder.append(productVariation.model_variations.get(i).value);
                }
            }
        }

        // An empty model_variations list or a flag other than "1" leaves no builder, and the row
        // then shows an empty label.
        if (stringBuilder == null) stringBuilder = new StringBuilder();
        // The label is fixed into a final string so the click lambda reports exactly what this
        // bind displayed.
        final String option = stringBuilder.toString();

        holder.optionName.setText(stringBuilder);
        holder.optionName.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // The price shows as the currency, a space and the formatted price, laid out with the
        // app's current locale.
        holder.price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", currency, Product.formatPrice(productVariation.price, 0.5f)));

        holder.root.setOnClickListener(view -> {
            // The context is checked before the cast, so in a host that does not implement the
            // callback a tap does nothing.
            if (view.getContext() instanceof AllOptionsItemSelectedCallback) {
                AllOptionsItemSelectedCallback callback = (AllOptionsItemSelectedCallback) view.getContext();
                callback.onAllOptionsItemSelected(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelVariations.size();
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
