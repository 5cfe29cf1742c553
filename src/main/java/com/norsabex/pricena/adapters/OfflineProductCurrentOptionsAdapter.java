/*
 * Builds a sectioned list of a product's current option values: a header, rows pairing each option
 * name with its current value, and a last row holding an apply-filters button. With offline stores
 * and a name count other than two, the last two names form a second section under its own
 * city/retailer header. names, values and sortedOptions are parallel lists that share one index.
 * getItemViewType, onBindViewHolder, showBottomSeparator and onClick each turn an adapter position
 * into that index with the same offset rules, so any change to the layout must change them
 * together.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.callbacks.ApplyOfflineFiltersCallback;
import com.norsabex.pricena.callbacks.CurrentOptionSelectedCallback;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class OfflineProductCurrentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type ids from getItemViewType; onCreateViewHolder inflates the apply button for any id
     * that is neither option nor header.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int OPTION_VIEW_TYPE = 1;
    private static final int APPLY_FILTERS_TYPE = 2;
    private final boolean hasOfflineStores;
    private final ArrayList<String> names;
    private final ArrayList<String> values;
    /**
     * For each option index, the list of choices it can take. The arrow and the click to pick a
     * value only apply when there is more than one choice.
     */
    private final ArrayList<ArrayList<String>> sortedOptions;

    public OfflineProductCurrentOptionsAdapter(ArrayList<String> optionsName, ArrayList<String> currentOptionValues, ArrayList<ArrayList<String>> sortedOptions, boolean hasOfflineStores) {
        this.names = optionsName;
        this.values = currentOptionValues;
        this.sortedOptions = sortedOptions;
        this.hasOfflineStores = hasOfflineStores;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == OPTION_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_options_offline, parent, false);
            return new ViewHolder(view);
        } else if (viewType == HEADER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_stores_options_header, parent, false);
            return new Header(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_apply_filters_btn, parent, false);
            return new ApplyFilters(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return HEADER_VIEW_TYPE;
        }
        if (isApplyFiltersPosition(position)) {
            return APPLY_FILTERS_TYPE;
        }
        return OPTION_VIEW_TYPE;
    }

    /**
     * The button always sits at the last position, count minus 1. That is position 3 with stores
     * and two names (count 4), n+2 with stores and any other count n (count n+3), and n+1 without
     * stores (count n+2).
     */
    private boolean isApplyFiltersPosition(int position) {
        if (names.size() == 2 && position == 3 && hasOfflineStores) {
            return true;
        }
        if (position == names.size() + 2 && names.size() != 2 && hasOfflineStores) {
            return true;
        }
        return position == names.size() + 1 && !hasOfflineStores;
    }

    /**
     * Position 0 is always a header. With stores and a name count other than two, position n-1 is
     * a header too and opens the second section; with four names that is position 3.
     */
    private boolean isHeaderPosition(int position) {
        if (!hasOfflineStores) {
            return position == 0;
        }
        return position == 0 || (position == names.size() - 1 && names.size() != 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Turns the adapter position into a name index by skipping the headers above it. With
            // four names and stores, positions 1 and 2 get delta 1 (indices 0 and 1). Positions 4
            // and 5 exceed n-2 and get delta 2 (indices 2 and 3), which skips the header at 3.
            // With two names or no stores there is only the top header, so delta is forced to 1.
            int delta = 0;
            if (position > 0)
                delta++;
            if (position > names.size() - 2)
                delta++;
            if (names.size() == 2 || !hasOfflineStores)
                delta = 1;

            // Rows that are not last in their section get a white background and a bottom shadow;
            // the last row of each section uses the card background.
            if (showBottomSeparator(position)) {
                ((ViewHolder) holder).root.setBackgroundColor(Color.WHITE);
                ((ViewHolder) holder).bottomShadow.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).root.setBackgroundResource(R.drawable.card_background);
                ((ViewHolder) holder).bottomShadow.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).optionName.setText(names.get(position - delta));
            ((ViewHolder) holder).optionValue.setText(values.get(position - delta));
            holder.itemView.setOnClickListener(this);
            // onClick reads this tag back as the position and repeats the same offset rules on it.
            holder.itemView.setTag(holder.getAdapterPosition());

            ((ViewHolder) holder).arrow.setVisibility(sortedOptions.get(position - delta).size() > 1 ? View.VISIBLE : View.GONE);
        }
        if (holder instanceof Header) {
            ((Header) holder).sectionTitle.setText(getHeaderTitle(holder.itemView.getContext(), position));
        }

        if (holder instanceof ApplyFilters) {
            ((ApplyFilters) holder).applyBtn.setOnClickListener(view -> {
                if (holder.itemView.getContext() instanceof ApplyOfflineFiltersCallback) {
                    ((ApplyOfflineFiltersCallback) holder.itemView.getContext()).onApplyOfflineFilters();
                }
            });
        }
    }

    /**
     * True for every option row except the last of its section. Without stores, position n is the
     * last row. With two names and stores, position 2 is last. Otherwise, with four names,
     * positions 1 and 4 return true and positions 2 and 5 return false.
     */
    private boolean showBottomSeparator(int position) {
        if (!hasOfflineStores) {
            return position != names.size();
        }
        if (names.size() == 2 && position != 2) {
            return true;
        }

        if (!hasOfflineStores || names.size() == 2) {
            return false;
        }

        if (position != names.size() - 2 && position >= 0 && position <= names.size() - 2) {
            return true;
        }

        return position != names.size() + 1 && position >= names.size() && position <= names.size() + 2;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * Position 0 reads "choose variation", except with stores and exactly two names, where the
     * only header reads city/retailer. Any other header position is the second section, which also
     * reads city/retailer.
     */
    private String getHeaderTitle(Context context, int position) {
        if (position == 0 && hasOfflineStores && names.size() == 2) {
            return context.getString(R.string.city_retailer);
        }
        if (position == 0 && !hasOfflineStores) {
            return context.getString(R.string.choose_variation);
        }
        if (position == 0 && hasOfflineStores && names.size() != 2) {
            return context.getString(R.string.choose_variation);
        }
        return context.getString(R.string.city_retailer);
    }

    /**
     * Names plus header(s) plus the button: n+2 with one header, or n+3 when stores add a second
     * header (any count but two).
     */
    @Override
    public int getItemCount() {
        if (hasOfflineStores) {
            int plus = 2;
            if (names.size() != 2) {
                plus = 3;
            }
            return names.size() + plus;
        }
        return names.size() + 2;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        int delta = 0;
        if (position > 0)
            delta++;
        if (position > names.size() - 2)
            delta++;
        // Uses the same offset as binding: 1 when there is only the top header, else delta. With
        // four names and stores, position 5 maps to index 3.
        int newPos = position - (names.size() == 2 || !hasOfflineStores ? 1 : delta);
        // A value picker is only offered when the option has more than one choice, which matches
        // the arrow shown during binding.
        if (sortedOptions.get(newPos).size() > 1) {
            if (view.getContext() instanceof CurrentOptionSelectedCallback) {
                ((CurrentOptionSelectedCallback) view.getContext()).onCurrentOptionSelected(names.get(newPos), values.get(newPos), newPos);
            }
        }
    }

    static class ApplyFilters extends RecyclerView.ViewHolder {
        final FontButton applyBtn;

        public ApplyFilters(View view) {
            super(view);
            applyBtn = (FontButton) view.findViewById(R.id.applyBtn);
        }
    }

    static class Header extends RecyclerView.ViewHolder {
        final FontTextView sectionTitle;

        public Header(View view) {
            super(view);
            sectionTitle = (FontTextView) view.findViewById(R.id.sectionTitle);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout root;
        final FontTextView optionName;
        final FontTextView optionValue;
        final ImageView arrow;
        final View bottomShadow;

        public ViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.root);
            optionName = (FontTextView) view.findViewById(R.id.optionName);
            optionValue = (FontTextView) view.findViewById(R.id.optionValue);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            bottomShadow = view.findViewById(R.id.bottomShadow);
        }
    }
}
