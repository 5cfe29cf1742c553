/*
 * Lists feed notification settings, each with a switch. Toggling a switch writes "1" or "0" into
 * that setting and passes it to SettingsActivity.updateSetting. While push notifications are
 * disabled, getItemCount adds one extra last row built from pushNotificationSetting, and toggling
 * its switch only opens the system push settings. The constructor goes through
 * setNotificationsEnabled, so the flag and the extra row are ready before the first bind. Calling
 * it later refreshes the whole list.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.SettingsActivity;
import com.norsabex.pricena.api.entities.FeedSetting;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ItemViewHolder> {

    private final ArrayList<FeedSetting> items;
    /**
     * Decides whether the extra push row exists, and so both the item count and how the last
     * position is bound.
     */
    private boolean pushEnabled;
    /**
     * Assigned only when push is disabled, and read only for the extra row, which exists only
     * then.
     */
    FeedSetting pushNotificationSetting;
    
    public SettingsAdapter(Context context,ArrayList<FeedSetting> items,boolean pushEnabled) {
        this.items = items;
        setNotificationsEnabled(context, pushEnabled);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_setting, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        // drop the listener of a previous binding so setChecked below does not trigger it
        holder.switcher.setOnCheckedChangeListener(null);
        // Example: with 3 settings and push disabled there are 4 rows; position 3 is the extra row
        // and positions 0 to 2 map to items.
        if(position==getItemCount()-1 && !pushEnabled){
            holder.title.setText(pushNotificationSetting.name);
            holder.description.setVisibility(View.GONE);
            holder.switcher.setChecked(false);
            // Whichever way the switch moves, it only opens the push settings; nothing is written
            // to items or sent to the activity.
            holder.switcher.setOnCheckedChangeListener((e,isChecked)->{
                SystemHelpers.openPushSettings(context);
            });
        }else{
            final FeedSetting item = items.get(position);
            holder.description.setVisibility(View.VISIBLE);
            holder.title.setText(item.name);
            holder.description.setText(item.Description);
            holder.switcher.setChecked(TextUtils.equals(item.notification_status,"1"));
            holder.switcher.setOnCheckedChangeListener((e, isChecked) -> {
                // getAdapterPosition is read at toggle time rather than using the bound position,
                // so a moved row updates the right setting; the context must be SettingsActivity.
                items.get(holder.getAdapterPosition()).notification_status = isChecked ? "1" : "0";
                ((SettingsActivity)context).updateSetting(items.get(holder.getAdapterPosition()));
            });
        }
        // The shadow goes on whichever row is last, the extra push row or a regular one, and other
        // rows get white again because holders are reused.
        if(position==getItemCount()-1){
            holder.root.setBackground(ContextCompat.getDrawable(context,R.drawable.product_item_shadow));
        }else{
            holder.root.setBackgroundColor(Color.WHITE);
        }
        
    }

    @Override
    public int getItemCount() {
        // One more than items while push is disabled, for the extra push row.
        return items.size()+(pushEnabled?0:1);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final SwitchCompat switcher;
        final FontTextView title;
        final FontTextView description;
        final ViewGroup root;

        public ItemViewHolder(View itemView) {
            super(itemView);
            switcher = itemView.findViewById(R.id.switcher);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            root = itemView.findViewById(R.id.root);
        }
    }

    public final void setNotificationsEnabled(Context context,boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        if(!pushEnabled){
            // A new row is built on each disabling call; when enabled, the old object stays but is
            // no longer shown because the count drops it.
            pushNotificationSetting = new FeedSetting();
            pushNotificationSetting.notification_status = "0";
            pushNotificationSetting.name= context.getString(R.string.push_notifications);
        }
        notifyDataSetChanged();

    }

}
