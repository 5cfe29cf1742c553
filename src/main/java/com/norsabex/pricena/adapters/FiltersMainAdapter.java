/*
 * Shows the filter rows of a filter screen, each with a title and a set of chips built from the
 * shared filter state, plus a footer row after them when no category was selected. The constructor
 * captures the current filters and the selected category once. onBindViewHolder reads that state
 * by row position, collapses some rows to zero height, and passes the strings to setTags, which
 * turns them into chips and decides which ones can be removed. A tap on a row reports its position
 * to the context as a MainFilterSelectedCallback. A tap on a removable chip clears that value in
 * the shared state and notifies the context as a FilterChangedCallback. The context field is only
 * set during binding.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.callbacks.FilterChangedCallback;
import com.norsabex.pricena.callbacks.MainFilterSelectedCallback;
import com.norsabex.pricena.views.FontTextView;
import com.norsabex.pricena.views.tagview.ChipView;
import com.norsabex.pricena.views.tagview.OnChipClickListener;
import com.norsabex.pricena.views.tagview.Tag;

import java.util.ArrayList;
import java.util.Arrays;

public class FiltersMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, OnChipClickListener {
    /**
     * View type codes: positions inside filterNames are TYPE_FILTER, and any position after them
     * is TYPE_FOOTER.
     */
    private static final short TYPE_FILTER = 0;
    private static final short TYPE_FOOTER = 1;

    /**
     * Row constants are adapter positions, so filterNames must follow this order: index 0 is the
     * refine keyword, and index 14 is the tenth property. Tags also carry these values as row
     * numbers for onChipClick.
     */
    private static final short REFINE_KEYWORD_ROW = 0;
    private static final short CATEGORY_ROW = 1;
    private static final short BRANDS_ROW = 2;
    private static final short PRICE_ROW = 3;
    private static final short STORES_ROW = 4;
    private static final short PROPERTY1_ROW = 5;
    private static final short PROPERTY2_ROW = 6;
    private static final short PROPERTY3_ROW = 7;
    private static final short PROPERTY4_ROW = 8;
    private static final short PROPERTY5_ROW = 9;
    private static final short PROPERTY6_ROW = 10;
    private static final short PROPERTY7_ROW = 11;
    private static final short PROPERTY8_ROW = 12;
    private static final short PROPERTY9_ROW = 13;
    private static final short PROPERTY10_ROW = 14;


    /**
     * Row titles, one per filter row; the size of this list also decides where the footer starts.
     */
    private final ArrayList<String> filterNames;
    /**
     * Shared filter state taken at construction; chip removals in onChipClick change this object
     * directly.
     */
    private final FiltersResponse filtersResponse;
    /**
     * Taken from the bound item view in onBindViewHolder and used for clicks and string lookups,
     * so it stays null until the first filter row is bound.
     */
    private Context context;
    /**
     * Captured once, so getItemCount and the category chip use the selection as it was at
     * construction.
     */
    private final FilterCategory selectedCategory;

    /**
     * If getCurrentFilters returns null, reading the selected category throws a
     * NullPointerException here.
     */
    public FiltersMainAdapter(ArrayList<String> names) {
        this.filterNames = names;
        this.filtersResponse = PricenaApplication.getCurrentFilters();
        this.selectedCategory = filtersResponse.getSelectedCategory();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer exists only when getItemCount adds its extra position, which happens when no
        // category is selected.
        if (viewType == TYPE_FOOTER)
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_filter_footer, parent, false));

        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_philter, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 15 names, positions 0 to 14 are filter rows and position 15 is the footer.
        if (position < filterNames.size())
            return TYPE_FILTER;

        return TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vHolder, int position) {
        if (vHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) vHolder;
            // Stored for later use by onClick, onChipClick and setTags, which need resources and
            // the callback interfaces.
            context = holder.itemView.getContext();
            holder.filter.setText(filterNames.get(position));
            // Height is reset first because a recycled holder may still carry zero height from a
            // row that was hidden earlier; rows with no rule of their own end up visible.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ArrayList<String> tags = new ArrayList<>();
            if (position == REFINE_KEYWORD_ROW && !TextUtils.isEmpty(filtersResponse.refineKeywords)) {
                tags.add(filtersResponse.refineKeywords);
            }
            // While browsing a category the row is collapsed to zero height, but its chip is still
            // built.
            if (position == CATEGORY_ROW) {
                if (selectedCategory != null) {
                    tags.add(selectedCategory.name);
                }

                if (filtersResponse.browsingCategory) {
                    holder.itemView.getLayoutParams().height = 0;
                } else {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            if (position == BRANDS_ROW) {
                String selectedBrands = filtersResponse.getSelectedBrandsString();
                if (selectedBrands != null) {
                    // Comma-joined names are split into one chip each, so "A,B" gives chips A and
                    // B; empty pieces are dropped later in setTags.
                    String[] brands = selectedBrands.split(",");
                    tags.addAll(Arrays.asList(brands));
                }
                if (filtersResponse.browsingBrand) {
                    holder.itemView.getLayoutParams().height = 0;
                } else {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            if (position == PRICE_ROW) {
                // The row shows only when both price bounds exist, both have non-empty ids and the
                // max id is not "0". Otherwise it is collapsed, even if it would hold stock, trend
                // or offer chips.
                if (filtersResponse.MinPrice != null && filtersResponse.MaxPrice != null && !TextUtils.isEmpty(filtersResponse.MaxPrice.FilterValueID) && !TextUtils.isEmpty(filtersResponse.MinPrice.FilterValueID) && !TextUtils.equals("0", filtersResponse.MaxPrice.FilterValueID)) {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    holder.itemView.getLayoutParams().height = 0;
                }

                if (filtersResponse.priceRangeSelected()) {
                    // The range chip text has the form "min - max"; onChipClick recognises it by
                    // the hyphen.
                    tags.add(filtersResponse.MinPrice.selectedValue + " - " + filtersResponse.MaxPrice.selectedValue);
                }
                // An instock value of "1" turns on the hide-out-of-stock chip; removing that chip
                // sets the value to "0".
                if (TextUtils.equals(filtersResponse.instock, "1")) {
                    tags.add(context.getString(R.string.hide_out_of_stock));
                }

                if (filtersResponse.isPriceTrendSelected()) {
                    tags.add(holder.itemView.getContext().getString(R.string.price_drops));
                }

                // The offers chip is left out while browsing offers.
                if (filtersResponse.isOfferSelected() && !filtersResponse.browsingOffers) {
                    tags.add(holder.itemView.getContext().getString(R.string.pricena_offers));
                }
            }

            if (position == STORES_ROW) {
                String selectedStores = filtersResponse.getSelectedStoreNames();
                if (selectedStores != null) {
                    String[] stores = selectedStores.split(",");
                    tags.addAll(Arrays.asList(stores));
                }
                if (filtersResponse.browsingStore) {
                    holder.itemView.getLayoutParams().height = 0;
                } else {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            // Each property row at positions 5 to 14 shows the comma-separated selected values of
            // property 1 to 10, which is position minus 4; the getter is called twice per row.
            if (position == PROPERTY1_ROW) {
                if (filtersResponse.getSelectedPropertyValues(1) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(1).split(",")));
                }
            }

            if (position == PROPERTY2_ROW) {
                if (filtersResponse.getSelectedPropertyValues(2) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(2).split(",")));
                }
            }

            if (position == PROPERTY3_ROW) {
                if (filtersResponse.getSelectedPropertyValues(3) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(3).split(",")));
                }
            }

            if (position == PROPERTY4_ROW) {
                if (filtersResponse.getSelectedPropertyValues(4) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(4).split(",")));
                }
            }

            if (position == PROPERTY5_ROW) {
                if (filtersResponse.getSelectedPropertyValues(5) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(5).split(",")));
                }
            }

            if (position == PROPERTY6_ROW) {
                if (filtersResponse.getSelectedPropertyValues(6) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(6).split(",")));
                }
            }

            if (position == PROPERTY7_ROW) {
                if (filtersResponse.getSelectedPropertyValues(7) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(7).split(",")));
                }
            }


            if (position == PROPERTY8_ROW) {
                if (filtersResponse.getSelectedPropertyValues(8) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(8).split(",")));
                }
            }

            if (position == PROPERTY9_ROW) {
                if (filtersResponse.getSelectedPropertyValues(9) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(9).split(",")));
                }
            }

            if (position == PROPERTY10_ROW) {
                if (filtersResponse.getSelectedPropertyValues(10) != null) {
                    tags.addAll(Arrays.asList(filtersResponse.getSelectedPropertyValues(10).split(",")));
                }
            }
            // The position is stored in the view tag so onClick can report which row was tapped.
            holder.itemView.setTag(position);
            holder.tagView.setOnChipClickListener(this);
            holder.itemView.setOnClickListener(this);

            // The chip row number, and with it removability and removal routing, comes from
            // getAdapterPosition, not from the bound position argument.
            setTags(holder.getAdapterPosition(), tags, holder.tagView);
        }
    }

    /**
     * Builds one chip per non-empty string and records the row on each tag so onChipClick can
     * route the removal. Category and brand chips are locked while browsing that category or
     * brand, the offers chip is locked while browsing offers, and every other chip is removable.
     */
    private void setTags(int position, ArrayList<String> stringList, ChipView tagView) {
        int listSize = stringList.size();
        ArrayList<Tag> tagList = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            if (TextUtils.isEmpty(stringList.get(i)))
                continue;

            Tag tag = new Tag();
            tag.setRowNumber(position);
            tag.setText(stringList.get(i));
            if (position == CATEGORY_ROW) {
                tag.setRemovable(!filtersResponse.browsingCategory);
            } else if (position == BRANDS_ROW) {
                tag.setRemovable(!filtersResponse.browsingBrand);
            } else if (position == PRICE_ROW) {
                // The match uses contains on the localized offers label, so any price-row chip
                // containing that text is locked while browsing offers.
                if (tag.getText().contains(context.getString(R.string.pricena_offers)) && filtersResponse.browsingOffers) {
                    tag.setRemovable(false);
                } else {
                    tag.setRemovable(true);
                }
            } else
                tag.setRemovable(true);

            tagList.add(tag);
        }
        // The chip list is replaced on every bind, so a row with no values shows no chips.
        tagView.setChipList(tagList);
    }

    @Override
    public void onClick(View view) {
        // Does nothing unless the context implements MainFilterSelectedCallback; the cast assumes
        // the tag was set to an Integer position during binding.
        if (context instanceof MainFilterSelectedCallback)
            ((MainFilterSelectedCallback) context).onMainFilterSelected((int) view.getTag());
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer when no category was selected at construction.
        return filterNames.size() + (selectedCategory == null ? 1 : 0);
    }

    @Override
    public void onChipClick(Tag tag) {
        // Taps on locked chips are ignored.
        if (!tag.isRemovable())
            return;
        // Removal happens only when the context implements FilterChangedCallback; otherwise the
        // filter state is left unchanged.
        if (context instanceof FilterChangedCallback) {
            switch (tag.getRowNumber()) {
                case REFINE_KEYWORD_ROW:
                    filtersResponse.setRefineKeyword(null);
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case CATEGORY_ROW:
                    filtersResponse.unselectCategories();
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;
                case BRANDS_ROW:
                    filtersResponse.unselectBrand(tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;
                case PRICE_ROW:
                    // Price chips are told apart by their text. The three fixed labels are checked
                    // first, and only then is any text with a hyphen taken as the price range.
                    // onFiltersChanged fires even if no branch matched.
                    if (tag.getText().equals(context.getString(R.string.price_drops))) {
                        filtersResponse.unselectPriceTrend();
                    } else if (tag.getText().equals(context.getString(R.string.pricena_offers))) {
                        filtersResponse.unselectOffer();
                    } else if (tag.getText().equals(context.getString(R.string.hide_out_of_stock))) {
                        filtersResponse.setInStock("0");
                    } else if (tag.getText().contains("-")) {
                        filtersResponse.unselectPriceRange();
                    }
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;
                case STORES_ROW:
                    filtersResponse.unselectStore(tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                // Property chips are unselected by property index and chip text, matching the
                // values split in onBindViewHolder.
                case PROPERTY1_ROW:
                    filtersResponse.unselectProperty(1, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY2_ROW:
                    filtersResponse.unselectProperty(2, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY3_ROW:
                    filtersResponse.unselectProperty(3, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY4_ROW:
                    filtersResponse.unselectProperty(4, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY5_ROW:
                    filtersResponse.unselectProperty(5, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY6_ROW:
                    filtersResponse.unselectProperty(6, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY7_ROW:
                    filtersResponse.unselectProperty(7, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY8_ROW:
                    filtersResponse.unselectProperty(8, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY9_ROW:
                    filtersResponse.unselectProperty(9, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;

                case PROPERTY10_ROW:
                    filtersResponse.unselectProperty(10, tag.getText());
                    ((FilterChangedCallback) context).onFiltersChanged();
                    break;
            }
        }
    }

    /**
     * Holds the row title, the chip container and the root layout; setChipLayoutRes runs once when
     * each holder is created.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        final ChipView tagView;
        final FontTextView filter;
        final LinearLayout root;

        ItemViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            filter = view.findViewById(R.id.philter);
            tagView = view.findViewById(R.id.tagView);
            tagView.setChipLayoutRes();
        }
    }

    /**
     * Footer holder with no bound data; only its inflated layout is shown.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View view) {
            super(view);
        }

    }
}
