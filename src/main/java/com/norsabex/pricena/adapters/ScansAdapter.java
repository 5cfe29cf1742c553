/*
 * Shows the user's scans as rows with swipe-to-delete and a timed undo. pendingRemoval marks a
 * scan and redraws its row in the undo state. It also posts a runnable that fires after
 * PENDING_REMOVAL_TIMEOUT, tells a context implementing UndoExpiredCallback, and then removes the
 * scan. undoOpt cancels that runnable and redraws the row normally. The pending set and the
 * runnable map are keyed by the Scan object, not by position, so shifting rows do not break them.
 * Tapping a normal row passes its scan to MyScansActivity.onScanClick.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MyScansActivity;
import com.norsabex.pricena.api.entities.Scan;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScansAdapter extends RecyclerView.Adapter<ScansAdapter.ItemViewHolder> implements View.OnClickListener{

    /**
     * Delay in milliseconds between marking a scan and really removing it, which is how long undo
     * stays possible.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec
    /**
     * Scans whose row currently shows the undo state; onBindViewHolder, getItemViewType and
     * isPendingRemoval all read it through contains, so matching depends on Scan equality.
     */
    private final List<Scan> itemsPendingRemoval;
    /**
     * Kept by reference, so removals here also change the caller's list.
     */
    private final ArrayList<Scan> items;
    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so delayed removals run
     * on that thread.
     */
    private final Handler handler = new Handler(); // handler for running delayed runnables
    private final HashMap<Scan, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be

    public ScansAdapter(ArrayList<Scan> items) {
        this.items = items;
        itemsPendingRemoval = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder viewHolder, final int position) {
        // Each branch sets both layouts' visibility because a reused holder may still show the
        // other state.
        final Scan scan = items.get(position);
        if(itemsPendingRemoval.contains(scan)){
            viewHolder.regularLayout.setVisibility(View.INVISIBLE);
            viewHolder.swipeLayout.setVisibility(View.VISIBLE);
            // The lambda captures this scan rather than the position, so undo restores the right
            // scan even after other rows are removed.
            viewHolder.undo.setOnClickListener((e)->undoOpt(scan));
            viewHolder.message.setText(R.string.scan_removed);
        }else{
            viewHolder.regularLayout.setVisibility(View.VISIBLE);
            viewHolder.swipeLayout.setVisibility(View.INVISIBLE);
            Context context = viewHolder.itemView.getContext();

            // With no image path the view is GONE, so the row collapses; otherwise the URL is the
            // image home URL, a slash and the path, and a failed load shows no_image.
            if(!TextUtils.isEmpty(scan.ImagePath)){
                viewHolder.image.setVisibility(View.VISIBLE);
                String imageUrl = PricenaApplication.getImageHomeUrl()+ "/" + scan.ImagePath;
                Picasso.with(context).load(imageUrl).error(R.drawable.no_image).into(viewHolder.image);
            }else{
                viewHolder.image.setVisibility(View.GONE);
            }

            viewHolder.code.setText(scan.barcode);
            viewHolder.code.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scanner_dark, 0, 0, 0);

            viewHolder.name.setText(scan.NAME);
            viewHolder.currency.setText(PricenaApplication.getCurrency());
            viewHolder.price.setText(scan.Price);

            // The adapter itself handles row clicks, and onClick reads the scan back from the tag
            // set below.
            viewHolder.root.setOnClickListener(this);
            // The scan itself is stored as a tag for onClick, so it stays correct when later
            // removals shift rows without rebinding.
            viewHolder.root.setTag(scan);

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Views without a Scan tag are ignored; the view's context must be MyScansActivity, or the
        // cast throws ClassCastException.
        if(v.getTag() instanceof Scan){
            ((MyScansActivity)v.getContext()).onScanClick((Scan) v.getTag());
        }

    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup regularLayout, swipeLayout;
        final ImageView image;
        final FontTextView name;
        final FontTextView code;
        final FontTextView price;
        final FontTextView currency;
        final ViewGroup root, priceLayout;

        final TextView undo;
        final TextView message;

        ItemViewHolder(View itemView) {
            super(itemView);
            regularLayout = itemView.findViewById(R.id.regularLayout);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);

            undo = itemView.findViewById(R.id.undo);
            message = itemView.findViewById(R.id.message);

            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        code = itemView.findViewById(R.id.code);
        price = itemView.findViewById(R.id.price);
        currency = itemView.findViewById(R.id.currency);
            root = itemView.findViewById(R.id.root);
            priceLayout = itemView.findViewById(R.id.priceLayout);
        }
    }
    
    private void undoOpt(Scan scan) {
        // If the runnable already ran, get returns null and only the pending mark is cleared;
        // otherwise removeCallbacks stops the removal so the scan stays in items.
        Runnable pendingRemovalRunnable = pendingRunnables.get(scan);
        pendingRunnables.remove(scan);
        if (pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        itemsPendingRemoval.remove(scan);
        // this will rebind the row in "normal" state
        notifyItemChanged(items.indexOf(scan));
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder inflates the same layout for both types, so the type only keeps
        // undo-state and normal holders apart when RecyclerView reuses them.
        Scan item = items.get(position);

        if (itemsPendingRemoval.contains(item)) {
            // we need to show the "undo" state of the row
            return 1;
        }else{
            // any other number will do
            return 0;
        }
    }
    /**
     * Expects a current adapter position. A repeat call for a scan that is already pending does
     * nothing, so at most one runnable is posted per scan at a time.
     */
    public void pendingRemoval(final Context context, final int position) {
        final Scan scan = items.get(position);
        if (!itemsPendingRemoval.contains(scan)) {
            itemsPendingRemoval.add(scan);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = () -> {
                // The callback runs before remove, so the index it gets is still the scan's
                // position in items.
                if(context instanceof UndoExpiredCallback){
                    ((UndoExpiredCallback)context).onUndoExpired(items.indexOf(scan));
                }
                // The current index is looked up again (for the callback too) because earlier
                // removals may have shifted the scan; if it is no longer present, indexOf gives -1 and items.get(-1) in
                // remove throws.
                remove(items.indexOf(scan));
            };

            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(scan, pendingRemovalRunnable);
        }
    }
    /**
     * Clears the pending mark first so the scan is not left in itemsPendingRemoval, then removes
     * the row and notifies RecyclerView so it can animate the change.
     */
    private void remove(int position) {
        final Scan scan = items.get(position);

        if (itemsPendingRemoval.contains(scan)) {
            itemsPendingRemoval.remove(scan);
        }
        if (items.contains(scan)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }
    /**
     * Out-of-range positions, such as -1 for a row that is already leaving, give false instead of
     * throwing.
     */
    public boolean isPendingRemoval(int position) {
        try {
            final Scan item = items.get(position);
            return itemsPendingRemoval.contains(item);
        }catch (IndexOutOfBoundsException exc){
            return false;
        }

    }

}
