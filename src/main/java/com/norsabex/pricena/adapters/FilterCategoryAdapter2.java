/*
 * Shows the application's filter categories as rows, each with a name, an optional value count and
 * an icon that tells whether the category has children. Every row uses this adapter as its click
 * listener. Binding stores the row position in the view's tag, and onClick reads it back to pass
 * the category id to the hosting CategoryListener: a category with children is opened, a category
 * without children is selected.
 */
package com.norsabex.pricena.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.listeners.CategoryListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FilterCategoryAdapter2 extends RecyclerView.Adapter<FilterCategoryAdapter2.FilterCategoryViewHolder> implements View.OnClickListener {
    private final ArrayList<FilterCategory> categories;

    /**
     * Reads the category list once, and every later bind and click indexes into this same list.
     */
    public FilterCategoryAdapter2() {
        this.categories = PricenaApplication.getFilters().Category;
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder holder, int position) {
        FilterCategory filterCategory = categories.get(position);

        holder.name.setText(filterCategory.name);

        // A count of zero or less leaves the counter blank instead of showing 0.
        long count = filterCategory.ValueCount;
        if (count > 0) {
            holder.counter.setText(String.valueOf(count));
        } else {
            holder.counter.setText("");
        }

        holder.itemView.setOnClickListener(this);

        // Categories with children get a forward arrow and open a sublevel on click; categories
        // without children get a circle and are selected.
        if (filterCategory.children.size() > 0) {
            holder.checkmark.setImageResource(R.drawable.next_lightgrey);
        } else {
            holder.checkmark.setImageResource(R.drawable.gray_circle);
        }

        holder.name.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        // onClick needs this tag to be the row's index into categories, so it is set again on
        // every bind because holders are recycled.
        holder.itemView.setTag(holder.getAdapterPosition());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the view's context does not implement CategoryListener.
        if (!(v.getContext() instanceof CategoryListener)) {
            return;
        }

        int index = (int) v.getTag();
        FilterCategory filterCategory = categories.get(index);

        if (filterCategory.children.size() > 0) {
            ((CategoryListener) v.getContext()).openCategory(filterCategory.id);
        } else {
            ((CategoryListener) v.getContext()).selectCategory(filterCategory.id);
        }
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterCategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class FilterCategoryViewHolder extends RecyclerView.ViewHolder {
        final FontTextView name;
        final FontTextView counter;
        final ImageView checkmark;

        public FilterCategoryViewHolder(View itemView) {
            super(itemView);
            name = (FontTextView) itemView.findViewById(R.id.name);
            counter = (FontTextView) itemView.findViewById(R.id.counter);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }
}
