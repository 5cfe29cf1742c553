/*
 * Lists filter options, each with its name and current value, followed by one "apply" button row.
 * Three lists are read by the same index: currentOptions holds the names, optionValues the
 * selected values and filterValues the available choices for each option. When depth is above 1,
 * row 0 becomes an "all options" row and option data is read one index back. Clicks go to the
 * hosting Context through FilterListener, OptionClickListener or ApplyListener, whichever it
 * implements.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.listeners.ApplyListener;
import com.norsabex.pricena.listeners.FilterListener;
import com.norsabex.pricena.listeners.OptionClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * depth is only ever compared with 1, and that comparison decides whether row 0 is the "all
     * options" row.
     */
    private final int depth;
    private final ArrayList<String> currentOptions;
    /**
     * Values change nothing here once bound. getOptionValues returns this same list object.
     */
    private final ArrayList<String> optionValues;
    /**
     * One list of choices per option. An option row becomes clickable only when its list holds
     * more than one choice.
     */
    private final ArrayList<ArrayList<String>> filterValues;

    public FilterAdapter(ArrayList<String> currentOptions, ArrayList<String> optionValues, ArrayList<ArrayList<String>> filterValues, int depth) {
        this.currentOptions = currentOptions;
        this.optionValues = optionValues;
        this.filterValues = filterValues;
        this.depth = depth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is an option row, and every other type is the apply button.
        if (viewType == 0) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_options, parent, false));
        } else {
            return new ApplyButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_apply_filters_btn, parent, false));
        }
    }

    public ArrayList<String> getOptionValues() {
        return optionValues;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position below currentOptions.size() is an option row, and the final position is
        // the apply button. For example, with 3 options and depth 2 the count is 4: position 0 is
        // "all options", positions 1 and 2 read index 0 and 1, and position 3 is the apply button.
        if (position < currentOptions.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OptionViewHolder) {
            // In this mode row 0 comes before the option entries. Every other row reads its data
            // at position - 1.
            if (depth > 1 && position == 0) {
                OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
                // Each branch sets the visibility of every view it switches, because a recycled
                // holder may last have been bound in the other mode.
                optionViewHolder.allOptionsView.setVisibility(View.VISIBLE);
                optionViewHolder.optionLayout.setVisibility(View.GONE);
                optionViewHolder.arrowView.setVisibility(View.VISIBLE);
                // Reads the Context from the clicked view, and calls onAllOptionsClick only when
                // the host implements FilterListener.
                optionViewHolder.rootLayout.setOnClickListener(v -> {
                    Context context = v.getContext();
                    if (context instanceof FilterListener) {
                        ((FilterListener) context).onAllOptionsClick();
                    }
                });
                optionViewHolder.bottomShadowView.setVisibility(View.GONE);
            } else {
                OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
                optionViewHolder.bottomShadowView.setVisibility(View.VISIBLE);
                optionViewHolder.optionLayout.setVisibility(View.VISIBLE);
                optionViewHolder.allOptionsView.setVisibility(View.GONE);
                // Example: with depth 3, position 2 reads index 1. With depth 1, position 2 reads
                // index 2.
                final int index = depth > 1 ? position - 1 : position;
                // If index is out of range for a list, the text is left as it was.
                if (currentOptions.size() > index && index >= 0) {
                    optionViewHolder.optionNameView.setText(currentOptions.get(index));
                }

                if (optionValues.size() > index && index >= 0) {
                    optionViewHolder.optionValueView.setText(optionValues.get(index));
                }

                optionViewHolder.optionNameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                // index is effectively final, so the click lambda reports the index this row was
                // bound with. The listener receives the name, the value and that index.
                if (index >= 0 && filterValues.size() > index && filterValues.get(index).size() > 1) {
                    optionViewHolder.rootLayout.setOnClickListener(v -> {
                        Context context = v.getContext();
                        if (context instanceof OptionClickListener) {
                            ((OptionClickListener) context).onOptionSelected(currentOptions.get(index), optionValues.get(index), index);
                        }
                    });
                    optionViewHolder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the listener matters because a recycled holder could still carry
                    // the listener of an earlier clickable option. INVISIBLE, unlike GONE, keeps
                    // the arrow's space in the layout.
                    optionViewHolder.rootLayout.setOnClickListener(null);
                    optionViewHolder.arrowView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (holder instanceof ApplyButtonViewHolder) {
            ((ApplyButtonViewHolder) holder).applyButton.setOnClickListener(v -> {
                // Uses the holder's Context at click time and calls onApplyClick only when it
                // implements ApplyListener.
                Context context = holder.itemView.getContext();
                if (context instanceof ApplyListener) {
                    ((ApplyListener) context).onApplyClick();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the apply button. With an empty option list, the adapter shows
        // only that button.
        return currentOptions.size() + 1;
    }

    /**
     * Holds the option layout's views. allOptionsView and optionLayout are switched in turn,
     * depending on the row's mode.
     */
    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final FontTextView optionNameView;
        final FontTextView optionValueView;
        final FontTextView allOptionsView;
        final ImageView arrowView;
        final RelativeLayout rootLayout;
        final View bottomShadowView;
        final LinearLayout optionLayout;

        public OptionViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            optionNameView = itemView.findViewById(R.id.optionName);
            optionValueView = itemView.findViewById(R.id.optionValue);
            allOptionsView = itemView.findViewById(R.id.allOptions);
            arrowView = itemView.findViewById(R.id.arrow);
            bottomShadowView = itemView.findViewById(R.id.bottomShadow);
            optionLayout = itemView.findViewById(R.id.optionLayout);
        }
    }

    /**
     * Holds the apply button. The click listener is set when the row is bound.
     */
    static class ApplyButtonViewHolder extends RecyclerView.ViewHolder {
        final FontButton applyButton;

        public ApplyButtonViewHolder(View itemView) {
            super(itemView);
            applyButton = itemView.findViewById(R.id.applyBtn);
        }
    }
}
