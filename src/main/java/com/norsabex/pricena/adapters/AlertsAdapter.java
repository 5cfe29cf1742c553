/*
 * Binds a list of alert products into rows and runs a delayed swipe-to-delete with undo.
 * markForUndo puts a product in swipedProducts, rebinds its row as an undo strip and posts a
 * removal runnable that fires after three seconds. restoreProduct cancels that runnable and
 * rebinds the normal card. When the runnable fires, it reports the product's current index to an
 * UndoExpiredCallback context, then removeProduct drops the product from both lists. Deleting from
 * a row's menu skips the delay and removes the product at once.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity;
import com.norsabex.pricena.activities.NotifyMeActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the adapter; the delayed removals run there.
     */
    private final Handler handler = new Handler();
    /**
     * Held by reference, not copied: removals here change the caller's list, and the caller's
     * changes show up here.
     */
    private final ArrayList<Product> products;
    /**
     * Products currently showing the undo strip; contains and remove match by Product.equals.
     */
    private final List<Product> swipedProducts;
    /**
     * The pending removal runnable for each swiped product, kept so an undo can cancel it before
     * it fires.
     */
    private final HashMap<Product, Runnable> pendingRemovals = new HashMap<>();

    public AlertsAdapter(ArrayList<Product> products) {
        this.products = products;
        this.swipedProducts = new ArrayList<>();
    }


    /**
     * The index must be valid in products; the undo mark is cleared so the product no longer reads
     * as swiped if it is added back.
     */
    private void removeProduct(int indexOf) {
        Product product = products.get(indexOf);
        if (swipedProducts.contains(product)) {
            swipedProducts.remove(product);
        }

        if (products.contains(product)) {
            products.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }


    @Override
    public void onBindViewHolder(final AlertViewHolder holder, int adapterPosition) {
        // The row is read at the holder's current adapter position rather than the passed-in
        // position.
        final Product product = products.get(holder.getAdapterPosition());
        final Context context = holder.itemView.getContext();
        // Swiped rows show only the undo strip; tapping undo cancels the pending removal through
        // restoreProduct.
        if (swipedProducts.contains(product)) {
            holder.regularLayout.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            holder.undo.setOnClickListener(v -> restoreProduct(product));
        } else {
            holder.regularLayout.setVisibility(View.VISIBLE);
            holder.swipeLayout.setVisibility(View.GONE);

            String imgUrl = PricenaApplication.getImageHomeUrl();
            holder.name.setText(product.name);

            // The price string is truncated to a whole number, so "1299.99" shows as 1299 and
            // anything from 0 up to below 1 counts as no price; a non-numeric string makes
            // parseDouble throw.
            int sellingPrice = (int) Double.parseDouble(product.price);
            // Start-side padding for the title of an unpriced product.
            int margin = (int) SystemHelpers.convertDpToPx(context, 65);

            // Each attribute is set in both branches because a recycled holder keeps whatever the
            // previous product left. A priced product gets a 200dp row with a 184dp image and the
            // current-price block.
            if (sellingPrice != 0) {
                holder.price.setText(String.valueOf(sellingPrice));
                holder.currency.setText(PricenaApplication.getCurrency());
                holder.soldBy.setText(product.getSoldBy(context));
                holder.soldBy.setTextColor(ContextCompat.getColor(context, R.color.gray_95969b));
                holder.alertTitle.setVisibility(View.VISIBLE);
                holder.alertPrice.setVisibility(View.VISIBLE);
                holder.priceTitle.setPadding(0, 0, 0, 0);
                holder.currentPriceLayout.setVisibility(View.VISIBLE);
                holder.priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.priceTitle.setText(context.getString(R.string.current_price));
                holder.regularLayout.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(context, 200);
                holder.image.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(context, 184);
                holder.priceTitle.setTextColor(ContextCompat.getColor(context, R.color.gray_9e9e9e));
                holder.alertPriceLayout.setVisibility(View.VISIBLE);
            } else {
                // An unpriced product collapses to a 120dp row with a 104dp image, and a blue
                // price-to-be-announced line replaces the seller.
                holder.alertPriceLayout.setVisibility(View.GONE);
                holder.currentPriceLayout.setVisibility(View.GONE);
                holder.price.setAllCaps(false);
                holder.soldBy.setText(context.getString(R.string.price_to_be_announced));
                holder.regularLayout.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(context, 120);
                holder.image.getLayoutParams().height = (int) SystemHelpers.convertDpToPx(context, 104);
                holder.soldBy.setTextColor(ContextCompat.getColor(context, R.color.blue_0077ab));
                holder.priceTitle.setText("");
                holder.priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                holder.priceTitle.setTextColor(ContextCompat.getColor(context, R.color.blue_0077ab));
                // The padding goes on the left in left-to-right layouts and on the right in
                // right-to-left ones, so it sits at the text's start.
                if (!SystemHelpers.isRTL()) {
                    holder.priceTitle.setPadding(margin, 0, 0, 0);
                } else {
                    holder.priceTitle.setPadding(0, 0, margin, 0);
                }
                holder.price.setText("");
                holder.currency.setText("");
                holder.alertTitle.setVisibility(View.INVISIBLE);
                holder.alertPrice.setVisibility(View.INVISIBLE);
            }

            // This overrides the alert visibility set above. With price "250" and threshold "0",
            // the alert views become GONE, and an unpriced product always hides them.
            int alertPrice = (int) Double.parseDouble(product.threshold_price);
            if (alertPrice == 0 || sellingPrice == 0) {
                holder.alertTitle.setVisibility(View.GONE);
                holder.alertPrice.setVisibility(View.GONE);
            } else {
                holder.alertTitle.setVisibility(View.VISIBLE);
                holder.alertPrice.setVisibility(View.VISIBLE);
                holder.alertPrice.setText(String.valueOf(alertPrice));
                holder.alertCurrency.setText(PricenaApplication.getCurrency());
            }


            // The image path is appended to the application's image base URL; the no_image
            // drawable shows while loading.
            String url = imgUrl + "/" + product.img;
            RequestCreator pic = Picasso.with(context).load(url);
            pic.placeholder(R.drawable.no_image);
            pic.into(holder.image);
            // Tapping the card opens product details; product.id must parse as a long or the click
            // throws.
            holder.regularLayout.setOnClickListener(view -> ProductDetailsActivity_.intent(context)
                    .slug(product.slug)
                    .pid(Long.parseLong(product.id))
                    .start());
            holder.menuIcon.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.alerts_menu);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        // Delete tells the activity the position before the list shrinks, then
                        // removes the product at once with no undo window. The context must be an
                        // AlertsActivity or the cast fails. notifyDataSetChanged then rebinds
                        // every row.
                        case R.id.delete_alert:
                            ((AlertsActivity) context).onUndoExpired(holder.getAdapterPosition());
                            removeProduct(holder.getAdapterPosition());
                            notifyDataSetChanged();
                            return true;
                        case R.id.edit_alert_price:
                            // Edit opens the alert-price screen for result with request code 1 and
                            // passes truncated prices. When the truncated price is nonzero,
                            // hasPrice is 1 and price is the whole-number price; otherwise both
                            // are 0. position lets the result point back at this row.
                            NotifyMeActivity_.intent(context)
                                    .hasPrice((Double.valueOf(product.price).intValue() != 0) ? 1 : 0)
                                    .price((Double.valueOf(product.price).intValue() == 0) ? 0 :
                                            Double.valueOf(product.price).longValue())
                                    .fromAlerts(true)
                                    .guid(product.guid)
                                    .alertPrice(Double.valueOf(product.threshold_price)
                                            .longValue())
                                    .position(holder.getAdapterPosition())
                                    .pid(String.valueOf(product.id))
                                    .startForResult(1);
                            return true;
                        default:
                            return false;
                    }
                });
                popup.show();
            });
        }
    }

    /**
     * Reports whether the row at position currently shows the undo strip; the position must be
     * within the list.
     */
    public boolean isPendingUndo(int position) {
        final Product product = products.get(position);
        return swipedProducts.contains(product);
    }

    @NonNull
    @Override
    public AlertsAdapter.AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alerts, parent, false);
        return new AlertViewHolder(view);
    }


    /**
     * Swiped rows report type 1 and others type 0. This keeps RecyclerView from reusing a holder
     * across the two states, even though onCreateViewHolder inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        Product product = products.get(position);
        return (swipedProducts.contains(product)) ? 1 : 0;
    }

    /**
     * Undo cancels the queued removal if one is pending, clears the mark and rebinds the product
     * at its current index, which may have shifted since the swipe.
     */
    private void restoreProduct(Product product) {
        Runnable pendingRemovalRunnable = pendingRemovals.get(product);
        pendingRemovals.remove(product);
        if (pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        swipedProducts.remove(product);
        notifyItemChanged(products.indexOf(product));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * A product already swiped is ignored, so each swiped product has at most one queued removal
     * at a time.
     */
    public void markForUndo(final Context context, final int position) {
        final Product product = products.get(position);
        if (swipedProducts.contains(product)) {
            return;
        }
        swipedProducts.add(product);
        notifyItemChanged(position);
        // The index is looked up again when the runnable fires because earlier removals may have
        // moved the product; the listener gets that current index too.
        Runnable pendingRemovalRunnable = () -> {
            // Only a context implementing UndoExpiredCallback is told; the removal happens either
            // way.
            if (context instanceof UndoExpiredCallback) {
                ((UndoExpiredCallback) context).onUndoExpired(products.indexOf(product));
            }
            removeProduct(products.indexOf(product));
        };

        // The removal runs 3000 ms later unless restoreProduct cancels it first.
        handler.postDelayed(pendingRemovalRunnable, 3000);
        pendingRemovals.put(product, pendingRemovalRunnable);
    }

    /**
     * Caches the views of item_alerts; the regular card and the undo strip live in the same item
     * view and are switched by visibility.
     */
    static class AlertViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final FontTextView name;
        final FontTextView price;
        final FontTextView currency;
        final FontTextView alertCurrency;
        final FontTextView soldBy;
        final FontTextView alertPrice;
        final ImageView menuIcon;
        final FontTextView alertTitle;
        final FontTextView priceTitle;
        final LinearLayout alertPriceLayout;
        final LinearLayout currentPriceLayout;
        final RelativeLayout regularLayout;
        final LinearLayout swipeLayout;
        final TextView undo;

        public AlertViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            currency = view.findViewById(R.id.currency);
            alertCurrency = view.findViewById(R.id.alertCurrency);
            soldBy = view.findViewById(R.id.soldBy);
            alertPrice = view.findViewById(R.id.alertPrice);
            menuIcon = view.findViewById(R.id.menuIcon);
            alertTitle = view.findViewById(R.id.alertTitle);
            priceTitle = view.findViewById(R.id.priceTitle);
            alertPriceLayout = view.findViewById(R.id.alertPriceLayout);
            currentPriceLayout = view.findViewById(R.id.currentPriceLayout);
            regularLayout = view.findViewById(R.id.regularLayout);
            swipeLayout = view.findViewById(R.id.swipeLayout);
            undo = view.findViewById(R.id.undo);
        }
    }

}
