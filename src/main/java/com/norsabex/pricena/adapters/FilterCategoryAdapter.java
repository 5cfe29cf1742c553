/*
 * Reads one property's values from the application's filters and seeds the working selection with
 * those whose isSelected flag equals 1. Row taps toggle a value's FilterValue string in that list
 * and redraw all rows from it. clearSelection only empties the list and does not notify, so the
 * caller must refresh the view. saveSelection reads the stored selection string before and after
 * writing, and reports whether it changed.
 */
package com.norsabex.pricena.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.PropertyValue;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

/**
 * Multi-select filter values for one property number; selection is kept in memory until
 * saveSelection writes it through getFilters.
 */
public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.FilterViewHolder> implements View.OnClickListener {
    private final ArrayList<PropertyValue> properties;
    /**
     * Holds FilterValue strings, not positions, so rows with identical text are checked and
     * unchecked together.
     */
    private final ArrayList<String> selectedValues;
    private final int propertyNumber;

    public FilterCategoryAdapter(final int propertyNumber) {
        properties = PricenaApplication.getFilters().getPropertyValuesByNumber(propertyNumber);
        this.propertyNumber = propertyNumber;
        selectedValues = new ArrayList<>();

        // Only the flag value 1 counts as selected; any other value starts unselected.
        for (final PropertyValue propertyValue : properties) {
            if(propertyValue.isSelected == 1)
                selectedValues.add(propertyValue.FilterValue);
        }
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final FontTextView nameView;
        private final FontTextView counterView;
        private final ImageView checkmarkView;

        public FilterViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            counterView = itemView.findViewById(R.id.counter);
            checkmarkView = itemView.findViewById(R.id.checkmark);
        }
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        // The holder's adapter position is used instead of the position argument, and it is also
        // what the row tag carries.
        final PropertyValue propertyValue = properties.get(holder.getAdapterPosition());

        holder.nameView.setText(propertyValue.FilterValue);

        final int counter = propertyValue.ValueCount;

        // A count of zero or less shows an empty counter instead of "0".
        if(counter > 0)
            holder.counterView.setText(String.valueOf(counter));
        else
            holder.counterView.setText("");

        //If the value is selected, display it as such
        holder.checkmarkView.setImageResource(selectedValues.contains(propertyValue.FilterValue) ? R.drawable.option_selected_blue : R.drawable.gray_circle);

        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(holder.getAdapterPosition());

        // Name text direction follows the app locale, not the text content.
        holder.nameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    public void clearSelection() {
        selectedValues.clear();
    }

    /**
     * Saves the user's selection for the current category.
     *
     * @return <code>true</code> if any change occurred in the selection, otherwise <code>false</code>
     */
    public boolean saveSelection() {
        final String oldSelection = PricenaApplication.getFilters().getSelectedPropertyValues(propertyNumber);
        PricenaApplication.getFilters().saveSelectedPropertyValues(selectedValues, propertyNumber);
        final String newSelection = PricenaApplication.getFilters().getSelectedPropertyValues(propertyNumber);
        // Comparing the stored strings before and after the write means re-saving an unchanged
        // selection returns false.
        return !TextUtils.equals(oldSelection, newSelection);
    }

    @Override
    public void onClick(final View v) {
        final int position = (int) v.getTag();

        final String propertyValue = properties.get(position).FilterValue;
        // remove(Object) drops the first matching string, which toggles the value off.
        if (selectedValues.contains(propertyValue))
            selectedValues.remove(propertyValue);
        else
            selectedValues.add(propertyValue);

        // Every row is rebound because checkmarks are drawn only from selectedValues during
        // binding.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemLayout = inflater.inflate(R.layout.item_filter_category, parent, false);
        return new FilterViewHolder(itemLayout);
    }


    @Override
    public int getItemCount() {
        return properties.size();
    }


}
