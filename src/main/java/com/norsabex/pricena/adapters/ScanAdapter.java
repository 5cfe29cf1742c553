/*
 * Lists saved scans and lets the user undo a removal. scheduleRemoval marks a scan as pending,
 * which rebinds its row to show an undo message instead of the product details, and posts a
 * delayed task that later tells the hosting AlertDeleteListener and drops the scan from the list.
 * Tapping undo calls restoreScan, which cancels that task and rebinds the normal row. The pending
 * list and the scan-to-task map are shared by these methods and by binding, and both are looked up
 * by the Scan objects themselves. Tapping a normal row passes its scan to ScansActivity.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ScansActivity;
import com.norsabex.pricena.api.entities.Scan;
import com.norsabex.pricena.listeners.AlertDeleteListener;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.t;
import com.squareup.picasso.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanAdapter extends RecyclerView.Adapter<ScanAdapter.ScanViewHolder> implements View.OnClickListener {
	private final ArrayList<Scan> scans;
	private final List<Scan> pendingRemoval;
	/**
	 * Created without a looper argument, so it posts removal tasks to the looper of the thread
	 * that built the adapter.
	 */
	private final Handler handler = new Handler();
	/**
	 * Holds the delayed task for each pending scan, so restoreScan can cancel exactly that task.
	 */
	private final HashMap<Scan, Runnable> pendingRemovals = new HashMap<>();
	
	public ScanAdapter(ArrayList<Scan> scans) {
		this.scans = scans;
		pendingRemoval = new ArrayList<>();
	}
	
	/**
	 * A position outside the list returns false instead of throwing.
	 */
	public boolean isPendingRemoval(int position) {
		try {
			Scan item = scans.get(position);
			return pendingRemoval.contains(item);
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}
	
	private void restoreScan(Scan scan) {
		Runnable pendingRemovalRunnable = pendingRemovals.get(scan);
		pendingRemovals.remove(scan);
		
		if (pendingRemovalRunnable != null) {
			// Cancels the delayed removal if it has not run yet.
			handler.removeCallbacks(pendingRemovalRunnable);
		}
		
		pendingRemoval.remove(scan);
		int position = scans.indexOf(scan);
		notifyItemChanged(position);
	}
	
	public void scheduleRemoval(final Context context, final int position) {
		final Scan scan = scans.get(position);
		
		// A scan that is already pending returns early, so each scan has at most one delayed task
		// at a time.
		if (!pendingRemoval.contains(scan)) {
			pendingRemoval.add(scan);
			notifyItemChanged(position);
		} else {
			return;
		}
		
		Runnable pendingRemovalRunnable = () -> {
			if (context instanceof AlertDeleteListener) {
				((AlertDeleteListener) context).onScanRemovalConfirmed(position);
			}
			
			// The scan's index is looked up again when the task runs, since removals in the
			// meantime can change it.
			removeItem(scans.indexOf(scan));
		};

		// The scan is removed for good unless the user taps undo within three seconds
		handler.postDelayed(pendingRemovalRunnable, 3000L);
		pendingRemovals.put(scan, pendingRemovalRunnable);
	}
	
	private void removeItem(int position) {
		Scan scan = scans.get(position);
		// Clears the pending mark before removing, so no leftover entry remains for this scan.
		if (pendingRemoval.contains(scan)) {
			pendingRemoval.remove(scan);
		}
		if (scans.contains(scan)) {
			scans.remove(position);
			notifyItemRemoved(position);
		}
	}
	
	@Override
	public void onBindViewHolder(ScanViewHolder holder, int position) {
		Scan scan = scans.get(position);
		if (pendingRemoval.contains(scan)) {
			// INVISIBLE keeps the regular layout's space, so the row keeps its size while the undo
			// view shows.
			holder.regularLayout.setVisibility(View.INVISIBLE);
			holder.swipeLayout.setVisibility(View.VISIBLE);
			
			// The undo click is set on each bind because holders are recycled between scans.
			holder.undo.setOnClickListener(view -> restoreScan(scan));
			holder.message.setText(R.string.scan_removed);
		} else {
			holder.regularLayout.setVisibility(View.VISIBLE);
			holder.swipeLayout.setVisibility(View.INVISIBLE);
			
			Context context = holder.itemView.getContext();
			
			if (!TextUtils.isEmpty(scan.ImagePath)) {
				holder.image.setVisibility(View.VISIBLE);
				String imgUrl = PricenaApplication.getImgHomeUrl() + "/" + scan.ImagePath;
				x requestCreator = t.a(context).a(imgUrl);
				requestCreator.a(R.drawable.no_image);
				requestCreator.a(holder.image);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			
			holder.code.setText(scan.barcode);
			holder.code.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scanner_dark, 0, 0, 0);
			
			holder.name.setText(scan.NAME);
			
			holder.currency.setText(PricenaApplication.getCurrency());
			holder.price.setText(scan.Price);
			
			holder.root.setOnClickListener(this);
			// onClick opens the scan held in the tag. Undo rows never get a tag set here.
			holder.root.setTag(scan);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Scan) {
			Scan scan = (Scan) v.getTag();
			ScansActivity scansActivity = ((ScansActivity) v.getContext());
			scansActivity.openScanSearch(scan);
		}
	}
	
	@Override
	public ScanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ScanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan, parent, false));
	}
	
	@Override
	public int getItemViewType(int position) {
		Scan item = scans.get(position);
		// Pending and normal rows get different view types, so RecyclerView keeps their recycled
		// holders in separate pools even though both use the same layout.
		return pendingRemoval.contains(item) ? 1 : 0;
	}
	
	@Override
	public int getItemCount() {
		return scans.size();
	}
	
	static class ScanViewHolder extends RecyclerView.ViewHolder {
		final TextView undo;
        final TextView message;
		final ViewGroup regularLayout;
		final ViewGroup swipeLayout;
		final ImageView image;
		final FontTextView name;
		final FontTextView code;
		final FontTextView price;
		final FontTextView currency;
		final ViewGroup root;

        ScanViewHolder(View itemView) {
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
			ViewGroup priceLayout = itemView.findViewById(R.id.priceLayout);
			root = itemView.findViewById(R.id.root);

		}
	}
}
