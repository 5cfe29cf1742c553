/*
 * Builds the image-search results screen as one vertical list. Row 0 shows the searched picture
 * with a timed progress bar, row 1 a slider of local matches, and row 2 a slider of international
 * matches. After those come one action row per slider group in the response and a final feedback
 * row. setSearchImage and setProducts store state and rebind everything. A null response means the
 * search is still running, and an empty list means nothing was identified. Each slider row hands
 * its products to a HorizontalProductListAdapter. Action rows open a search with the group's
 * parameters or ask ImageSearchActivity to send feedback.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ImageSearchActivity;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view types double as the fixed positions of the first three rows. getItemViewType maps
     * positions 0, 1 and 2 to them and every later position to ADDITIONAL_ACTION.
     */
    private static final int IDENTIFIED_PRODUCT = 0;
    private static final int LOCAL_PRODUCTS = 1;
    private static final int INTERNATIONAL_PRODUCTS = 2;
    private static final int ADDITIONAL_ACTION = 3;

    /**
     * The bitmap shown in row 0. Until it is set, that row is bound without any change.
     */
    private Bitmap searchImage;
    /**
     * Copied from the response's interProducts in setProducts. When it is null and the response is
     * also null, the adapter is in the loading state.
     */
    private ArrayList<Product> internationalProducts;
    private BarcodeProductsResponse barcodeProductsResponse;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == IDENTIFIED_PRODUCT) {
            return new IdentifiedProduct(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_identified_product, viewGroup, false));

        } else if (type == LOCAL_PRODUCTS || type == INTERNATIONAL_PRODUCTS) {
            return new HorizontalSlider(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_products_group, viewGroup, false));

        } else {
            return new AdditionalActionItem(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_additional_action, viewGroup, false));
        }
    }

    /**
     * Returns zero when the response, its sliders or the slider list is absent or empty, so the
     * list still shows the three fixed rows and the feedback row.
     */
    private int getSlidersCount() {
        if (barcodeProductsResponse != null && barcodeProductsResponse.sliders != null && barcodeProductsResponse.sliders.size() != 0) {
            return barcodeProductsResponse.sliders.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one feedback row, plus one action row per slider. With two sliders
        // the count is 6: positions 3 and 4 are slider actions and position 5 is feedback.
        return 4 + getSlidersCount();
    }

    public void setSearchImage(Bitmap bitmap) {
        this.searchImage = bitmap;
        notifyDataSetChanged();
    }

    /**
     * Passing null returns both slider rows and the image row to their loading state.
     */
    public void setProducts(BarcodeProductsResponse barcodeProductsResponse) {
        this.barcodeProductsResponse = barcodeProductsResponse;
        if (this.barcodeProductsResponse != null) {
            internationalProducts = barcodeProductsResponse.interProducts;
        } else {
            internationalProducts = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is stored on the view so setupAdditionalActionItem can tell the feedback
        // row from slider actions.
        holder.itemView.setTag(position);
        if (holder instanceof IdentifiedProduct) {
            setupIdentifiedProduct((IdentifiedProduct) holder);
        }

        if (holder instanceof HorizontalSlider) {
            // The position is passed as the type argument, so 1 selects the local row and 2 the
            // international row.
            setupProductGroup((HorizontalSlider) holder, position);
        }

        if (holder instanceof AdditionalActionItem) {
            setupAdditionalActionItem((AdditionalActionItem) holder);
        }
    }

    private void setupProductGroup(HorizontalSlider holder, int type) {
        final Context context = holder.itemView.getContext();
        // A fresh horizontal layout manager is set on every bind, replacing whatever a recycled
        // holder carried.
        holder.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        if (type == 1) {

            final ConfigSettings currentCountryConfigs = PreferencesManager.getCurrentCountryConfigs();
            // The country name comes from the stored country config, using the Arabic variant when
            // the layout is right-to-left.
            String country = SystemHelpers.isRTL() ? currentCountryConfigs.country_ar : currentCountryConfigs.country;
            holder.title.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", context.getString(R.string.best_matches_in), country));
            // There are three states. A null response shows the identifying layout, and an empty
            // product list shows not-identified. Otherwise the list gets a new adapter. Setting a
            // null adapter clears products left over from an earlier bind.
            if (barcodeProductsResponse == null) {
                holder.identifyingLayout.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.list.setAdapter(null);
            } else if (barcodeProductsResponse.products.size() == 0) {
                // The not-identified layout is made visible here and hidden in the other branches.
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                holder.list.setAdapter(null);
            } else {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.list.setAdapter(new HorizontalProductListAdapter(barcodeProductsResponse.products));
            }

        } else {
            holder.title.setText(context.getString(R.string.international_stores));
            // Same three states as the local row, driven by the international list copied in
            // setProducts.
            if (internationalProducts == null) {

                holder.identifyingLayout.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.list.setAdapter(null);

            } else if (internationalProducts.size() == 0) {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                holder.list.setAdapter(null);
            } else {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.list.setAdapter(new HorizontalProductListAdapter(internationalProducts));
            }

        }
    }

    private void setupAdditionalActionItem(AdditionalActionItem additionalActionItem) {
        final Context context = additionalActionItem.itemView.getContext();
        // This tag was set in onBindViewHolder just before this method is called.
        int position = (int) additionalActionItem.itemView.getTag();
        // The last position is always the feedback row, which is drawn with no margins.
        if (position == getItemCount() - 1) {
            additionalActionItem.name.setText(R.string.send_us_feedback);
            additionalActionItem.root.setOnClickListener(v -> ((ImageSearchActivity) context).sendFeedback());
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) additionalActionItem.root.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            additionalActionItem.root.setLayoutParams(layoutParams);
        } else {
            // Slider actions follow the three fixed rows
            int index = position - 1 - INTERNATIONAL_PRODUCTS;
            // Position 3 maps to slider 0, since 1 plus INTERNATIONAL_PRODUCTS is 3, and position
            // 4 maps to slider 1.
            final ProductGroup productGroup = barcodeProductsResponse.sliders.get(index);
            additionalActionItem.name.setText(productGroup.title);
            // Tapping opens a search using the group's params and title.
            additionalActionItem.root.setOnClickListener(v -> ActivityHelpers.startSearchActivity(context, productGroup.params, productGroup.title));
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) additionalActionItem.root.getLayoutParams();
            // The top margin is 32dp when position is 2 and 0dp otherwise, converted to pixels for
            // the screen density.
            int margin = (int) SystemHelpers.convertDpToPx(context, position == 2 ? 32 : 0);
            layoutParams.setMargins(0, margin, 0, 0);
            additionalActionItem.root.setLayoutParams(layoutParams);
        }

    }

    private void setupIdentifiedProduct(IdentifiedProduct identifiedProduct) {
        // Nothing is bound until an image has been set.
        if (searchImage != null) {
            identifiedProduct.productImage.setImageBitmap(searchImage);

            // Both being null means no results have arrived yet, so the bar is shown and advanced.
            // Once either is set, the bar is filled and then hidden. Each rebind while loading
            // restarts the timer.
            if (internationalProducts == null && barcodeProductsResponse == null) {
                identifiedProduct.progress.setVisibility(View.VISIBLE);
                identifiedProduct.startProgress();
            } else {
                identifiedProduct.finishProgress();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return IDENTIFIED_PRODUCT;
        } else if (position == 1) {
            return LOCAL_PRODUCTS;
        } else if (position == 2) {
            return INTERNATIONAL_PRODUCTS;
        } else {
            return ADDITIONAL_ACTION;
        }
    }

    /**
     * Holds the searched image and a progress bar advanced by its own Timer. startProgress and
     * finishProgress each cancel the current timer before acting.
     */
    static class IdentifiedProduct extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        Timer progressTimer;
        final ImageView productImage;

        public IdentifiedProduct(@NonNull View v) {
            super(v);
            productImage = v.findViewById(R.id.searchImage);
            progress = v.findViewById(R.id.progress);
            progress.setMax(100);
            progress.setProgress(0);
            progressTimer = new Timer();
        }

        /**
         * Cancels any running timer and schedules a new one that adds 5 every 1500 ms after an
         * initial 1500 ms delay. Starting from 0, the bar reaches 100 after 20 ticks, about 30
         * seconds. The bar value is not reset here, so a restart continues from where it was.
         */
        public void startProgress() {
            progressTimer.cancel();
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The animated setProgress overload exists from API level N onward; older
                    // versions jump straight to the new value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progress.setProgress(progress.getProgress() + 5, true);
                    } else {
                        progress.setProgress(progress.getProgress() + 5);
                    }

                    if (progress.getProgress() >= 100) {
                        // A cancelled Timer cannot be scheduled again, so startProgress creates
                        // a new one.
                        progressTimer.cancel();
                    }
                }
            }, 1500, 1500);
        }

        /**
         * Stops the timer, fills the bar, and hides it one second later through a delayed post on
         * the bar itself.
         */
        public void finishProgress() {
            progressTimer.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress(100, true);
            } else {
                progress.setProgress(100);
            }
            progress.postDelayed(() -> progress.setVisibility(View.GONE), 1000);
        }
    }

    /**
     * Row for one product group: a title, a horizontal list, and two state layouts toggled by
     * setupProductGroup.
     */
    static class HorizontalSlider extends RecyclerView.ViewHolder {

        final TextView title;
        final RecyclerView list;
        final ViewGroup identifyingLayout;
        final ViewGroup notIdentifiedLayout;

        public HorizontalSlider(@NonNull View v) {
            super(v);
            list = v.findViewById(R.id.list);
            title = v.findViewById(R.id.title);
            identifyingLayout = v.findViewById(R.id.identifyingLayout);
            notIdentifiedLayout = v.findViewById(R.id.notIdentifiedLayout);
        }
    }

    /**
     * Row with a label and a clickable root whose margins are set on each bind.
     */
    static class AdditionalActionItem extends RecyclerView.ViewHolder {

        final FontTextView name;
        final View root;

        public AdditionalActionItem(@NonNull View v) {
            super(v);
            name = v.findViewById(R.id.name);
            root = v.findViewById(R.id.root);
        }
    }
}
