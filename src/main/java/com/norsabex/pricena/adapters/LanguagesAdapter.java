/*
 * Shows a fixed two-row language picker, English then Arabic, with a checkmark on the row that
 * matches the saved app locale. Each row carries its language code as its view tag and shares this
 * adapter as its click listener, which passes the code to the hosting MainActivity.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.LanguageItem> implements View.OnClickListener {

    @Override
    public LanguageItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new LanguageItem(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_language, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(LanguageItem languageItem, int i) {
        Context context = languageItem.itemView.getContext();
        // Position 0 is English and any other position is Arabic; getItemCount limits the list to
        // exactly one such other row.
        if (i == 0) {
            languageItem.itemView.setTag("en");
            languageItem.title.setText(context.getString(R.string.english));
            // Compared against the stored locale on each bind, so a selection change shows only
            // after the rows are rebound.
            if (PricenaApplication.getPreferences().appLocale().get().equals("en")) {
                languageItem.checkmark.setImageResource(R.drawable.option_selected_blue);
            } else {
                languageItem.checkmark.setImageResource(R.drawable.gray_circle);
            }
        } else {
            languageItem.itemView.setTag("ar");
            languageItem.title.setText(context.getString(R.string.arabic));

            if (PricenaApplication.getPreferences().appLocale().get().equals("ar")) {
                languageItem.checkmark.setImageResource(R.drawable.option_selected_blue);
            } else {
                languageItem.checkmark.setImageResource(R.drawable.gray_circle);
            }
        }
        // One listener serves both rows; the tag set above tells them apart.
        languageItem.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The context is cast to MainActivity, so this list must be hosted in that activity.
        String tag = (String) v.getTag();
        ((MainActivity) v.getContext()).onLanguageSelected(tag);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    static class LanguageItem extends RecyclerView.ViewHolder {
        final ImageView checkmark;
        final TextView title;

        public LanguageItem(View v) {
            super(v);
            checkmark = v.findViewById(R.id.checkmark);
            title = v.findViewById(R.id.title);
        }
    }
}
