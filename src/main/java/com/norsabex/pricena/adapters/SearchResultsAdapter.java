/*
 * Shows the outcome of an image search as one vertical list. Row 0 holds the searched image with a
 * progress bar, row 1 lists local best matches, and row 2 lists international products. Every
 * later row is an action: one per slider in the response, then a final feedback row. setImage and
 * setResponse store state and call notifyDataSetChanged, so every row rebinds. A null response is
 * the "still identifying" state, which shows loading layouts and keeps the progress bar moving.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ImageSearchActivity;
import com.norsabex.pricena.api.entities.BarcodeProductsResponse;
import com.norsabex.pricena.api.entities.ConfigSettings;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.utils.LocaleUtils;
import com.norsabex.pricena.utils.SearchLauncher;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setResponse delivers a result; it decides both the row count and what the product
     * groups show.
     */
    private BarcodeProductsResponse response;
    /**
     * Bitmap shown in row 0; while it is null, bindImage leaves that row untouched.
     */
    private Bitmap image;
    /**
     * Taken from response.interProducts by setResponse, and cleared with it, so it is null
     * whenever response is null.
     */
    private ArrayList<Product> internationalProducts;

    /**
     * Returns 0 when there is no response or no slider list, which leaves exactly four rows:
     * image, two groups and the feedback action.
     */
    private int sliderCount() {
        if (response != null && response.sliders != null && response.sliders.size() != 0) {
            return response.sliders.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Example: three sliders give 7 rows, with sliders at positions 3 to 5 and feedback at
        // position 6.
        return 4 + sliderCount();
    }

    /**
     * The view type equals the position for rows 0 to 2, and every row from 3 on is type 3, an
     * action row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return 1;
        }

        if (position == 2) {
            return 2;
        }

        return 3;
    }

    /**
     * Types 1 and 2 inflate the same group layout; bindGroup later tells them apart by position,
     * not by type.
     */
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_identified_product, parent, false);
            return new SearchImageHolder(view);
        }

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_products_group, parent, false);
            return new ProductGroupHolder(view);
        }

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_products_group, parent, false);
            return new ProductGroupHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_additional_action, parent, false);
        return new ActionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // bindAction receives no position, so it reads this tag back; the tag must be set before
        // the bind methods run.
        holder.itemView.setTag(position);

        if (holder instanceof SearchImageHolder) {
            bindImage((SearchImageHolder) holder);
        }

        if (holder instanceof ProductGroupHolder) {
            bindGroup((ProductGroupHolder) holder, position);
        }

        if (holder instanceof ActionHolder) {
            bindAction((ActionHolder) holder);
        }
    }

    /**
     * Position 1 binds local matches and any other group row binds international products. Each
     * has three states: waiting (identifying layout), empty result (not-identified layout) or a
     * horizontal product list.
     */
    private void bindGroup(ProductGroupHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // A fresh horizontal layout manager is attached on every bind, because recycled holders
        // come back here.
        holder.productList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        if (position == 1) {
            ConfigSettings configSettings = LocalDataStore.getSelectedConfig();
            // In right-to-left locales the Arabic country name is used in the title.
            String country = LocaleUtils.isRtl() ? configSettings.country_ar : configSettings.country;
            holder.title.setText(String.format(LocaleUtils.getLocale(), "%s %s", context.getString(R.string.best_matches_in), country));
            // The adapter is cleared in the waiting and empty states so a recycled holder does not
            // keep showing products from an earlier bind.
            if (response == null) {
                holder.identifyingLayout.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.productList.setAdapter(null);
            } else if (response.products == null || response.products.size() == 0) {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                holder.productList.setAdapter(null);
            } else {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.productList.setVisibility(View.VISIBLE);
                holder.productList.setAdapter(new ProductAdapter(response.products, false));
            }
        } else {
            holder.title.setText(context.getString(R.string.international_stores));
            // A response that carries no interProducts leaves this field null, so in that case
            // this row keeps the identifying layout.
            if (internationalProducts == null) {
                holder.identifyingLayout.setVisibility(View.VISIBLE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.productList.setAdapter(null);
            } else if (internationalProducts == null || internationalProducts.size() == 0) {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.VISIBLE);
                holder.productList.setAdapter(null);
            } else {
                holder.identifyingLayout.setVisibility(View.GONE);
                holder.notIdentifiedLayout.setVisibility(View.GONE);
                holder.productList.setVisibility(View.VISIBLE);
                holder.productList.setAdapter(new ProductAdapter(internationalProducts, false));
            }
        }

    }

    /**
     * The last row always becomes the feedback action. Earlier action rows map to sliders, and
     * their margins and click targets are reset on each bind because holders are reused.
     */
    private void bindAction(ActionHolder holder) {
        Context context = holder.root.getContext();
        int position = (int)holder.root.getTag();
        if (position == getItemCount() - 1) {
            holder.name.setText(R.string.send_us_feedback);
            // Casts the context to ImageSearchActivity, so the list must be hosted by that
            // activity or the click throws ClassCastException.
            holder.root.setOnClickListener(v -> ((ImageSearchActivity) context).emailSupport());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.root.setLayoutParams(params);
        } else {
            // Maps the row position to a slider index as position - 3, and the
            // size check skips rows whose index falls past the end of the list.
            if (response.sliders.size() > position - 3) {
                ProductGroup slider = response.sliders.get(position - 3);
                holder.name.setText(slider.title);
                // A tap starts a new search from the slider's own params and title.
                holder.root.setOnClickListener(v -> SearchLauncher.launch(context, slider.params, slider.title));
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
                params.setMargins(0, (int)LocaleUtils.dpToPx(context, position == 2 ? 32 : 0), 0, 0);
                holder.root.setLayoutParams(params);
            }
        }
    }

    /**
     * The progress animation runs only while both result fields are null; once either is set, the
     * bar is filled and hidden.
     */
    private void bindImage(final SearchImageHolder holder) {
        if (image != null) {
            holder.searchImage.setImageBitmap(image);
            if (internationalProducts == null && response == null) {
                // The bar is made visible again here because an earlier finishProgress hides it.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.startProgress();
            } else {
                holder.finishProgress();
            }
        }
    }

    public void setImage(Bitmap image) {
        this.image = image;
        notifyDataSetChanged();
    }

    /**
     * A null response also clears internationalProducts, returning both groups and the image row
     * to the waiting state.
     */
    public void setResponse(BarcodeProductsResponse response) {
        this.response = response;
        if (this.response != null) {
            this.internationalProducts = response.interProducts;
        } else {
            this.internationalProducts = null;
        }
        notifyDataSetChanged();
    }

    static class ProductGroupHolder extends RecyclerView.ViewHolder {

        final ViewGroup identifyingLayout;
        final TextView title;
        final RecyclerView productList;
        final ViewGroup notIdentifiedLayout;

        public ProductGroupHolder(View itemView) {
            super(itemView);
            productList = itemView.findViewById(R.id.list);
            title = itemView.findViewById(R.id.title);
            identifyingLayout = itemView.findViewById(R.id.identifyingLayout);
            notIdentifiedLayout = itemView.findViewById(R.id.notIdentifiedLayout);
        }

    }

    /**
     * Holds the searched image and a progress bar that creeps forward while results are pending
     * and jumps to full when they arrive.
     */
    static class SearchImageHolder extends RecyclerView.ViewHolder {

        final ImageView searchImage;
        final ProgressBar progressBar;
        /**
         * The holder's current Timer; a cancelled Timer accepts no new schedules, so
         * startProgress replaces it with a fresh one each time it runs.
         */
        Timer timer;

        public SearchImageHolder(View itemView) {
            super(itemView);
            searchImage = itemView.findViewById(R.id.searchImage);
            progressBar = itemView.findViewById(R.id.progress);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // Created up front so finishProgress and startProgress can always call cancel without
            // a null check.
            timer = new Timer();
        }

        /**
         * Cancels any running ticks and sets the bar to 100, animated where the platform allows.
         * It then posts a hide one second later.
         */
        public void finishProgress() {
            timer.cancel();
            // The two-argument setProgress with animation exists only from Android N onward; older
            // versions set the value without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(100, true);
            } else {
                progressBar.setProgress(100);
            }
            progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE), 1000);
        }

        /**
         * Continues from the bar's current value and does not reset to 0. Starting from 0, twenty
         * ticks of 5 reach 100 after about 30 seconds.
         */
        public void startProgress() {
            // Stops any task already scheduled before replacing the Timer, so two tasks never
            // advance the same bar.
            timer.cancel();
            timer = new Timer();
            // advances the progress by 5% every 1.5 seconds until it reaches 100%
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(progressBar.getProgress() + 5, true);
                    } else {
                        progressBar.setProgress(progressBar.getProgress() + 5);
                    }
                    // ProgressBar clamps values at its max of 100, so this check ends the ticking
                    // once the bar is full.
                    if (progressBar.getProgress() >= 100) {
                        timer.cancel();
                    }
                }
            }, 1500, 1500);
        }
    }

    /**
     * Wraps one action row: root receives the click listener and margins, and name shows the
     * label.
     */
    static class ActionHolder extends RecyclerView.ViewHolder {

        final View root;
        final FontTextView name;

        public ActionHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            root = itemView.findViewById(R.id.root);
        }

    }
}
