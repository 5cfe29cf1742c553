package com.norsabex.pricena.util;

import android.content.Context;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.SearchActivity_;
import com.norsabex.pricena.api.entities.PhiltersResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.SearchParams;

public class SearchLauncher {

    public static void launch(Context context, SearchParams params) {
        PricenaApplication.savePhilters((PhiltersResponse) null);
        if (params != null) {
            params.initUnselectableFilters();
        }
        SearchActivity_
                .builder(context)
                .params(params)
                .start();
    }

    public static void launchWithQuery(Context context, SearchParams params, String query) {
        PricenaApplication.savePhilters((PhiltersResponse) null);
        if (params != null) {
            params.initUnselectableFilters();
        }
        SearchActivity_
                .builder(context)
                .params(params)
                .query(query)
                .start();
    }

    public static void launchForGroup(Context context, ProductGroup group, String query) {
        PricenaApplication.savePhilters((PhiltersResponse) null);
        SearchActivity_
                .builder(context)
                .group(group)
                .query(query)
                .start();
    }
}
