/*
 * Lists the children of one filter category and tracks a single chosen child. The constructor
 * takes that category's children list from the current filters and puts an "All <category>" entry
 * in front when one is missing. It then reads the initial choice from the isSelected flags.
 * Clicking a row with a children list passes its id to the hosting context. Clicking any other row
 * only moves the local choice and rebinds the list, and callers read that choice through the two
 * getters.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.callbacks.FilterCategoryChildSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FilterCategoriesChildAdapter extends RecyclerView.Adapter<FilterCategoriesChildAdapter.ViewHolder>
                                   implements View.OnClickListener {

    /**
     * The category's own children list, so the inserted entry and the flag changes below also
     * change the shared filter data.
     */
    private final ArrayList<FilterCategory> items;
    /**
     * Stays null and 0 when no entry was flagged at construction and no leaf has been clicked yet.
     */
    private String currentCategoryName;
    private int currentCategoryId;

    public FilterCategoriesChildAdapter(int categoryId, Context context) {

        FilterCategory category = PricenaApplication.getCurrentFilters().getCategoryById(categoryId);
        items = category.children;
        if(items.size() > 0) {
            // Because the entry goes into the shared list, a later adapter for the same category
            // finds the localized "all" word here and skips a second insertion.
            if (!items.get(0).name.contains(context.getString(R.string.all))) {

                // The entry stands for the parent itself, reusing its id, count and flag.
                FilterCategory c = new FilterCategory();
                c.id = category.id;
                c.name = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s",
                         context.getString(R.string.all), category.name);
                c.ValueCount = category.ValueCount;
                c.isSelected = category.isSelected;
                items.add(0, c);

            } else {

                // An existing first entry takes the parent's flag only when it carries the
                // parent's id; otherwise its flag is cleared.
                if (items.get(0).id == category.id) {

                    items.get(0).isSelected = category.isSelected;

                } else {

                    items.get(0).isSelected = 0;
                }
            }

            // When several entries are flagged, the last one in list order becomes the choice.
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).isSelected == 1){
                    currentCategoryId = items.get(i).id;
                    currentCategoryName = items.get(i).name;
                }
            }
        }
    }

    public int getSelectedCatId() {

        return currentCategoryId;
    }

    public String getSelectedCatName() {
        return currentCategoryName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final FilterCategory category = items.get(position);

        // A flag left over from construction is cleared once another row is chosen, so only one
        // row shows the selected mark.
        if ((category.isSelected == 1) && (currentCategoryId != category.id)) {

            category.isSelected = 0;
        }

        holder.name.setText(category.name);

        if (category.ValueCount > 0) {

            holder.counter.setText(String.valueOf(category.ValueCount));

        } else {
            holder.counter.setText("");
        }

        // Any non-null children list, even an empty one, gives an arrow instead of a selection
        // mark.
        if (category.children != null) {

            holder.checkMark.setImageResource(R.drawable.next_lightgrey);

        } else {

            if (category.isSelected == 1 || category.id == currentCategoryId) {

                holder.checkMark.setImageResource(R.drawable.option_selected_blue);

            } else {

                holder.checkMark.setImageResource(R.drawable.gray_circle);
            }
        }

        holder.itemView.setTag(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(this);

        holder.name.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {

        int position = (int) view.getTag();

        if (items.get(position).children != null) {
            if (view.getContext() instanceof FilterCategoryChildSelectedCallback) {

                ((FilterCategoryChildSelectedCallback) view.getContext()).
                        onFilterCategoryChildSelected(items.get(position).id);
            }
        } else {

            currentCategoryName = items.get(position).name;
            currentCategoryId = items.get(position).id;
            // Rebinding all rows moves the mark and clears stale flags through onBindViewHolder.
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final FontTextView name;
        final FontTextView counter;
        final ImageView checkMark;

        public ViewHolder(View itemView) {

            super(itemView);
            name = (FontTextView) itemView.findViewById(R.id.name);
            counter = (FontTextView) itemView.findViewById(R.id.counter);
            checkMark = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }
}
