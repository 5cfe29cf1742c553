/*
 * Lists the possible values of one option, marks the one equal to the current value, and reports
 * the option name with the tapped value to the hosting Context when it implements
 * OptionValueSelectedCallback.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.callbacks.OptionValueSelectedCallback;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class ProductSingleOptionAdapter extends RecyclerView.Adapter<ProductSingleOptionAdapter.ViewHolder> {

    private final List<String> options;
    /**
     * equals is called on this value for every row, so it must not be null.
     */
    private final String currentValue;
    private final String currentOptionName;

    public ProductSingleOptionAdapter(List<String> options, String currentOptionName, String currentValue)
    {
        this.options = options;
        this.currentValue = currentValue;
        this.currentOptionName = currentOptionName;
    }

    @Override
    public ProductSingleOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_option_offline_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.optionName.setText(options.get(position));
        // The blue selected icon marks each row whose text equals currentValue, and every other
        // row gets the gray circle; if that value appears more than once, every copy is marked.
        holder.checkmark.setImageResource(currentValue.equals(options.get(position)) ? R.drawable.option_selected_blue : R.drawable.gray_circle);

        // Sends the fixed option name together with this row's value, so the receiver knows which
        // option changed and to what; position is the one captured at this bind.
        holder.itemView.setOnClickListener(view -> {
            if(view.getContext() instanceof OptionValueSelectedCallback) {
                ((OptionValueSelectedCallback) view.getContext()).onOptionValueSelected(currentOptionName, options.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FontTextView optionName;
        final ImageView checkmark;

        public ViewHolder(View v) {
            super(v);
            optionName = (FontTextView)v.findViewById(R.id.optionName);
            checkmark = (ImageView)v.findViewById(R.id.checkmark);
        }
    }
}
