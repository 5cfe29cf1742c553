/*
 * Shows a list of products where a swiped row first turns into an "undo" row and is deleted only
 * after a delay. pendingRemoval marks the product, redraws its row in the undo state and posts a
 * delayed runnable. undoOpt cancels that runnable and redraws the row normally. When the delay
 * passes, the runnable tells the hosting context (if it implements UndoExpiredCallback) and
 * removes the product from the list given to the constructor, which the adapter edits in place.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwipeDismissAdapter extends RecyclerView.Adapter<SwipeDismissAdapter.ItemViewHolder> {
    /**
     * Delay in milliseconds before a swiped row is removed, so the undo button stays usable for 3
     * seconds.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;

    /**
     * Same list object passed to the constructor; row positions index into it and removals change
     * it directly.
     */
    private final ArrayList<Product> items;
    /**
     * Products currently shown in the undo state; lookups use contains and remove, so a product is
     * matched by equals rather than by position, and its state survives other rows shifting.
     */
    private final List<Product> itemsPendingRemoval;

    /**
     * Created without a Looper argument, so delayed removals run on the looper of the thread that
     * builds the adapter.
     */
    private final Handler handler = new Handler(); // handler for running delayed runnables
    private final HashMap<Product, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal
    // if the user undos a delete

    public SwipeDismissAdapter(ArrayList<Product> items) {
        this.items = items;
        itemsPendingRemoval = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorites, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final Product item = items.get(position);

        // The product content is hidden but still laid out while the undo bar shows; the listener
        // captures the product rather than the position, so undo reaches the right row after
        // shifts.
        if (itemsPendingRemoval.contains(item)) {
            // we need to show the "undo" state of the row
            holder.regularLayout.setVisibility(View.INVISIBLE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            holder.undo.setOnClickListener(view -> undoOpt(item));
        } else {
            // we need to show the "normal" state
            holder.regularLayout.setVisibility(View.VISIBLE);
            holder.swipeLayout.setVisibility(View.INVISIBLE);

            final Context context = holder.itemView.getContext();
            holder.name.setText(item.name);

            // The price string is parsed as a double and truncated, e.g. "149.99" shows 149 and
            // "0.4" becomes 0, which falls into the "to be announced" branch.
            int price = (int) Double.parseDouble(item.price);
            // Each branch resets caps, text size and visibility that the other one changes,
            // because recycled holders keep whatever their last binding set.
            if (price != 0) {
                holder.price.setText(String.valueOf(price));
                holder.currency.setVisibility(View.VISIBLE);
                holder.currency.setText(PricenaApplication.getCurrency());
                holder.soldBy.setText(item.getSoldBy(context));
                holder.soldBy.setVisibility(View.VISIBLE);
                holder.price.setAllCaps(true);
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            } else {
                holder.price.setAllCaps(false);
                holder.soldBy.setVisibility(View.GONE);
                holder.currency.setVisibility(View.GONE);
                holder.price.setText(context.getString(R.string.price_to_be_announced));
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            // Image path is the app's image base URL joined with the product's img field; if
            // loading fails the no_image drawable is shown.
            String imageUrl = PricenaApplication.getImageHomeUrl() + "/" + item.img;
            Picasso.with(context).load(imageUrl).error(R.drawable.no_image).into(holder.image);
            // Tapping the row opens product details with the product's slug and its id parsed as a
            // long.
            holder.regularLayout.setOnClickListener(view -> ProductDetailsActivity_.intent(context).slug(item.slug).pid(Long.parseLong(item.id)).start());
        }
    }

    /**
     * Cancels the delayed removal and clears the pending mark before redrawing the row; without
     * removeCallbacks the product would still be deleted when the timeout fires.
     */
    private void undoOpt(Product item) {
        Runnable pendingRemovalRunnable = pendingRunnables.get(item);
        pendingRunnables.remove(item);
        if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
        itemsPendingRemoval.remove(item);
        // this will rebind the row in "normal" state
        notifyItemChanged(items.indexOf(item));
    }

    /**
     * Returns 1 for rows in the undo state and 0 otherwise; both types are inflated from the same
     * layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // rows pending removal use their own view type so they are not recycled as normal rows
        Product item = items.get(position);
        return itemsPendingRemoval.contains(item) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Starts the undo countdown for the row at position; swiping a product that is already pending
     * does nothing, so at most one runnable is posted per product.
     */
    public void pendingRemoval(final Context context, final int position) {
        final Product item = items.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);

            // this will redraw row in "undo" state
            notifyItemChanged(position);

            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = () -> {
                // The host receives the product's current index before the row is removed.
                if (context instanceof UndoExpiredCallback) {
                    ((UndoExpiredCallback) context).onUndoExpired(items.indexOf(item));
                }
                // The index is looked up again when the runnable runs (for the callback too),
                // because earlier removals may have shifted the row since it was swiped.
                remove(items.indexOf(item));
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            // Stored under its product so undoOpt can find and cancel it.
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Clears the pending mark, then removes the row at position and tells the RecyclerView so it
     * animates the removal.
     */
    private void remove(int position) {
        Product item = items.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * An index outside the list yields false instead of throwing.
     */
    public boolean isPendingRemoval(int position) {
        try {
            Product item = items.get(position);
            return itemsPendingRemoval.contains(item);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Holds the item_favorites views: regularLayout with image, name, price, currency and soldBy,
     * and swipeLayout with the undo button; binding toggles which of the two layouts is visible.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final FontTextView name, price, soldBy, currency;
        final RelativeLayout regularLayout;
        final LinearLayout swipeLayout;
        final TextView undo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            soldBy = itemView.findViewById(R.id.soldBy);
            currency = itemView.findViewById(R.id.currency);
            regularLayout = itemView.findViewById(R.id.regularLayout);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            undo = itemView.findViewById(R.id.undo);
        }
    }
}
