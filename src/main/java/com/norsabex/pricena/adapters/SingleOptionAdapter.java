/*
 * Lists string options with a checkmark on the one equal to selectedOption and reports taps to the
 * hosting context. The adapter acts as the click listener for every row and finds the tapped
 * option through the position stored in the row's tag. It never changes selectedOption, which is
 * final, so the mark only moves when a new adapter is built with a different selection.
 */
package com.norsabex.pricena.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.listeners.OptionListener;
import com.norsabex.pricena.views.FontTextView;

import java.util.List;

public class SingleOptionAdapter extends RecyclerView.Adapter<SingleOptionAdapter.SingleOptionHolder> implements View.OnClickListener {

    private final List<String> options;
    /**
     * Must be non-null because equals is called on it; options are matched by exact string
     * equality.
     */
    private final String selectedOption;
    private final String optionKey;

    public SingleOptionAdapter(List<String> options, String optionKey, String selectedOption) {
        this.options = options;
        this.selectedOption = selectedOption;
        this.optionKey = optionKey;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(SingleOptionHolder holder, int position) {
        holder.nameView.setText(options.get(position));
        holder.checkmarkView.setImageResource(selectedOption.equals(options.get(position)) ?
                R.drawable.option_selected_blue :
                R.drawable.gray_circle);

        holder.itemView.setOnClickListener(this);
        // The tag holds the row's position at bind time, which onClick uses to look up the option.
        holder.itemView.setTag(holder.getPosition());
    }

    @Override
    public void onClick(View view) {
        // Taps reach the host only if its context implements OptionListener, which receives
        // optionKey together with the chosen string.
        if (view.getContext() instanceof OptionListener) {
            ((OptionListener) view.getContext()).onOptionSelected(optionKey, options.get((Integer) view.getTag()));
        }
    }

    @Override
    public SingleOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_option_offline_list, parent, false);
        return new SingleOptionHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class SingleOptionHolder extends RecyclerView.ViewHolder {

        final FontTextView nameView;
        final ImageView checkmarkView;

        public SingleOptionHolder(View itemView) {
            super(itemView);
            nameView = (FontTextView) itemView.findViewById(R.id.optionName);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }

}
