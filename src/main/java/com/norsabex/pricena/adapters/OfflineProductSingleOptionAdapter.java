/*
 * Lists the choices for one option, with a blue check beside each choice equal to the current
 * value and a gray circle beside the rest. Tapping a row sends the option name and the tapped
 * value to the host context only if it implements OptionValueSelectedCallback.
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

public class OfflineProductSingleOptionAdapter extends RecyclerView.Adapter<OfflineProductSingleOptionAdapter.ViewHolder> implements View.OnClickListener {

    private final List<String> options;
    private final String currentValue;
    private final String currentOptionName;

    public OfflineProductSingleOptionAdapter(List<String> options, String currentOptionName, String currentValue) {
        this.options = options;
        this.currentValue = currentValue;
        this.currentOptionName = currentOptionName;
    }

    @Override
    public OfflineProductSingleOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_option_offline_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineProductSingleOptionAdapter.ViewHolder holder, int position) {
        holder.optionName.setText(options.get(position));
        // equals is called on currentValue, so it must be non-null. The match is an exact string
        // comparison, so if the list holds duplicates, every copy of the current value is checked.
        holder.checkmark.setImageResource(currentValue.equals(options.get(position)) ?
                R.drawable.option_selected_blue :
                R.drawable.gray_circle);
        holder.itemView.setOnClickListener(this);
        // The adapter position is stored as the tag, so the shared onClick listener can tell which
        // option was tapped.
        holder.itemView.setTag(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onClick(View view) {
        // Turns the tag back into a list index. The selection is only reported; this adapter never
        // moves its own check mark, since currentValue is fixed when it is built.
        int position = (int) view.getTag();
        if (view.getContext() instanceof OptionValueSelectedCallback) {
            ((OptionValueSelectedCallback) view.getContext()).onOptionValueSelected(currentOptionName, options.get(position));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FontTextView optionName;
        final ImageView checkmark;

        public ViewHolder(View view) {
            super(view);
            optionName = (FontTextView) view.findViewById(R.id.optionName);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
        }

    }
}
