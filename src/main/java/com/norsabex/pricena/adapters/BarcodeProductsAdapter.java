/*
 * Builds the barcode lookup results screen as one vertical list. It shows the scanned product
 * card, a horizontal row of local best matches, one tappable row per slider group from the
 * response, a horizontal row of international results, then a Google lookup row and a feedback
 * row. Data arrives in pieces through setSelectedProduct, setResponse and
 * setInternationalProducts, each of which stores its value and redraws the whole list, so rows
 * stay in a loading state until their piece is non-null. getItemCount and getItemViewType both
 * derive positions from sliderCount(), and onBindViewHolder picks a binder by holder class,
 * passing the row position through the item view's tag.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BarcodeProductsActivity;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.SearchLauncher;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BarcodeProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null means the international results have not arrived, which keeps that row in its loading
     * state; an empty list shows the not-identified state instead.
     */
    private ArrayList<Product> internationalProducts;
    /**
     * Null until the lookup answers; it supplies both the local best-match products and the slider
     * groups, so setting it can change the item count.
     */
    private BarcodeProductsResponse response;
    private Product selectedProduct;

    @Override
    public int getItemCount() {
        // Five fixed rows plus one per slider: the identified card, the local group, the
        // international group and the two trailing actions. With 2 sliders this gives 7 rows.
        return 2 + 3 + sliderCount();
    }

    private int sliderCount(){
        // A missing response or missing slider list counts the same as an empty one, so while
        // loading the layout collapses to the five fixed rows.
        return  response != null && response.sliders != null && response.sliders.size() != 0 ? response.sliders.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 inflate the same group layout; bindGroupViewHolder tells them apart by
        // position, not by view type.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            viewHolder = new IdentifiedProductViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barcode_identified_product, parent, false));
        }
        if (viewType == 1) {
            viewHolder = new GroupViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barcode_products_group, parent, false));
        }
        if (viewType == 2) {
            viewHolder = new GroupViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barcode_products_group, parent, false));
        }
        if (viewType == 3) {
            viewHolder = new ActionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barcode_additional_action, parent, false));
        }
        return viewHolder;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
        notifyDataSetChanged();
    }

    public void setResponse(BarcodeProductsResponse response) {
        this.response = response;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Later checks override earlier ones, so their order matters. With 2 sliders (7 rows),
        // position 0 is the card, 1 the local group, 2 and 3 are slider actions, 4 (sliderCount +
        // 2) is the international group, and 5 and 6 are the trailing actions.
        int viewType = 0;
        if (position == 0) {
            viewType = 0;
        }
        if (position == 1) {
            viewType = 1;
        }
        if (position == sliderCount() + 2) {
            viewType = 2;
        }
        if (position == getItemCount() - 1 || position == getItemCount() - 2) {
            viewType = 3;
        }
        // Slider rows sit between the local group and the international group; with no sliders
        // this range is empty.
        if (position > 1 && position < sliderCount() + 2 && sliderCount() != 0) {
            viewType = 3;
        }
        return viewType;
    }

    public void setInternationalProducts(ArrayList<Product> internationalProducts) {
        this.internationalProducts = internationalProducts;
        notifyDataSetChanged();
    }

    private void bindGroupViewHolder(GroupViewHolder groupViewHolder, int position) {
        Context context = groupViewHolder.itemView.getContext();
        // A fresh horizontal layout manager is set on every bind because the holder may have been
        // recycled from the other group row.
        groupViewHolder.listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Position 1 is the local group fed by response; the only other group position is
        // sliderCount() + 2, fed by internationalProducts.
        if (position == 1) {
            ConfigSettings configSettings = LocalDataStore.getSelectedConfig();
            // The country name comes from the stored config settings, taking the Arabic field when
            // the layout runs right to left.
            String countryName = LocaleUtils.isRtl() ? configSettings.country_ar : configSettings.country;
            groupViewHolder.titleView.setText(String.format(LocaleUtils.getLocale(), "%s %s", context.getString(R.string.best_matches_in), countryName));
            // Each group has three states: null data shows the loading layout, an empty list shows
            // the not-identified layout, and otherwise a new ProductAdapter fills the list.
            // Clearing the adapter in the first two states drops rows left over from an earlier
            // bind.
            if (response == null) {
                groupViewHolder.identifyingLayout.setVisibility(View.VISIBLE);
                groupViewHolder.notIdentifiedLayout.setVisibility(View.GONE);
                groupViewHolder.listView.setAdapter(null);
            } else {
                if (response.products.size() == 0) {
                    groupViewHolder.identifyingLayout.setVisibility(View.GONE);
                    groupViewHolder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                    groupViewHolder.listView.setAdapter(null);
                } else {
                    groupViewHolder.identifyingLayout.setVisibility(View.GONE);
                    groupViewHolder.notIdentifiedLayout.setVisibility(View.GONE);
                    groupViewHolder.listView.setVisibility(View.VISIBLE);
                    groupViewHolder.listView.setAdapter(new ProductAdapter(response.products, false));
                }
            }
        } else {
            groupViewHolder.titleView.setText(context.getString(R.string.international_stores));
            if (internationalProducts == null) {
                groupViewHolder.identifyingLayout.setVisibility(View.VISIBLE);
                groupViewHolder.notIdentifiedLayout.setVisibility(View.GONE);
                groupViewHolder.listView.setAdapter(null);
            } else {
                if (internationalProducts.size() == 0) {
                    groupViewHolder.identifyingLayout.setVisibility(View.GONE);
                    groupViewHolder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                    groupViewHolder.listView.setAdapter(null);
                } else {
                    groupViewHolder.identifyingLayout.setVisibility(View.GONE);
                    groupViewHolder.notIdentifiedLayout.setVisibility(View.GONE);
                    groupViewHolder.listView.setVisibility(View.VISIBLE);
                    groupViewHolder.listView.setAdapter(new ProductAdapter(internationalProducts, false));
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The position is stored before binding because bindActionViewHolder reads it back from
        // the tag rather than taking it as a parameter.
        viewHolder.itemView.setTag(position);
        Context context = viewHolder.itemView.getContext();
        if (viewHolder instanceof IdentifiedProductViewHolder) {
            bindIdentifiedViewHolder((IdentifiedProductViewHolder) viewHolder);
        }
        if (viewHolder instanceof GroupViewHolder) {
            bindGroupViewHolder((GroupViewHolder) viewHolder, position);
        }
        if (viewHolder instanceof ActionViewHolder) {
            bindActionViewHolder((ActionViewHolder) viewHolder);
        }
    }

    private void bindActionViewHolder(ActionViewHolder actionViewHolder) {
        final Context context = actionViewHolder.itemView.getContext();
        // Depends on onBindViewHolder having set the tag first; an item view without the tag would
        // fail this cast.
        int position = (int) actionViewHolder.itemView.getTag();
        // The last row is feedback and the one above it is the Google lookup; every other action
        // row is a slider group.
        if (position == getItemCount() - 1) {
            actionViewHolder.nameView.setText(R.string.send_us_feedback);
            actionViewHolder.rootView.setOnClickListener(view -> {
                // The list must be hosted by BarcodeProductsActivity, since the holder's context
                // is cast to it.
                BarcodeProductsActivity activity = (BarcodeProductsActivity) context;
                activity.sendReportEmail();
            });
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) actionViewHolder.rootView.getLayoutParams();
            // Margins are set in every branch because a recycled holder keeps the margins of
            // whatever row it showed before.
            layoutParams.setMargins(0, 0, 0, 0);
            actionViewHolder.rootView.setLayoutParams(layoutParams);
        } else if (position == getItemCount() - 2) {
            actionViewHolder.nameView.setText(R.string.lookup_barcode_on_google);
            actionViewHolder.rootView.setOnClickListener(view -> {
                BarcodeProductsActivity activity = (BarcodeProductsActivity) context;
                activity.openGoogleSearch();
            });
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) actionViewHolder.rootView.getLayoutParams();
            // The 32dp top margin separates the trailing actions from the international group
            // above them.
            layoutParams.setMargins(0, (int) LocaleUtils.dpToPx(context, 32), 0, 0);
            actionViewHolder.rootView.setLayoutParams(layoutParams);
        } else {
            // Slider rows start at position 2, so slider index = position - 2; with 2 sliders,
            // position 3 binds sliders.get(1).
            int groupOffset = 2;
            ProductGroup productGroup = response.sliders.get(position - groupOffset);
            actionViewHolder.nameView.setText(productGroup.title);
            actionViewHolder.rootView.setOnClickListener(view -> {
                SearchLauncher.launch(context, productGroup.params, productGroup.title);
            });
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) actionViewHolder.rootView.getLayoutParams();
            // Only the first slider row gets the 32dp gap below the local group; the rest sit
            // flush.
            layoutParams.setMargins(0, (int) LocaleUtils.dpToPx(context, position == groupOffset ? 32 : 0), 0, 0);
            actionViewHolder.rootView.setLayoutParams(layoutParams);
        }

    }

    private void bindIdentifiedViewHolder(IdentifiedProductViewHolder identifiedViewHolder) {
        // With no selected product the holder is left untouched, so the layout's inflated
        // visibility applies.
        if (selectedProduct != null) {
            identifiedViewHolder.identifyingLayout.setVisibility(View.GONE);
            // A product with a name counts as identified; a null or empty name shows the
            // not-identified layout.
            if (!TextUtils.isEmpty(selectedProduct.name)) {
                //identified
                identifiedViewHolder.identifiedLayout.setVisibility(View.VISIBLE);
                identifiedViewHolder.nameView.setText(selectedProduct.name);
                // The image is loaded only when a thumbnail URL is present.
                if (!TextUtils.isEmpty(selectedProduct.thumb)) {
                    Picasso.with(identifiedViewHolder.itemView.getContext()).load(selectedProduct.thumb).into(identifiedViewHolder.productImage);
                }
            } else {
                //not identified
                identifiedViewHolder.notIdentifiedLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    static class IdentifiedProductViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup identifyingLayout;
        final ViewGroup identifiedLayout;
        final ViewGroup notIdentifiedLayout;
        final ImageView productImage;
        final TextView nameView;


        public IdentifiedProductViewHolder(@NonNull View itemView) {
            super(itemView);
            identifyingLayout = itemView.findViewById(R.id.identifyingLayout);
            identifiedLayout = itemView.findViewById(R.id.identifiedLayout);
            notIdentifiedLayout = itemView.findViewById(R.id.notIdentifiedLayout);
            productImage = itemView.findViewById(R.id.productImage);
            nameView = itemView.findViewById(R.id.name);
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView listView;
        final TextView titleView;
        final ViewGroup identifyingLayout;
        final ViewGroup notIdentifiedLayout;


        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            listView = itemView.findViewById(R.id.list);
            titleView = itemView.findViewById(R.id.title);
            identifyingLayout = itemView.findViewById(R.id.identifyingLayout);
            notIdentifiedLayout = itemView.findViewById(R.id.notIdentifiedLayout);
        }
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder {
        final FontTextView nameView;
        final View rootView;


        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            rootView = itemView.findViewById(R.id.root);
        }
    }
}
