/*
 * A multi-select list of the store values from the current filters. The selection is tracked as
 * FilterValue strings, starts from stores flagged isSelected == 1, changes on each row click, and
 * is written back to the filters only when saveSelectedStores is called. The adapter is its own
 * click listener and finds the clicked store through the position stored as the row's tag.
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
import com.norsabex.pricena.api.entities.Store;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class StoresMultipleChoiceAdapter extends RecyclerView.Adapter<StoresMultipleChoiceAdapter.ViewHolder> implements View.OnClickListener {
    private final ArrayList<Store> stores;
    /**
     * Selection is keyed by FilterValue and matched with equals, so rows with the same value show
     * the same check state.
     */
    private final ArrayList<String> selectedValues;

    public StoresMultipleChoiceAdapter() {
        // The list instance is read once here and is the same one getItems returns.
        stores = PricenaApplication.getCurrentFilters().Store;
        selectedValues = new ArrayList<>();

        for (Store store : stores)
            if (store.isSelected == 1) {
                selectedValues.add(store.FilterValue);
            }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Store store = stores.get(position);
        viewHolder.name.setText(store.FilterValue);
        // Zero or negative counts show an empty counter.
        if (store.ValueCount > 0)
            viewHolder.counter.setText(String.valueOf(store.ValueCount));
        else
            viewHolder.counter.setText("");

        viewHolder.checkMark.setImageResource(selectedValues.contains(store.FilterValue) ?
                R.drawable.option_selected_blue :
                R.drawable.gray_circle);
        viewHolder.itemView.setOnClickListener(this);
        // The tag gives onClick the row's position, because one listener serves every row.
        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
        viewHolder.name.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL :
                View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void onClick(View view) {
        final int index = (int) view.getTag();
        final String value = stores.get(index).FilterValue;

        // This toggles membership, e.g. clicking a selected row removes its value, and the full
        // redraw then updates the check marks.
        if (selectedValues.contains(value))
            selectedValues.remove(value);
        else
            selectedValues.add(value);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public boolean hasSelection() {
        return selectedValues.size() > 0;
    }

    public void deselectAll() {
        // No notify happens here, so visible check marks keep their old image until the list is
        // rebound.
        selectedValues.clear();
    }

    public boolean saveSelectedStores() {
        // This returns true only if saving changed the selected-names string; saving an unchanged
        // selection returns false.
        String oldNames = PricenaApplication.getCurrentFilters().getSelectedStoreNames();
        PricenaApplication.getCurrentFilters().saveSelectedStores(selectedValues);
        String newNames = PricenaApplication.getCurrentFilters().getSelectedStoreNames();
        return !TextUtils.equals(oldNames, newNames);
    }

    public ArrayList<Store> getItems() {
        return stores;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FontTextView name, counter;
        final ImageView checkMark;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            counter = itemView.findViewById(R.id.counter);
            checkMark = itemView.findViewById(R.id.checkmark);
        }
    }
}
