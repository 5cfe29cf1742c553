/*
 * Shows the global store filter values with counts and toggleable checkmarks, keeping the user's
 * choice in a local list of names until it is committed. The constructor seeds that list from
 * stores whose isSelected is 1. Taps toggle names in and out and rebind the list, clearSelection
 * empties it, and commitSelection saves it back to the shared filters and reports whether anything
 * changed.
 */
package com.norsabex.pricena.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.api.entities.Store;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class StoreFilterAdapter extends RecyclerView.Adapter<StoreFilterAdapter.StoreFilterHolder> implements View.OnClickListener {

    private final ArrayList<Store> stores;
    /**
     * Selection is kept by FilterValue name, so two stores with the same name share one checkmark
     * state.
     */
    private final ArrayList<String> selectedStoreNames;

    public StoreFilterAdapter() {
        stores = PricenaApplication.getFilters().Store;
        selectedStoreNames = new ArrayList<>();
        for (Store store : stores) {
            if (store.isSelected == 1) {
                selectedStoreNames.add(store.FilterValue);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(StoreFilterHolder holder, int position) {
        Store store = stores.get(position);
        holder.nameView.setText(store.FilterValue);

        // A count of zero or less leaves the counter empty instead of showing "0".
        long count = store.ValueCount;
        if (count > 0) {
            holder.counterView.setText(String.valueOf(count));
        } else {
            holder.counterView.setText("");
        }

        holder.checkmarkView.setImageResource(selectedStoreNames.contains(store.FilterValue) ?
                R.drawable.option_selected_blue :
                R.drawable.gray_circle);

        holder.itemView.setOnClickListener(this);
        // Stores the adapter position so onClick can map the tapped row back to its store.
        holder.itemView.setTag(holder.getAdapterPosition());

        // Match the name's text direction to the current locale
        holder.nameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    /**
     * Only empties the working list; nothing reaches the shared filters until commitSelection, and
     * rows show the change on their next bind.
     */
    public void clearSelection() {
        selectedStoreNames.clear();
    }

    /**
     * Compares the saved selection string before and after saving, so saving the same names again
     * returns false; TextUtils.equals treats two nulls as equal.
     */
    public boolean commitSelection() {
        String prevSelectedStores = PricenaApplication.getFilters().getSelectedStoreNames();
        PricenaApplication.getFilters().saveSelectedStores(selectedStoreNames);
        return !TextUtils.equals(prevSelectedStores, PricenaApplication.getFilters().getSelectedStoreNames());
    }

    @Override
    public void onClick(View view) {
        // Toggles by name: a selected store is removed and an unselected one added, then all rows
        // rebind to update their checkmarks.
        int position = (Integer) view.getTag();
        String storeName = stores.get(position).FilterValue;
        if (selectedStoreNames.contains(storeName)) {
            selectedStoreNames.remove(storeName);
        } else {
            selectedStoreNames.add(storeName);
        }
        notifyDataSetChanged();
    }

    @Override
    public StoreFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false);
        return new StoreFilterHolder(view);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class StoreFilterHolder extends RecyclerView.ViewHolder {

        final FontTextView nameView;
        final FontTextView counterView;
        final ImageView checkmarkView;

        public StoreFilterHolder(View itemView) {
            super(itemView);
            nameView = (FontTextView) itemView.findViewById(R.id.name);
            counterView = (FontTextView) itemView.findViewById(R.id.counter);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }

}
