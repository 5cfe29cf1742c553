/*
 * Shows the brand filter as a checklist and tracks the brands the user ticks until they are saved
 * back to the shared current filters. The constructor copies the already selected brands into a
 * local list of filter values. Taps toggle values in that list, filterBrandsByKeyword switches the
 * rows to a substring-matched subset, and saveSelectedBrands writes the list back and reports
 * whether anything changed. Bind and click both read from the filtered list when one is set, so
 * the position stored in a row's tag indexes the same list in both.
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
import com.norsabex.pricena.api.entities.Brand;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class BrandMultipleChoiceAdapter extends RecyclerView.Adapter<BrandMultipleChoiceAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Selected brands are kept by FilterValue string, so brands sharing a value toggle together;
     * the contains check before each add keeps every value in the list once.
     */
    private final ArrayList<String> selectedValues;
    private final ArrayList<Brand> brands;
    /**
     * Null means no keyword filter, and every brand is shown.
     */
    private ArrayList<Brand> filteredBrands;

    public BrandMultipleChoiceAdapter() {
        brands = PricenaApplication.getCurrentFilters().Brand;

        selectedValues = new ArrayList<>();

        for (Brand b : brands) {
            if (b.isSelected == 1)
                selectedValues.add(b.FilterValue);

        }
    }

    public void filterBrandsByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            filteredBrands = null;
            notifyDataSetChanged();
        } else {
            filteredBrands = new ArrayList<>();
            for (Brand b : brands) {
                // The brand value is lower-cased before the substring test, while the keyword is
                // used as given.
                if (b.FilterValue.toLowerCase().contains(keyword)) {
                    filteredBrands.add(b);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_filter_category,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Brand brand = filteredBrands == null ? brands.get(position) : filteredBrands.get(position);

        holder.name.setText(brand.FilterValue);

        // A zero or negative count leaves the counter blank.
        if (brand.ValueCount > 0) {
            holder.counter.setText(String.valueOf(brand.ValueCount));
        } else {
            holder.counter.setText("");
        }

        holder.checkMark.setImageResource(selectedValues.contains(brand.FilterValue) ? R.drawable.option_selected_blue : R.drawable.gray_circle);

        holder.itemView.setOnClickListener(this);
        // onClick reads this adapter position back to find the tapped brand in the active list.
        holder.itemView.setTag(holder.getAdapterPosition());

        holder.name.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void onClick(View view) {

        final int pos = ((int) view.getTag());

        String brandName = filteredBrands == null ? brands.get(pos).FilterValue : filteredBrands.get(pos).FilterValue;

        // Toggle: remove the value if it is selected, otherwise add it; the whole list is then
        // redrawn to update the check marks.
        if (selectedValues.contains(brandName)) {
            selectedValues.remove(brandName);
        } else {
            selectedValues.add(brandName);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears only the in-memory selection. The shared filters change only when saveSelectedBrands
     * is called, and the rows are not redrawn here.
     */
    public void deselectAll() {
        selectedValues.clear();
    }

    public boolean saveSelectedBrands() {
        // Compares the selected-brands string from before and after saving; true means the saved
        // selection changed. TextUtils.equals also treats two nulls as equal.
        final String oldBrands = PricenaApplication.getCurrentFilters().getSelectedBrandsString();

        PricenaApplication.getCurrentFilters().saveSelectedBrands(selectedValues);

        final String newBrands = PricenaApplication.getCurrentFilters().getSelectedBrandsString();

        return !TextUtils.equals(oldBrands, newBrands);
    }

    @Override
    public int getItemCount() {
        return filteredBrands == null ? brands.size() : filteredBrands.size();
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
