/*
 * Lists a product's current option selections as rows, each showing an option name and its chosen
 * value, followed by one last row that holds an apply-filters button. getItemViewType splits
 * positions at names.size(): earlier positions bind as option rows and the last one binds as the
 * button row. When allOptionsCount is above one, the first option row becomes an "all options"
 * entry instead of a name/value pair. Each tap is passed to the hosting Context if it implements
 * the matching callback interface, and nothing happens otherwise.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.callbacks.AllOptionsSelectedCallback;
import com.norsabex.pricena.callbacks.ApplyOfflineFiltersCallback;
import com.norsabex.pricena.callbacks.CurrentOptionSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class ProductCurrentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Option names, matched by index with values and sortedOptions; its size sets how many option
     * rows there are.
     */
    private final ArrayList<String> names;
    private final ArrayList<String> values;
    /**
     * Per-option lists of available values; a list with more than one entry makes that option's
     * row tappable.
     */
    private final ArrayList<ArrayList<String>> sortedOptions;
    /**
     * Number of options; above one, it turns row 0 into the all-options entry and shifts the later
     * rows by one.
     */
    private final int allOptionsCount;

    public ProductCurrentOptionsAdapter(ArrayList<String> names, ArrayList<String> values, ArrayList<ArrayList<String>> sortedOptions, int allOptionsCount) {
        this.names = names;
        this.values = values;
        this.sortedOptions = sortedOptions;
        this.allOptionsCount = allOptionsCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for option rows; any other type gets the apply-filters button
        // layout.
        if(viewType == 0) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_options, parent, false));
        } else {
            return new ApplyFilters(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_apply_filters_btn, parent, false));
        }
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three names, positions 0 to 2 are option rows and position 3 is the
        // button, which matches a getItemCount of 4.
        if(position < names.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder) {
            // When there is more than one option, row 0 is taken over by the "all options" entry,
            // so the remaining option rows read from index position - 1; otherwise from position.
            final int index = allOptionsCount > 1 ? position - 1 : position;
            // Both branches set the visibility of every sub-view, because a holder is reused
            // between the all-options row and ordinary rows.
            if(allOptionsCount > 1 && position == 0) {
                ((ViewHolder)holder).allOptions.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).optionLayout.setVisibility(View.GONE);
                ((ViewHolder)holder).arrow.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).root.setOnClickListener(v -> {
                    if(v.getContext() instanceof AllOptionsSelectedCallback) {
                        ((AllOptionsSelectedCallback) v.getContext()).onAllOptionsSelected();
                    }
                });
                ((ViewHolder) holder).bottomShadow.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).bottomShadow.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).optionLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).allOptions.setVisibility(View.GONE);
                ((ViewHolder) holder).optionName.setText(names.get(index));
                ((ViewHolder) holder).optionName.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                ((ViewHolder) holder).optionValue.setText(values.get(index));
                // A single available value leaves nothing to choose, so the listener is cleared (a
                // reused holder may still carry one) and the arrow is made INVISIBLE, which keeps
                // its space in the layout.
                if(sortedOptions.get(index).size() > 1) {
                    ((ViewHolder) holder).root.setOnClickListener(view -> {
                        // Reports the name, the value and the shifted index, so the receiver gets
                        // the same index that was used to read names and values.
                        if(view.getContext() instanceof CurrentOptionSelectedCallback) {
                            ((CurrentOptionSelectedCallback) view.getContext()).onCurrentOptionSelected(names.get(index), values.get(index), index);
                        }
                    });
                    ((ViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).root.setOnClickListener(null);
                    ((ViewHolder) holder).arrow.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The listener is replaced on every bind, and the Context is read from itemView only when
        // the button is clicked.
        if(holder instanceof ApplyFilters) {
            ((ApplyFilters) holder).applyBtn.setOnClickListener(v -> {
                if(holder.itemView.getContext() instanceof ApplyOfflineFiltersCallback) {
                    ((ApplyOfflineFiltersCallback)holder.itemView.getContext()).onApplyOfflineFilters();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the apply-filters button, so the count is at least one even with no
        // names.
        return names.size()+1;
    }

    /**
     * Holds both layouts of an option row; onBindViewHolder decides whether allOptions or
     * optionLayout is shown.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout root;
        final FontTextView optionName;
        final FontTextView optionValue;
        final FontTextView allOptions;
        final ImageView arrow;
        final View bottomShadow;
        final LinearLayout optionLayout;

        public ViewHolder(View v) {
            super(v);
            root = (RelativeLayout)v.findViewById(R.id.root);
            optionName = (FontTextView)v.findViewById(R.id.optionName);
            optionValue = (FontTextView)v.findViewById(R.id.optionValue);
            allOptions = (FontTextView)v.findViewById(R.id.allOptions);
            arrow = (ImageView)v.findViewById(R.id.arrow);
            bottomShadow = v.findViewById(R.id.bottomShadow);
            optionLayout = (LinearLayout)v.findViewById(R.id.optionLayout);
        }
    }

    static class ApplyFilters extends RecyclerView.ViewHolder {
        final FontButton applyBtn;

        public ApplyFilters(View v) {
            super(v);
            applyBtn = (FontButton)v.findViewById(R.id.applyBtn);
        }
    }
}
