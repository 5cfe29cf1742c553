/*
 * Lists string options, showing a checkmark on the one that equals the value fixed at
 * construction. A tapped option is passed with the key to the hosting context if it implements
 * OptionListener. The checkmark moves only when the caller builds a new adapter.
 */
package com.norsabex.pricena.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.listeners.OptionListener;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class SingleOptionAdapter2 extends RecyclerView.Adapter<SingleOptionAdapter2.OptionViewHolder> {
    private final List<String> options;
    private final String selectedValue;
    private final String key;

    public SingleOptionAdapter2(List<String> options, String key, String selectedValue) {

        this.options = options;
        this.selectedValue = selectedValue;
        this.key = key;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {

        holder.optionName.setText(options.get(position));
        // The comparison is exact and case-sensitive against the option text.
        holder.checkmark.setImageResource(selectedValue.equals(options.get(position)) ? R.drawable.option_selected_blue : R.drawable.gray_circle);

        // The key is passed through unchanged with the option text; a context that is not an
        // OptionListener ignores the tap.
        holder.itemView.setOnClickListener(view -> {
            if(view.getContext() instanceof OptionListener){
                ((OptionListener)view.getContext()).onOptionSelected(key, options.get(position));
            }
        });
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemLayout = inflater.inflate(R.layout.item_single_option_offline_list, parent, false);
        return new OptionViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {

        private final FontTextView optionName;
        private final ImageView checkmark;

        public OptionViewHolder(View itemView) {

            super(itemView);

            optionName = itemView.findViewById(R.id.optionName);
            checkmark = itemView.findViewById(R.id.checkmark);
        }
    }
}
