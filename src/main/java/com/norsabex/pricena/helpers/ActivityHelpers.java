/*
 * Starts SearchActivity either with search params or with a product group. Every overload first
 * clears the saved current filters through saveCurrentFilters(null), so a new search starts
 * without an earlier one's filters. The params overloads also call initUnselectableFilters on
 * non-null params before handing them to the intent builder.
 */
package com.norsabex.pricena.helpers;

import android.content.Context;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.SearchParams;

public class ActivityHelpers {

    public static void startSearchActivity(Context context, SearchParams params) {
        PricenaApplication.saveCurrentFilters((FiltersResponse) null);
        if (params != null) {
            params.initUnselectableFilters();
        }
        SearchActivity_
                .intent(context)
                .searchParams(params)
                .start();
    }

    public static void startSearchActivity(Context context, SearchParams params, String title) {
        PricenaApplication.saveCurrentFilters((FiltersResponse) null);
        if (params != null) {
            params.initUnselectableFilters();
        }
        SearchActivity_
                .intent(context)
                .searchParams(params)
                .title(title)
                .start();
    }

    /**
     * The group is passed as given; no params are prepared here.
     */
    public static void startSearchActivity(Context context, ProductGroup group, String title) {
        PricenaApplication.saveCurrentFilters((FiltersResponse) null);
        SearchActivity_
                .intent(context)
                .productGroup(group)
                .title(title)
                .start();
    }
}
