/*
 * Shows a list of products in which each row can be put into a pending-removal state with an undo
 * option. markForRemoval adds a product to the favorites list, redraws its row as the undo layout
 * and posts a three-second Runnable on a Handler tied to the thread that built the adapter.
 * cancelRemoval takes the product back out and removes its Runnable; if the Runnable is left to
 * run, it reports the row's index to the host and deletes the row. The favorites list and the
 * pendingRemovals map together record which rows are waiting, keyed by product, so products are
 * matched through equals and hashCode.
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

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteHolder> {

    /**
     * Shared with the caller, not copied: rows are removed from it in place, so the caller's list
     * shrinks too.
     */
    private final ArrayList<Product> products;
    /**
     * Products currently showing the undo layout; membership, not order, is what matters, and it
     * decides both the row's look and what isFavorite returns.
     */
    private final List<Product> favorites;
    private final Handler handler = new Handler();
    /**
     * Maps each pending product to its posted Runnable, so cancelRemoval can take back exactly
     * that callback.
     */
    private final HashMap<Product, Runnable> pendingRemovals = new HashMap<>();

    public FavoritesAdapter(ArrayList<Product> products) {
        this.products = products;
        this.favorites = new ArrayList<>();
    }

    /**
     * Drops the product at position from both the pending set and the adapter's list, then reports
     * that single removal so the RecyclerView animates it instead of rebuilding every row.
     */
    private void removeItem(int position) {
        Product product = products.get(position);
        if (favorites.contains(product)) {
            favorites.remove(product);
        }

        if (products.contains(product)) {
            products.remove(position);
            notifyItemRemoved(position);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final FavoriteHolder viewHolder, final int position) {
        final Product data = products.get(position);

        // Pending rows show only the undo layout; the click handler captures this product rather
        // than the position, so it still cancels the right row if indices shift.
        if (favorites.contains(data)) {
            viewHolder.regularLayout.setVisibility(View.INVISIBLE);
            viewHolder.swipeLayout.setVisibility(View.VISIBLE);
            viewHolder.undoView.setOnClickListener(view -> cancelRemoval(data));
        } else {
            viewHolder.regularLayout.setVisibility(View.VISIBLE);
            viewHolder.swipeLayout.setVisibility(View.INVISIBLE);

            Context context = viewHolder.itemView.getContext();
            viewHolder.nameView.setText(data.name);
            // The price string is parsed and then truncated toward zero: "12.9" shows 12, and
            // anything below 1, such as "0.5", becomes 0 and takes the to-be-announced branch.
            int price = (int) Double.parseDouble(data.price);
            if (price != 0) {
                viewHolder.priceView.setText(String.valueOf(price));
                viewHolder.currencyView.setVisibility(View.VISIBLE);
                viewHolder.currencyView.setText(PricenaApplication.getCurrency());
                viewHolder.soldByView.setVisibility(View.VISIBLE);
                viewHolder.soldByView.setText(data.getSoldBy(context));
                viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            } else {
                // The zero-price branch hides soldBy and currency; the non-zero branch shows both
                // again and resets the text size because holders are recycled.
                viewHolder.priceView.setAllCaps(false);
                viewHolder.soldByView.setVisibility(View.GONE);
                viewHolder.currencyView.setVisibility(View.GONE);
                viewHolder.priceView.setText(context.getString(R.string.price_to_be_announced));
                viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            // Image URL is the configured base, a slash, then the product's img path; Picasso
            // shows no_image until the image loads.
            String img = PricenaApplication.getImageHomeUrl() + "/" + data.img;
            Picasso.with(context).load(img)
                    .placeholder(R.drawable.no_image)
                    .into(viewHolder.imageView);

            // Tapping a normal row opens the product details screen; the product id string must
            // parse as a long or the click throws NumberFormatException.
            viewHolder.regularLayout.setOnClickListener(view -> ProductDetailsActivity_.intent(context)
                    .slug(data.slug)
                    .pid(Long.parseLong(data.id))
                    .start());
        }
    }

    /**
     * Callers can ask about positions that may already be gone; an out-of-range position counts as
     * not pending.
     */
    public boolean isFavorite(int position) {
        try {
            Product product = products.get(position);
            return favorites.contains(product);
        } catch (IndexOutOfBoundsException exp) {
            return false;
        }
    }

    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorites, parent, false);
        return new FavoriteHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types, 1 for pending and 0 for normal, keep recycled holders apart, although
        // onCreateViewHolder inflates the same layout for both.
        return favorites.contains(products.get(position)) ? 1 : 0;
    }

    /**
     * Undo: the Runnable is taken out of the map, cancelled if it has not run yet, and the pending
     * flag is cleared before the row is rebound at its current index.
     */
    private void cancelRemoval(Product item) {
        Runnable pendingRemovalRunnable = pendingRemovals.get(item);
        pendingRemovals.remove(item);
        if (pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        favorites.remove(item);
        // this will rebind the row in "normal" state
        notifyItemChanged(products.indexOf(item));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * A product that is already pending is ignored, so a second swipe neither posts another timer
     * nor overwrites the stored Runnable. The Runnable holds on to the context and notifies it
     * only if it implements UndoExpiredCallback.
     */
    public void markForRemoval(Context context, final int position) {
        final Product item = products.get(position);
        if (!favorites.contains(item)) {
            favorites.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item after 3 seconds
            Runnable pendingRemovalRunnable = () -> {
                if (context instanceof UndoExpiredCallback) {
                    UndoExpiredCallback activity = (UndoExpiredCallback)context;
                    // Reports the item's current index: earlier rows may have been removed
                    // during the delay.
                    activity.onUndoExpired(products.indexOf(item));
                }

                // Looks the product up again because rows removed during the three seconds change
                // its index; with two rows pending, the first to expire shifts the second up by
                // one.
                removeItem(products.indexOf(item));
            };
            // 3000 ms delay; the Runnable is stored under its product so cancelRemoval can find
            // it.
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRemovals.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Caches each row's child views once; the normal and undo layouts live in the same item view
     * and are switched by visibility.
     */
    static class FavoriteHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final FontTextView nameView;
        final FontTextView priceView;
        final FontTextView soldByView;
        final FontTextView currencyView;

        final RelativeLayout regularLayout;
        final LinearLayout swipeLayout;
        final TextView undoView;

        public FavoriteHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (FontTextView) itemView.findViewById(R.id.name);
            priceView = (FontTextView) itemView.findViewById(R.id.price);
            soldByView = (FontTextView) itemView.findViewById(R.id.soldBy);
            currencyView = (FontTextView) itemView.findViewById(R.id.currency);

            regularLayout = (RelativeLayout) itemView.findViewById(R.id.regularLayout);
            swipeLayout = (LinearLayout) itemView.findViewById(R.id.swipeLayout);
            undoView = (TextView) itemView.findViewById(R.id.undo);
        }
    }

}
