/*
 * RecyclerView adapter that lists the values of one filter property as a multiple-choice list with
 * check marks. The constructor loads the values from the application's current filters and seeds a
 * local selection from those flagged as selected. Taps toggle value strings in that local list and
 * redraw the rows. Nothing goes back to the filters until saveSelectedPropertyValues is called,
 * which also reports whether the stored selection changed.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.PropertyValue;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class PropertyValuesMultipleChoiceAdapter extends
        RecyclerView.Adapter<PropertyValuesMultipleChoiceAdapter.ViewHolder>
        implements View.OnClickListener {
    private final ArrayList<PropertyValue> propertyValues;
    /**
     * Holds FilterValue strings rather than positions, so matching with contains and remove uses
     * string equality.
     */
    private final ArrayList<String> selectedValues;
    private final int propertyNumber;

    public PropertyValuesMultipleChoiceAdapter(int propertyNumber) {
        this.propertyValues = PricenaApplication.getCurrentFilters()
                .getPropertyValuesByNumber(propertyNumber);
        this.propertyNumber = propertyNumber;
        this.selectedValues = new ArrayList<String>();
        // Only an isSelected of exactly 1 counts as preselected.
        for (PropertyValue propertyValue : propertyValues) {
            if (propertyValue.isSelected == 1)
                selectedValues.add(propertyValue.FilterValue);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PropertyValue propertyValue = propertyValues.get(viewHolder
                .getAdapterPosition());
        viewHolder.name.setText(propertyValue.FilterValue);

        // A count of zero or less leaves the counter blank instead of showing "0".
        if (propertyValue.ValueCount > 0) {
            viewHolder.counter.setText(String.valueOf(propertyValue.ValueCount));
        } else {
            viewHolder.counter.setText("");
        }

        if (selectedValues.contains(propertyValue.FilterValue)) {
            viewHolder.checkMark
                    .setImageResource(R.drawable.option_selected_blue);
        } else {
            viewHolder.checkMark.setImageResource(R.drawable.gray_circle);
        }

        // The adapter itself handles clicks, and the tag carries the row's adapter position so
        // onClick can look up the value.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
        viewHolder.name
                .setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL
                        : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void onClick(View view) {
        // Item click toggles the selection of its value
        int propertyValuePosition = (Integer) view.getTag();
        String filterValue = propertyValues.get(propertyValuePosition).FilterValue;
        if (selectedValues.contains(filterValue)) {
            // Removal is by string value, so a second tap on the same row undoes the first.
            selectedValues.remove(filterValue);
        } else {
            selectedValues.add(filterValue);
        }
        // Rebinds every row so each check mark reflects the new selection.
        notifyDataSetChanged();
    }

    /**
     * Reads the stored selection before and after saving and compares them with TextUtils.equals,
     * which treats two nulls as equal. For example, selecting a value and then deselecting it
     * returns false when the stored form comes out the same as before.
     */
    public boolean saveSelectedPropertyValues() {
        String oldSaveSelectedPropertyValues = PricenaApplication
                .getCurrentFilters().getSelectedPropertyValues(propertyNumber);
        PricenaApplication.getCurrentFilters().saveSelectedPropertyValues(
                selectedValues, propertyNumber);
        String newSaveSelectedPropertyValues = PricenaApplication
                .getCurrentFilters().getSelectedPropertyValues(propertyNumber);
        return !TextUtils.equals(oldSaveSelectedPropertyValues,
                newSaveSelectedPropertyValues);
    }

    public boolean hasSelection() {
        return (selectedValues.size() > 0);
    }

    /**
     * Clears only the local list without notifying or saving, so the caller must refresh the view
     * and call saveSelectedPropertyValues.
     */
    public void deselectAll() {
        selectedValues.clear();
    }

    public ArrayList<PropertyValue> getItems() {
        // Returns the adapter's own list, not a copy.
        return this.propertyValues;
    }

    @Override
    public int getItemCount() {
        return propertyValues.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding can reuse them.
     */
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
