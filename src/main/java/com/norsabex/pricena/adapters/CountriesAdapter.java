/*
 * Shows the selectable countries, each with a flag, a localized name and a check mark on the
 * country saved in preferences, and hands the code of a tapped country to MainActivity. The list
 * and the current code are both read once in the constructor, so a new adapter is needed to show a
 * changed country. Each row stores its position in the view tag for the shared click listener to
 * look up.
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
import com.norsabex.pricena.api.entities.Country;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.CountryItem> implements View.OnClickListener {

    private final Country[] countries;
    private final String currentCountry;

    public CountriesAdapter() {
        countries = PreferencesManager.getCountriesList();
        // Read once; rows compare against this value, not against the live preference.
        currentCountry = PricenaApplication.getPreferences().countryCode().get();
    }

    @Override
    public CountryItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryItem(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_country,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(CountryItem holder, int position) {
        Context context = holder.itemView.getContext();

        holder.title.setText(getCountryName(position));

        // INVISIBLE rather than GONE keeps the check mark's space in each row.
        if (countries[position].countryCode.equals(currentCountry)) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.INVISIBLE);
        }

        final String countryCode = countries[position].countryCode;
        // Flag drawables are named exactly as the country code; getIdentifier returns 0 when no
        // drawable matches.
        final int resId = context.getResources().getIdentifier(countryCode, "drawable", context.getPackageName());
        holder.flag.setImageResource(resId);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return countries == null ? 0 : countries.length;
    }

    private String getCountryName(int position) {
        // Arabic name in right-to-left locales, otherwise the default name.
        return SystemHelpers.isRTL() ? countries[position].country_ar : countries[position].country;
    }

    @Override
    public void onClick(View view) {
        final int position = (int) view.getTag();
        // The cast requires the list to be shown in MainActivity; any other host throws
        // ClassCastException on tap.
        MainActivity context = (MainActivity) view.getContext();

        context.onCountrySelected(countries[position].countryCode);
    }


    static class CountryItem extends RecyclerView.ViewHolder {

        final ImageView flag;
        final ImageView checkmark;
        final TextView title;

        public CountryItem(View itemView) {
            super(itemView);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
