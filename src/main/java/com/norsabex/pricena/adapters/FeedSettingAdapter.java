/*
 * Shows the feed notification settings as switch rows, optionally followed by one extra
 * push-notification row that is built locally rather than taken from the list. Toggling a setting
 * row writes "1" or "0" into that setting's notification_status and passes the setting to the
 * hosting FeedSettingsActivity through updateSetting. The push row's switch instead calls
 * LocaleUtils.handlePushNotificationToggle. configure sets pushRowHidden, and both getItemCount
 * and onBindViewHolder read it, so the extra row is always the last position.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.FeedSettingsActivity;
import com.norsabex.pricena.api.entities.FeedSetting;
import com.norsabex.pricena.utils.LocaleUtils;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class FeedSettingAdapter extends RecyclerView.Adapter<FeedSettingAdapter.FeedSettingHolder> {

    /**
     * Held by reference and edited in place when a switch changes.
     */
    private final ArrayList<FeedSetting> settings;
    private boolean pushRowHidden;
    FeedSetting pushSetting;

    public FeedSettingAdapter(Context context, ArrayList<FeedSetting> settings, boolean pushRowHidden) {

        this.settings = settings;
        configure(context, pushRowHidden);
    }

    @Override
    public void onBindViewHolder(FeedSettingHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // Clears the old listener before setChecked, because setChecked fires the listener and a
        // recycled holder would otherwise report the previous row's change.
        holder.switcher.setOnCheckedChangeListener(null);
        // With the push row shown, the last position has no entry in settings: 3 settings give a
        // count of 4, and position 3 shows pushSetting.
        if (position == getItemCount() - 1 && !pushRowHidden) {
            holder.titleView.setText(pushSetting.name);
            holder.descriptionView.setVisibility(View.GONE);
            //By default Push notification is disabled
            holder.switcher.setChecked(false);
            holder.switcher.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                LocaleUtils.handlePushNotificationToggle(context);
            });
        } else {
            FeedSetting setting = settings.get(position);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.titleView.setText(setting.name);
            holder.descriptionView.setText(setting.Description);
            holder.switcher.setChecked(TextUtils.equals(setting.notification_status, "1"));
            holder.switcher.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Reads the holder's position when the switch is clicked rather than the bound
                // position, so the change goes to the row the holder shows at that moment.
                settings.get(holder.getAdapterPosition()).notification_status = isChecked ? "1" : "0";
                ((FeedSettingsActivity) context).updateSetting(settings.get(holder.getAdapterPosition()));
            });
        }
        // The last row gets a drawable background and every other row gets plain white. This is
        // the push row when it is shown, otherwise the last setting. Both branches must set a
        // background because holders are reused between rows.
        if (position == getItemCount() - 1)
            holder.rootView.setBackground(b.h.e.a_2.c(context, R.drawable.product_item_shadow));
        else
            holder.rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public FeedSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_setting, parent, false);
        return new FeedSettingHolder(view);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the push row unless it is hidden.
        return settings.size() + (pushRowHidden ? 0 : 1);
    }

    /**
     * pushSetting is created only when the row is shown. When the row is hidden it is left as it
     * was, which does no harm because onBindViewHolder never reaches the push branch then.
     */
    public final void configure(Context context, boolean pushRowHidden) {
        this.pushRowHidden = pushRowHidden;
        if (!this.pushRowHidden) {
            pushSetting = new FeedSetting();
            pushSetting.notification_status = "0";//Disable
            pushSetting.name = context.getString(R.string.push_notifications);
        }

        notifyDataSetChanged();
    }

    static class FeedSettingHolder extends RecyclerView.ViewHolder {

        final FontTextView titleView;
        final FontTextView descriptionView;
        final SwitchCompat switcher;
        final ViewGroup rootView;

        public FeedSettingHolder(View v) {
            super(v);
            switcher = (SwitchCompat) v.findViewById(R.id.switcher);
            titleView = (FontTextView) v.findViewById(R.id.title);
            descriptionView = (FontTextView) v.findViewById(R.id.description);
            rootView = (ViewGroup) v.findViewById(R.id.root);
        }
    }
}
