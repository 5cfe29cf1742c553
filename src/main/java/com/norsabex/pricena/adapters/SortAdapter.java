/*
 * Shows a fixed list of eight sort options in a RecyclerView and puts a check icon on the row
 * whose value equals the sort passed to the constructor. Tapping a row sends that row's sort value
 * to the hosting SortActivity through submitSort. The labels and sortValues lists are parallel, so
 * the same index gives a row's visible text and its value. The adapter itself is the click
 * listener for every row, and each row carries its position as a view tag.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.SortActivity;

import java.util.ArrayList;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder>
        implements View.OnClickListener{


    /**
     * Indexes must line up with labels; for example, index 1 holds "lth" and labels index 1 holds
     * the price-low-to-high text.
     */
    private final ArrayList<String> sortValues;
    private final String selectedSort;
    private final ArrayList<String> labels;

    /**
     * Each label and value are added as a pair, so reordering or adding options must keep both
     * lists in step.
     */
    public SortAdapter(Context context, String selectedSort) {
        this.selectedSort = selectedSort;
        labels = new ArrayList<>();
        sortValues = new ArrayList<>();
        labels.add(context.getString(R.string.relevance));
        sortValues.add("rank");
        labels.add(context.getString(R.string.price_low_to_high));
        sortValues.add("lth");
        labels.add(context.getString(R.string.price_high_to_low));
        sortValues.add("htl");
        labels.add(context.getString(R.string.price_drops));
        sortValues.add("drop");
        labels.add(context.getString(R.string.price_drop_percent));
        sortValues.add("perc");
        labels.add(context.getString(R.string.popular));
        sortValues.add("pop");
        labels.add(context.getString(R.string.New));
        sortValues.add("new");
        labels.add(context.getString(R.string.rating));
        sortValues.add("rating");
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        holder.titleText.setText(labels.get(position));
        // TextUtils.equals also accepts null, so a null selectedSort matches no row and no check
        // is shown.
        if (TextUtils.equals(selectedSort, sortValues.get(position))) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so this branch hides a check left visible by an earlier
            // binding; INVISIBLE keeps the icon's space, so titles stay aligned.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        // Stores the bound position so onClick can find the value without a lookup from the
        // holder.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The row's context must be a SortActivity, otherwise the cast below throws
        // ClassCastException.
        final int position = (Integer)v.getTag();
        ((SortActivity) v.getContext()).submitSort(sortValues.get(position));
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort,
                        parent, false));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;
        final ImageView checkIcon;

        public SortViewHolder(final View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.txtSortOption);
            checkIcon = (ImageView)itemView.findViewById(R.id.checkmark);
        }
    }
}
