/*
 * Lists the brand filter options from the shared filters held by PricenaApplication, lets the user
 * narrow them by search text and toggle each one, and writes the selection back on request. The
 * selection is kept as brand values in selectedBrands, seeded in the constructor from each brand's
 * isSelected flag, so it survives filtering. When filteredBrands is non-null, it replaces the full
 * list for counting, binding and click lookup. saveBrandSelection compares the saved selection
 * string before and after writing to report whether anything changed.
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
import com.norsabex.pricena.api.entities.Brand;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class BrandFilterAdapter extends RecyclerView.Adapter<BrandFilterAdapter.BrandViewHolder> implements View.OnClickListener {
    /**
     * Taken from the application's filters object, so it is the same list the filters hold.
     */
    private final ArrayList<Brand> brands = PricenaApplication.getFilters().Brand;
    private ArrayList<Brand> filteredBrands;
    private final ArrayList<String> selectedBrands = new ArrayList<>();

    public BrandFilterAdapter() {
        for (Brand brand : brands) {
            if (brand.isSelected == 1) {
                selectedBrands.add(brand.FilterValue);
            }
        }
    }

    public void filterBrands(String searchTerm) {
        // A null or empty term restores the full list by setting filteredBrands back to null.
        if (TextUtils.isEmpty(searchTerm)) {
            filteredBrands = null;
            notifyDataSetChanged();
        } else {
            filteredBrands = new ArrayList<>();
            for (Brand brand : brands) {
                // Only the brand value is lower-cased, so a term containing capitals matches
                // nothing; callers need to pass it in lower case.
                if (brand.FilterValue.toLowerCase().contains(searchTerm)) {
                    filteredBrands.add(brand);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Changes only the pending selection; nothing is stored until saveBrandSelection runs, and
        // rows are not redrawn here.
        selectedBrands.clear();
    }

    public boolean saveBrandSelection(){
        String initialBrands = PricenaApplication.getFilters().getSelectedBrandsString();
        PricenaApplication.getFilters().saveSelectedBrands(selectedBrands);
        String brandsString = PricenaApplication.getFilters().getSelectedBrandsString();

        // True when the stored selection string differs after saving; for example, turning one
        // extra brand on and then saving returns true.
        return !TextUtils.equals(initialBrands, brandsString);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the adapter position set in onBindViewHolder, which indexes the filtered
        // list while a search is active.
        int position = (int) v.getTag();
        String brandName = filteredBrands != null ? filteredBrands.get(position).FilterValue : brands.get(position).FilterValue;
        // Toggles by brand value, and the contains check keeps a value from being added twice.
        if (selectedBrands.contains(brandName))
            selectedBrands.remove(brandName);
        else {
            selectedBrands.add(brandName);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BrandViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        Brand brand = filteredBrands != null ? filteredBrands.get(position) : brands.get(position);
        holder.nameView.setText(brand.FilterValue);
        // A zero or negative count leaves the counter blank.
        if (brand.ValueCount > 0) {
            holder.counterView.setText(String.valueOf(brand.ValueCount));
        } else {
            holder.counterView.setText("");
        }
        holder.checkmarkView.setImageResource(selectedBrands.contains(brand.FilterValue) ? R.drawable.option_selected_blue : R.drawable.gray_circle);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(holder.getAdapterPosition());
        holder.nameView.setTextDirection(LocaleUtils.isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public int getItemCount() {
        return filteredBrands != null ? filteredBrands.size() : brands.size();
    }

    static class BrandViewHolder extends RecyclerView.ViewHolder {
        final FontTextView nameView;
        final FontTextView counterView;
        final ImageView checkmarkView;


        public BrandViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            counterView = itemView.findViewById(R.id.counter);
            checkmarkView = itemView.findViewById(R.id.checkmark);
        }
    }
}
