/*
 * Builds the main filter screen: one row per title in items, each with removable chips showing the
 * current choices for that filter, read from the app-wide FiltersResponse. A row's position also
 * identifies its filter kind: 0 keywords, 1 category, 2 brands, 3 price, stock, price trend and
 * offers, 4 stores, and 5 to 14 property groups 1 to 10. The position is stored on each chip as
 * its tag id, so onChipRemoved can map the chip back to the matching unselect call and then ask
 * the hosting FilterRefreshListener to refresh. Row taps send the position to a
 * FilterClickListener host. The context field is captured during binding and reused by the click
 * handlers and buildChipList.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.listeners.FilterClickListener;
import com.norsabex.pricena.listeners.FilterRefreshListener;
import com.norsabex.pricena.views.FontTextView;
import com.norsabex.pricena.views.tagview.ChipItem;
import com.norsabex.pricena.views.tagview.ChipRemoveListener;
import com.norsabex.pricena.views.tagview.ChipView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, ChipRemoveListener {

    private final ArrayList<String> items;
    /**
     * Set in onBindViewHolder; onClick, buildChipList and onChipRemoved all read it from here.
     */
    private Context context;
    private final FiltersResponse filters;

    /**
     * Read once when the adapter is built; the adapter does not ask the filters for it again.
     */
    private final FilterCategory selectedCategory;

    public MainFilterAdapter(ArrayList<String> items) {
        this.items = items;
        filters = PricenaApplication.getFilters();
        selectedCategory = filters.getSelectedCategory();
    }

    /**
     * Turns each non-empty string into a chip tagged with the row's filter kind. Empty elements
     * are skipped: splitting "A,,B" gives "A", "" and "B", which makes two chips. A chip cannot be
     * removed in these cases: the category chip while browsingCategory is set, a brand chip while
     * browsingBrand is set, and the offers chip while browsingOffers is set. All other chips,
     * including the keyword chip, are removable.
     */
    private void buildChipList(int tagID, ArrayList<String> items, ChipView chipView) {

        int size = items.size();
        ArrayList<ChipItem> chipList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(items.get(i))) {
                ChipItem chipItem = new ChipItem();
                chipItem.setTagId(tagID);
                chipItem.setText(items.get(i));
                if (tagID == 1)
                    chipItem.setRemovable(!filters.browsingCategory);
                else if (tagID == 2)
                    chipItem.setRemovable(!filters.browsingBrand);
                else if (tagID == 3) {
                    // Matches the offers chip by substring, so any row-3 chip text containing the
                    // localized offers label is locked while browsing offers.
                    if (chipItem.getText().contains(context.getString(R.string.pricena_offers)) && filters.browsingOffers) {
                        chipItem.setRemovable(false);
                    } else {
                        chipItem.setRemovable(true);
                    }
                } else
                    chipItem.setRemovable(true);
                chipList.add(chipItem);
            }
        }
        chipView.setChipList(chipList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_philter, parent, false);
        return new MainFilterHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Ignored when the host does not implement FilterClickListener. The position comes from
        // the tag set during binding.
        if (context instanceof FilterClickListener) {
            int position = (Integer) v.getTag();
            ((FilterClickListener) context).onFilterClicked(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainFilterHolder) {
            MainFilterHolder h = (MainFilterHolder) holder;
            // Refreshed on every bind so the handlers and buildChipList have a context.
            context = h.itemView.getContext();
            h.titleView.setText(items.get(position));
            // Starts every row at WRAP_CONTENT because holders are reused. A row that rows 1 to 4
            // collapsed to height 0 would otherwise stay hidden when its holder is bound to
            // another position.
            h.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ArrayList<String> selectedItems = new ArrayList<>();

            if (position == 0 && !TextUtils.isEmpty(this.filters.refineKeywords)) {
                selectedItems.add(this.filters.refineKeywords);
            }


            if (position == 1) {
                if (selectedCategory != null) {
                    selectedItems.add(selectedCategory.name);
                }
                // The category row is collapsed while browsing a category, and its chip is locked
                // by buildChipList.
                if (filters.browsingCategory) {
                    h.itemView.getLayoutParams().height = 0;
                } else {
                    h.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            if (position == 2) {
                // Brands arrive as one comma-joined string and become one chip each, so "A,B"
                // gives two chips.
                String brandstring = filters.getSelectedBrandsString();
                if (brandstring != null) {
                    String[] brands = brandstring.split(",");
                    selectedItems.addAll(Arrays.asList(brands));
                }
                if (filters.browsingBrand) {
                    h.itemView.getLayoutParams().height = 0;
                } else {
                    h.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            if (position == 3) {
                // The price row stays visible only when both bounds exist with non-empty value ids
                // and the maximum's id is not "0". For example, a MaxPrice.FilterValueID of "0"
                // collapses the row to height 0.
                if (filters.MinPrice != null && filters.MaxPrice != null && !TextUtils.isEmpty(filters.MaxPrice.FilterValueID) && !TextUtils.isEmpty(filters.MinPrice.FilterValueID) && !TextUtils.equals("0", filters.MaxPrice.FilterValueID)) {
                    h.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    h.itemView.getLayoutParams().height = 0;
                }

                if (filters.priceRangeSelected()) {
                    // Gives a chip such as "100 - 500", which onChipRemoved later recognizes by
                    // its "-".
                    selectedItems.add(filters.MinPrice.selectedValue + " - " + filters.MaxPrice.selectedValue);
                }
                if (TextUtils.equals(filters.instock, "1")) {
                    selectedItems.add(context.getString(R.string.hide_out_of_stock));
                }
                if (filters.isPriceTrendSelected()) {
                    selectedItems.add(h.itemView.getContext().getString(R.string.price_drops));
                }
                // The offers chip is left out entirely while browsing offers.
                if (filters.isOfferSelected() && !filters.browsingOffers) {
                    selectedItems.add(h.itemView.getContext().getString(R.string.pricena_offers));
                }
            }

            if (position == 4) {
                // Store names come as a comma-joined string, handled the same way as brands.
                String storestring = filters.getSelectedStoreNames();
                if (storestring != null) {
                    String[] stores = storestring.split(",");
                    selectedItems.addAll(Arrays.asList(stores));
                }
                if (filters.browsingStore) {
                    h.itemView.getLayoutParams().height = 0;
                } else {
                    h.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            // Rows 5 to 14 show property group position minus 4, so row 7 reads property group 3.
            if (position == 5 && (filters.getSelectedPropertyValues(1) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(1).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 6 && (filters.getSelectedPropertyValues(2) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(2).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 7 && (filters.getSelectedPropertyValues(3) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(3).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 8 && (filters.getSelectedPropertyValues(4) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(4).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 9 && (filters.getSelectedPropertyValues(5) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(5).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 10 && (filters.getSelectedPropertyValues(6) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(6).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 11 && (filters.getSelectedPropertyValues(7) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(7).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 12 && (filters.getSelectedPropertyValues(8) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(8).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 13 && (filters.getSelectedPropertyValues(9) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(9).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            if (position == 14 && (filters.getSelectedPropertyValues(10) != null)) {
                String[] propertyvalues = filters.getSelectedPropertyValues(10).split(",");
                selectedItems.addAll(Arrays.asList(propertyvalues));
            }

            // onClick reads this tag back to report which row was tapped.
            h.itemView.setTag(position);
            h.chipView.setOnChipClickListener(this);
            h.itemView.setOnClickListener(this);
            // Passing the position as the tag id ties each chip to its row's filter kind for
            // onChipRemoved.
            buildChipList(position, selectedItems, h.chipView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onChipRemoved(ChipItem chipItem) {
        // Locked chips are ignored, so taps on them change nothing.
        if(!chipItem.isRemovable()) {
            return;
        }
        // Nothing is cleared when the host does not implement FilterRefreshListener. In every
        // handled case the filter change is followed by a refresh.
        if (context instanceof FilterRefreshListener) {
            switch (chipItem.getTagId()) {
                case 0:
                    filters.setRefineKeyword(null);
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 1:
                    filters.unselectCategories();
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 2:
                    filters.unselectBrand(chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 3:
                    // The chip text is tested in order: price drops, offers, hide out of stock,
                    // and finally any text containing "-", which is taken as the price range. The
                    // refresh still runs when none of these match.
                    if (chipItem.getText().equals(context.getString(R.string.price_drops))) {
                        filters.unselectPriceTrend();
                    } else if (chipItem.getText().equals(context.getString(R.string.pricena_offers))) {
                        filters.unselectOffer();
                    } else if (chipItem.getText().equals(context.getString(R.string.hide_out_of_stock))) {
                        filters.setInStock("0");
                    } else if (chipItem.getText().contains("-")) {
                        filters.unselectPriceRange();
                    }
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 4:
                    filters.unselectStore(chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                // Property cases pass the tag id minus 4, mirroring the mapping in
                // onBindViewHolder: tag 5 is property 1 and tag 14 is property 10.
                case 5:
                    filters.unselectProperty(1, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 6:
                    filters.unselectProperty(2, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 7:
                    filters.unselectProperty(3, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 8:
                    filters.unselectProperty(4, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 9:
                    filters.unselectProperty(5, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 10:
                    filters.unselectProperty(6, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 11:
                    filters.unselectProperty(7, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 12:
                    filters.unselectProperty(8, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 13:
                    filters.unselectProperty(9, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;

                case 14:
                    filters.unselectProperty(10, chipItem.getText());
                    ((FilterRefreshListener) context).refreshFilters();
                    break;
            }
        }
    }

    static class MainFilterHolder extends RecyclerView.ViewHolder {

        final FontTextView titleView;
        final ChipView chipView;

        MainFilterHolder(View item) {
            super(item);

            LinearLayout root = (LinearLayout) item.findViewById(R.id.root);
            titleView = (FontTextView) item.findViewById(R.id.philter);
            chipView = (ChipView) item.findViewById(R.id.tagView);
            // init runs once per holder, before any chips are set on it.
            chipView.init();
        }
    }
}
