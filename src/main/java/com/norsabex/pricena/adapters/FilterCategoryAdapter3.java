/*
 * Lists the child categories of one category taken from the app-wide filters, with an "All <parent
 * name>" entry at the top that stands for the parent itself. It tracks a single selected id and
 * name for callers to read through getSelectedId and getSelectedName. The constructor edits the
 * shared children list in place. A tap on a row that has children asks the hosting
 * CategoryClickListener to drill down by id. A tap on a leaf records it as the selection and
 * redraws the list.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.listeners.CategoryClickListener;
import com.norsabex.pricena.utils.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FilterCategoryAdapter3 extends RecyclerView.Adapter<FilterCategoryAdapter3.CategoryHolder> implements View.OnClickListener {

    private final ArrayList<FilterCategory> categories;
    private String selectedName;
    /**
     * Stays 0, and selectedName stays null, when nothing is flagged or the list is empty.
     */
    private int selectedId;

    public FilterCategoryAdapter3(int selectedCatID, Context context) {

        FiltersResponse filters = PricenaApplication.getFilters();
        FilterCategory selectedCategoryWithChildren = filters.getCategoryById(selectedCatID);
        // This is the filters' own list, so the entry inserted below persists in the shared data.
        this.categories = selectedCategoryWithChildren.children;
        if (categories.size() > 0) {

            // Inserts the synthetic entry only when the first child's name lacks the localized
            // "All" text. Because the list is shared, a later construction finds the entry already
            // there and does not add a second one. For example, parent "Phones" with id 12 gives
            // an entry named "All Phones" with id 12 and the parent's count and flag.
            if (!categories.get(0).name.contains(context.getString(R.string.all))) {
                FilterCategory selectedCategory = new FilterCategory();
                selectedCategory.id = selectedCategoryWithChildren.id;
                selectedCategory.name = String.format(LocaleUtils.getLocale(), "%s %s", context.getString(R.string.all), selectedCategoryWithChildren.name);
                selectedCategory.ValueCount = selectedCategoryWithChildren.ValueCount;
                selectedCategory.isSelected = selectedCategoryWithChildren.isSelected;
                categories.add(0, selectedCategory);
            } else {
                // If the entry already exists, it takes the parent's selection flag only when it
                // carries the parent's id, and is unflagged otherwise.
                if (categories.get(0).id == (selectedCategoryWithChildren.id)) {
                    categories.get(0).isSelected = selectedCategoryWithChildren.isSelected;
                } else {
                    categories.get(0).isSelected = 0;
                }
            }

            // If several entries are flagged, the last one in list order wins.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).isSelected == 1) {
                    selectedId = categories.get(i).id;
                    selectedName = categories.get(i).name;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        FilterCategory category = categories.get(position);

        // Drops the flag from any entry that is no longer the selected id, so that after a tap the
        // earlier choice is cleared in the shared data as well.
        if (category.isSelected == 1 && selectedId != (category.id))
            category.isSelected = 0;

        holder.nameView.setText(category.name);

        long counter = category.ValueCount;
        // A count of zero or less shows no number at all.
        if (counter > 0) {
            holder.counterView.setText(String.valueOf(counter));
        } else {
            holder.counterView.setText("");
        }

        // A row with children always shows the drill-down arrow, even when it is selected. A leaf
        // shows the blue mark if it is flagged or matches selectedId, and the grey circle
        // otherwise.
        if (category.children != null) {
            holder.checkView.setImageResource(R.drawable.next_lightgrey);
        } else if (category.isSelected == 1 || category.id == (selectedId)) {
            holder.checkView.setImageResource(R.drawable.option_selected_blue);
        } else {
            holder.checkView.setImageResource(R.drawable.gray_circle);
        }


        // onClick reads this tag back as the row index.
        holder.itemView.setTag(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(this);
        holder.nameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();

        // Only rows with children are forwarded to the host, and nothing happens if the context
        // does not implement CategoryClickListener.
        if (categories.get(position).children != null) {
            if (v.getContext() instanceof CategoryClickListener) {
                //Retrieving children
                ((CategoryClickListener) v.getContext()).onCategoryClicked(categories.get(position).id);
            }
        } else {
            selectedName = categories.get(position).name;
            selectedId = categories.get(position).id;
            // A full refresh is needed so the previously selected row is rebound, loses its flag
            // and shows the grey circle.
            notifyDataSetChanged();
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final FontTextView nameView;
        final FontTextView counterView;
        final ImageView checkView;

        public CategoryHolder(View v) {
            super(v);
            nameView = (FontTextView) v.findViewById(R.id.name);
            counterView = (FontTextView) v.findViewById(R.id.counter);
            checkView = (ImageView) v.findViewById(R.id.checkmark);
        }
    }
}
