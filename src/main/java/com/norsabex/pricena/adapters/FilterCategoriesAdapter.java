/*
 * Shows the top-level filter categories from the application's current filters as rows, each with
 * a name, a value count and an icon. The adapter keeps the list object it reads at construction,
 * so row positions follow that list's order. Each row sends its clicks to the adapter. The click
 * handler finds the row's category from the position stored in the row's tag, then tells the
 * hosting context to either open that category's children or apply it directly.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.callbacks.FilterCategorySelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FilterCategoriesAdapter extends RecyclerView.Adapter<FilterCategoriesAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The current filters' Category list itself, assigned rather than copied.
     */
    private final ArrayList<FilterCategory> items;

    public FilterCategoriesAdapter() {

            items = PricenaApplication.getCurrentFilters().Category;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FilterCategory category = items.get(position);

        holder.name.setText(category.name);

        // A count of zero or less leaves the counter blank; a count of 12 shows as "12".
        if (category.ValueCount > 0) {

            holder.counter.setText(String.valueOf(category.ValueCount));

        } else {
            holder.counter.setText("");
        }

        holder.itemView.setOnClickListener(this);

        // The arrow marks categories that lead to a child list, matching the branch that onClick
        // takes for them.
        if (category.children.size() > 0) {

            holder.checkMark.setImageResource(R.drawable.next_lightgrey);

        } else {
            holder.checkMark.setImageResource(R.drawable.gray_circle);
        }

        // Set on every bind so a recycled row follows the app's current text direction.
        holder.name.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        // onClick reads this position back from the tag to look up the category in items.
        holder.itemView.setTag(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing unless the view's context implements the selection callback.
        if (view.getContext() instanceof FilterCategorySelectedCallback) {
            int position = (int) view.getTag();
            FilterCategory category = items.get(position);
            // Categories with children open their child list by id, and leaf categories are
            // applied straight away.
            if(category.children.size() > 0){
                ((FilterCategorySelectedCallback) view.getContext()).onFilterCategorySelected(category.id);
            }else{
                ((FilterCategorySelectedCallback) view.getContext()).applyParentCategory(category.id);
            }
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
