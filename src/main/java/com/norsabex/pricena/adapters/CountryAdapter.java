/*
 * Lists the stored countries with a flag, a name chosen by layout direction, and a checkmark on
 * the country whose code matches the settings. Both the list and the current code are read once in
 * the constructor, so a later change to the setting shows only in a new adapter. The adapter is
 * the single click listener for all rows. Each row's position is stored as its tag, and onClick
 * reads it back and passes that country's code to the HomeActivity hosting the list.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.HomeActivity;
import com.norsabex.pricena.api.entities.Country;
import com.norsabex.pricena.deeplink.LocalDataStore;
import com.norsabex.pricena.locale.LocaleUtils;

public class CountryAdapter extends RecyclerView.Adapter< CountryAdapter.CountryViewHolder> implements View.OnClickListener {


    static class CountryViewHolder extends RecyclerView.ViewHolder{

        private final ImageView flagView;
        private final ImageView checkmarkView;
        private final TextView titleView;

        public CountryViewHolder(View itemView) {
            super(itemView);

            flagView = (ImageView)itemView.findViewById(R.id.flag);
            checkmarkView = (ImageView)itemView.findViewById(R.id.checkmark);
            titleView = (TextView)itemView.findViewById(R.id.title);
        }


    }

    private final Country[] countries;

    /**
     * Snapshot taken at construction; if no country code equals it, no row shows a checkmark.
     */
    private final String currentCountryCode;

    public CountryAdapter() {
        countries = LocalDataStore.getCountries();
        currentCountryCode = PricenaApplication.getSettings().getCountryCode();
    }

    /**
     * Returns the Arabic name field when the layout is right-to-left, otherwise the default name
     * field.
     */
    private String getCountryName(int position){

        if(LocaleUtils.isRtl()){
            return countries[position].country_ar;
        }

        return countries[position].country;
    }

    @Override
    public void onBindViewHolder(final @NonNull CountryViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();

        holder.titleView.setText(getCountryName(position));

        if(countries[position].countryCode.equals(currentCountryCode)){
            holder.checkmarkView.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the checkmark's space, so the row layout does not
            // shift between checked and unchecked rows.
            holder.checkmarkView.setVisibility(View.INVISIBLE);
        }

        // The country code itself is the drawable name, so code "ae" resolves the drawable "ae".
        final int flagResId = context.getResources().getIdentifier(countries[position].countryCode, "drawable", context.getPackageName());
        holder.flagView.setImageResource(flagResId);

        // The shared listener has no other way to know which row was tapped, so the position is
        // stored on the row view on every bind.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The context is cast to HomeActivity without a check, so the list must be hosted by that
        // activity.
        final int position = (int)v.getTag();

        ((HomeActivity)v.getContext()).onCountrySelected(countries[position].countryCode);
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemLayout = inflater.inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        // A null store result yields an empty list rather than failing.
        return countries == null ? 0 : countries.length;
    }
}
