/*
 * Builds the barcode search result list as a vertical list of fixed sections: the scanned product,
 * a horizontal slider of local matches, one action row per suggested product group, a slider of
 * international matches, then a web lookup row and a feedback row. The activity fills the adapter
 * through three setters, each storing one result and redrawing everything, and a null value in any
 * of them means that section is still loading. getItemViewType maps positions to four view types,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder tags each row with its
 * position and dispatches to a setup method, whose action rows read that tag back to pick their
 * action.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BarcodeSearchActivity;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BarcodeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the local matches and the product-group sliders; while null the local slider shows its
     * loading layout and there are no slider rows, since getSlidersCount returns 0.
     */
    private BarcodeProductsResponse barcodeProductsResponse;

    /**
     * View types returned by getItemViewType; the two slider types share one holder class and
     * layout, and setupProductGroup tells them apart by position, not by type.
     */
    private final static int IDENTIFIED_PRODUCT = 0;
    private final static int LOCAL_PRODUCTS = 1;
    private final static int INTERNATIONAL_PRODUCTS = 2;
    private final static int ADDITIONAL_ACTION = 3;

    /**
     * Null while the international search is pending; an empty list shows the not-identified
     * layout instead of a list.
     */
    private ArrayList<Product> internationalProducts;
    /**
     * Null until the scanned code is resolved; setupIdentifiedProduct leaves the row as it is
     * while this is null.
     */
    private Product identifiedProduct;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Stays null only for a view type outside 0 to 3, which getItemViewType does not return.
        RecyclerView.ViewHolder holder = null;
        if (viewType == IDENTIFIED_PRODUCT)
            holder = new IdentifiedProduct(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_barcode_identified_product,
                            parent,
                            false
                    )
            );

        if (viewType == LOCAL_PRODUCTS)
            holder = new HorizontalSlider(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_barcode_products_group,
                            parent,
                            false
                    )
            );

        if (viewType == INTERNATIONAL_PRODUCTS)
            holder = new HorizontalSlider(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_barcode_products_group,
                            parent,
                            false
                    )
            );

        if (viewType == ADDITIONAL_ACTION)
            holder = new AdditionalActionItem(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_barcode_additional_action,
                            parent,
                            false
                    ));
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and later matches overwrite earlier ones. With two sliders the count
        // is 7: position 0 is type 0, 1 is type 1, 2 and 3 are slider action rows (type 3), 4 is
        // the international slider (type 2), and 5 and 6 are the lookup and feedback rows (type
        // 3).
        int viewType = 0;

        if (position == 1)
            viewType = 1;

        if (position == getSlidersCount() + 2)
            viewType = 2;

        if (position == getItemCount() - 1)
            viewType = 3;

        if (position == getItemCount() - 2)
            viewType = 3;

        // Slider rows sit between the local and international sliders; row position minus 2 is the
        // slider index that setupAdditionalActionItem uses.
        if (position > 1 && position < getSlidersCount() + 2 && getSlidersCount() != 0)
            viewType = 3;

        return viewType;
    }

    private int getSlidersCount() {
        // A missing response, a null slider list and an empty one all count as zero sliders.
        return barcodeProductsResponse != null && barcodeProductsResponse.sliders != null && barcodeProductsResponse.sliders.size() != 0 ? barcodeProductsResponse.sliders.size() : 0;
    }

    @Override
    public int getItemCount() {
        // At least five rows exist even before any result arrives, so every fixed section shows
        // its loading state; slider rows are inserted after the local slider.
        return 1 + 1 + 1 + getSlidersCount() + 1 + 1; //identified product + local products + international products + number of sliders + barcode lookup + feedback
    }

    /**
     * Each setter redraws the whole list; setLocalProducts can also change getItemCount, because
     * the response brings the sliders.
     */
    public void setBarcodeProduct(Product product) {
        identifiedProduct = product;
        notifyDataSetChanged();
    }

    public void setLocalProducts(BarcodeProductsResponse result) {
        barcodeProductsResponse = result;
        notifyDataSetChanged();
    }

    public void setInternationalProducts(ArrayList<Product> products) {
        this.internationalProducts = products;
        notifyDataSetChanged();
    }

    /**
     * Holder for row 0, with separate layouts for loading, found and not found.
     */
    static class IdentifiedProduct extends RecyclerView.ViewHolder {
        final ViewGroup identifyingLayout;
        final ViewGroup identifiedLayout;
        final ViewGroup notIdentifiedLayout;
        final TextView name;
        final ImageView productImage;

        public IdentifiedProduct(View itemView) {
            super(itemView);
            identifyingLayout = (ViewGroup) itemView.findViewById(R.id.identifyingLayout);
            identifiedLayout = (ViewGroup) itemView.findViewById(R.id.identifiedLayout);
            notIdentifiedLayout = (ViewGroup) itemView.findViewById(R.id.notIdentifiedLayout);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Holder for the single-line action rows: each slider group, the web lookup and the feedback
     * row.
     */
    static class AdditionalActionItem extends RecyclerView.ViewHolder {

        final FontTextView name;
        final View root;

        public AdditionalActionItem(View itemView) {
            super(itemView);
            name = (FontTextView) itemView.findViewById(R.id.name);
            root = itemView.findViewById(R.id.root);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //to get current position and type of the Item
        holder.itemView.setTag(position);
        //To get holder context
        final Context context = holder.itemView.getContext();

        // Dispatch by holder class; setupAdditionalActionItem depends on the tag set above to know
        // which row it is binding.
        if (holder instanceof IdentifiedProduct) {
            setupIdentifiedProduct((IdentifiedProduct) holder);
        }

        if (holder instanceof HorizontalSlider) {
            setupProductGroup(((HorizontalSlider) holder), position);
        }

        if (holder instanceof AdditionalActionItem) {
            setupAdditionalActionItem(((AdditionalActionItem) holder));
        }

    }

    private void setupProductGroup(HorizontalSlider productGroup, int position) {

        Context context = productGroup.itemView.getContext();

        // A new horizontal layout manager is set on each bind, so the inner list scrolls sideways
        // whichever row the holder was recycled from.
        productGroup.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Position 1 is the local slider; any other position reaching here is the international
        // slider, since only types 1 and 2 create this holder.
        if (position == 1) {
            ConfigSettings currentSettings = PreferencesManager.getCurrentCountryConfigs();
            // The title is the best-matches text followed by the country name, using the Arabic
            // name in right-to-left locales.
            String countryName = SystemHelpers.isRTL() ? currentSettings.country_ar : currentSettings.country;

            productGroup.title.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", context.getString(R.string.best_matches_in), countryName));

            // Three states: a null response means loading, an empty product list shows the
            // not-identified layout, and otherwise a new inner adapter fills the list. Clearing
            // the adapter in the first two states keeps a recycled holder from showing earlier
            // products.
            if (barcodeProductsResponse == null) {
                productGroup.identifyingLayout.setVisibility(View.VISIBLE);
                productGroup.notIdentifiedLayout.setVisibility(View.GONE);
                productGroup.list.setAdapter(null);
            } else {
                if (barcodeProductsResponse.products.size() == 0) {
                    productGroup.identifyingLayout.setVisibility(View.GONE);
                    productGroup.notIdentifiedLayout.setVisibility(View.VISIBLE);
                    productGroup.list.setAdapter(null);
                } else {
                    productGroup.identifyingLayout.setVisibility(View.GONE);
                    // The not-identified view is set on every bind, so a recycled holder does
                    // not keep a state from an earlier bind.
                    productGroup.notIdentifiedLayout.setVisibility(View.GONE);
                    productGroup.list.setVisibility(View.VISIBLE);
                    productGroup.list.setAdapter(new HorizontalProductListAdapter(barcodeProductsResponse.products));
                }
            }
        } else {
            productGroup.title.setText(context.getString(R.string.international_stores));

            // Same three-state handling as the local slider, driven by internationalProducts
            // instead.
            if (internationalProducts == null) {
                productGroup.identifyingLayout.setVisibility(View.VISIBLE);
                productGroup.notIdentifiedLayout.setVisibility(View.GONE);
                productGroup.list.setAdapter(null);
            } else {
                if (internationalProducts.size() == 0) {
                    productGroup.identifyingLayout.setVisibility(View.GONE);
                    productGroup.notIdentifiedLayout.setVisibility(View.VISIBLE);
                    productGroup.list.setAdapter(null);
                } else {
                    productGroup.identifyingLayout.setVisibility(View.GONE);
                    productGroup.notIdentifiedLayout.setVisibility(View.GONE);
                    productGroup.list.setVisibility(View.VISIBLE);
                    productGroup.list.setAdapter(new HorizontalProductListAdapter(internationalProducts));
                }
            }
        }
    }

    private void setupAdditionalActionItem(AdditionalActionItem additionalItem) {
        final Context context = additionalItem.itemView.getContext();
        // The row position comes from the tag set in onBindViewHolder, and the two fixed rows are
        // counted from the end. With one slider (count 6), row 5 is feedback, row 4 the lookup and
        // row 2 the slider.
        int position = ((int) additionalItem.itemView.getTag());

        if (position == getItemCount() - 1) { //last item in the list
            additionalItem.name.setText(R.string.send_us_feedback);

            // The click casts the context, so these rows work only when the list is hosted by
            // BarcodeSearchActivity.
            additionalItem.root.setOnClickListener(view -> ((BarcodeSearchActivity) context).sendFeedback());

            // Margins are rewritten on every bind because holders are recycled among the three row
            // kinds; the feedback row sits flush, and the lookup row gets a 32dp gap above it.
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) additionalItem.root.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            additionalItem.root.setLayoutParams(layoutParams);
        } else if (position == getItemCount() - 2) {//before last item in the list
            additionalItem.name.setText(R.string.lookup_barcode_on_google);

            additionalItem.root.setOnClickListener(view -> ((BarcodeSearchActivity) context).searchBarcode());

            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) additionalItem.root.getLayoutParams());
            layoutParams.setMargins(0, (int) SystemHelpers.convertDpToPx(context, 32), 0, 0);
            additionalItem.root.setLayoutParams(layoutParams);
        } else {
            // Slider rows start at position 2, so position 2 maps to slider 0, and only that first
            // slider row gets the 32dp top gap.
            final ProductGroup group = barcodeProductsResponse.sliders.get(position - 2);
            additionalItem.name.setText(group.title);

            // The group's search parameters and title are handed to the search screen when the row
            // is tapped.
            additionalItem.root.setOnClickListener(view -> ActivityHelpers.startSearchActivity(context, group.params, group.title));

            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) additionalItem.root.getLayoutParams());
            layoutParams.setMargins(0, (int) SystemHelpers.convertDpToPx(context, position == 2 ? 32 : 0), 0, 0);
            additionalItem.root.setLayoutParams(layoutParams);
        }
    }

    private void setupIdentifiedProduct(IdentifiedProduct holder) {
        // While no product is set, the row keeps its current layout state.
        if (identifiedProduct == null) return;

        holder.identifyingLayout.setVisibility(View.GONE);

        // A product without a name counts as not identified; the image loads only when a thumbnail
        // URL is present.
        if (!TextUtils.isEmpty(identifiedProduct.name)) {
            holder.identifiedLayout.setVisibility(View.VISIBLE);
            holder.name.setText(identifiedProduct.name);

            if (!TextUtils.isEmpty(identifiedProduct.thumb)) {
                Picasso.with(holder.itemView.getContext()).load(identifiedProduct.thumb).into(holder.productImage);
            }
        } else {
            holder.notIdentifiedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for both product sliders: a title, an inner horizontal list, and the loading and
     * not-found layouts.
     */
    static class HorizontalSlider extends RecyclerView.ViewHolder {

        final RecyclerView list;
        final TextView title;
        final ViewGroup identifyingLayout;
        final ViewGroup notIdentifiedLayout;

        public HorizontalSlider(View itemView) {
            super(itemView);
            list = (RecyclerView) itemView.findViewById(R.id.list);
            title = (TextView) itemView.findViewById(R.id.title);
            identifyingLayout = (ViewGroup) itemView.findViewById(R.id.identifyingLayout);
            notIdentifiedLayout = (ViewGroup) itemView.findViewById(R.id.notIdentifiedLayout);

        }
    }
}
