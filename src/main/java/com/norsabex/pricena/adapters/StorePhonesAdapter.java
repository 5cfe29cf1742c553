/*
 * Lists a store's phone numbers. Each row shows the number, a label and a separator.
 * onBindViewHolder tags each row with its index and points it at this adapter's single onClick,
 * which reads the tag back, finds the number in phones and passes it to
 * BaseActivity.handlePhoneCallPermission.
 */
package com.norsabex.pricena.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;

import java.util.List;

public class StorePhonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    static class PhoneViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView phoneTitle;
        final View separator;

        public PhoneViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            phoneTitle = itemView.findViewById(R.id.phoneTitle);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    private final List<String> phones;

    public StorePhonesAdapter(List<String> phones) {
        this.phones = phones;
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof PhoneViewHolder) {
            // Only index 0 is labelled "Phone 1"; every later row, even a third or fourth, reads
            // "Phone 2". The separator is hidden only on the second row, so with three numbers
            // rows 0 and 2 show it.
            String phone = phones.get(index);

            ((PhoneViewHolder) holder).title.setText(phone);
            ((PhoneViewHolder) holder).phoneTitle.setText(index == 0 ? "Phone 1" : "Phone 2");
            ((PhoneViewHolder) holder).separator.setVisibility(index == 1 ? View.GONE : View.VISIBLE);
            // The tag is the list index that onClick uses to look the number up again.
            holder.itemView.setTag(index);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public StorePhonesAdapter.PhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because there is only one row layout.
        return new PhoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_phone, parent, false));
    }

    @Override
    public void onClick(View view) {
        // The view's context must be a BaseActivity, or the cast in the next line throws.
        int index = (int) view.getTag();
        String phone = phones.get(index);
        ((BaseActivity) view.getContext()).handlePhoneCallPermission(phone);
    }
}
