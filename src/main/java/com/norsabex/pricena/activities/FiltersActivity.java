/*
 * Shows the top-level list of product filters and keeps it in step with the server. onStart reads
 * the app-wide filters and populateList builds rows: keyword refine, category, brand, price range,
 * store, then any named properties. Tapping a row opens a child picker for a result. A child
 * returning OK, a FilterChangedCallback event or the clear button turns the current selection into
 * a query map and requests fresh options from getFilters. filtersCallback merges the response with
 * the user's browsing context, saves it app-wide and rebuilds the list. Leaving saves the filters
 * and reports OK only if such a merge happened.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FiltersMainAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.callbacks.FilterChangedCallback;
import com.norsabex.pricena.callbacks.MainFilterSelectedCallback;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Extra;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class FiltersActivity extends BaseActivity implements MainFilterSelectedCallback, FilterChangedCallback {

    Toolbar toolbar;

    RecyclerView recyclerView;

    FontTextView clearButton;

    /**
     * Working copy of the filters. It is replaced from the application in onStart,
     * onFiltersChanged and onActivityResult before each use.
     */
    FiltersResponse filters;
    /**
     * Set only when a server response has been merged into filters. finishWithResult uses it to
     * decide whether to report RESULT_OK.
     */
    boolean filtersChanged;

    /**
     * When true and refineKeywords is non-empty, populateList shows only the keyword row. It is
     * reset to false when a response arrives while no refine keywords are set.
     */
    @Extra
    boolean noProducts;

    private final Callback<String> filtersCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();

            if(response.isSuccessful()) {
                // The server response carries the currently available options. The browsing and
                // search context fields below are copied onto it from the local selection before
                // filters.initWithFiltersResponse receives it.
                FiltersResponse originalFilters = ResponseParser.parseFiltersResponse(response.body());

                // If either object is null, no merge happens, but the current filters are still
                // saved and the list is rebuilt.
                if(filters != null && originalFilters != null) {
                    originalFilters.browsingCategory = filters.browsingCategory;
                    originalFilters.browsingBrand = filters.browsingBrand;
                    originalFilters.browsingOffers = filters.browsingOffers;
                    originalFilters.browsingStore = filters.browsingStore;
                    originalFilters.refineKeywords = filters.refineKeywords;

                    if(filters.refineKeywords == null) {
                        noProducts = false;
                    }

                    originalFilters.instock = filters.instock;
                    originalFilters.Keyword = filters.Keyword;
                    originalFilters.Model = filters.Model;
                    originalFilters.offer = filters.offer;
                    originalFilters.specialQueryID = filters.specialQueryID;
                    originalFilters.offerStoreName = filters.offerStoreName;

                    filters.initWithFiltersResponse(originalFilters);
                    originalFilters.initUnselectableFilters();

                    filtersChanged = true;
                }

                // Saves the app-wide copy even when parsing returned null, so the application and
                // this screen hold the same object state.
                PricenaApplication.saveCurrentFilters(filters);
                populateList();
            }

            else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private void populateList() {
        ArrayList<String> filtersArray = new ArrayList<>();

        // Falls back to the app-wide filters if populateList runs before any assignment.
        if(filters == null) {
            filters = PricenaApplication.getCurrentFilters();
        }

        filtersArray.add(getString(R.string.keyword_refine));

        // When keyword refinement is active, only the keyword row is listed; otherwise the fixed
        // rows follow it in this order, which onMainFilterSelected depends on.
        if (!noProducts || TextUtils.isEmpty(filters.refineKeywords)) {
            filtersArray.add(getString(R.string.category));
            filtersArray.add(getString(R.string.brand));
            filtersArray.add(getString(R.string.price_range));
            filtersArray.add(getString(R.string.store));

            // Add 'other' properties
            if (filters.Property1 != null) {
                // Property rows are appended after the store row in order of property number, and
                // null properties are left out. The first property present therefore sits at
                // position 5.
                filtersArray.add(filters.Property1.name);
            }

            if (filters.Property2 != null) {
                filtersArray.add(filters.Property2.name);
            }

            if (filters.Property3 != null) {
                filtersArray.add(filters.Property3.name);
            }

            if (filters.Property4 != null) {
                filtersArray.add(filters.Property4.name);
            }

            if (filters.Property5 != null) {
                filtersArray.add(filters.Property5.name);
            }

            if (filters.Property6 != null) {
                filtersArray.add(filters.Property6.name);
            }

            if (filters.Property7 != null) {
                filtersArray.add(filters.Property7.name);
            }

            if (filters.Property8 != null) {
                filtersArray.add(filters.Property8.name);
            }

            if (filters.Property9 != null) {
                filtersArray.add(filters.Property9.name);
            }

            if (filters.Property10 != null) {
                filtersArray.add(filters.Property10.name);
            }
        }

        recyclerView.setAdapter(new FiltersMainAdapter(filtersArray));

        // Runs after each rebuild so the clear button matches the new selection.
        updateClearButton();
    }

    private void updateClearButton() {
        // The clear button is shown only while filtersSelected() reports an active selection.
        clearButton.setVisibility(filters.filtersSelected() ? View.VISIBLE : View.GONE);
    }

    void finishWithResult() {
        // The filters are always saved on exit. RESULT_OK is set only if a merge occurred;
        // otherwise no result is set here.
        PricenaApplication.saveCurrentFilters(filters);
        if(filtersChanged) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    void reloadFilters() {
        // Clears the selection first, so the request below asks for options with nothing selected.
        filters.clearFilters();
        updateClearButton();

        showLoader();

        // buildCurrentFilters can hold null values. Each remove(null) on the values view deletes
        // one such entry and returns true, and the loop repeats until none remain. For example,
        // {a=1, b=null, c=null} takes two removals, then the third call returns false.
        HashMap<String, String> filtersMap = filters.buildCurrentFilters();

        // drop filters without a value
        while(filtersMap.values().remove(null));

        // startApiCall receives only the callback, so the request is handed over through the
        // apiCall field set just before it.
        apiCall = getApi().getFilters(filtersMap);
        startApiCall(filtersCallback);
    }

    @Override
    public void onMainFilterSelected(int position) {
        // Positions follow populateList's order. 0 is keyword, 1 category, 2 brand, 3 price range,
        // 4 store, and 5 to 14 open FilterPropertyActivity with propertyIndex 1 to 10. Every
        // branch uses request code 1, and a position outside 0 to 14 does nothing.
        if(position == 0) {
            KeywordRefineActivity_.intent(this).startForResult(1);
        }

        if(position == 1) {
            FilterCategoriesActivity_.intent(this).startForResult(1);
        }

        if(position == 2) {
            FilterBrandActivity_.intent(this).startForResult(1);
        }

        if(position == 3) {
            PriceRangeActivity_.intent(this).startForResult(1);
        }

        if(position == 4) {
            FilterStoreActivity_.intent(this).startForResult(1);
        }

        if(position == 5) {
            FilterPropertyActivity_.intent(this).propertyIndex(1).startForResult(1);
        }

        if(position == 6) {
            FilterPropertyActivity_.intent(this).propertyIndex(2).startForResult(1);
        }

        if(position == 7) {
            FilterPropertyActivity_.intent(this).propertyIndex(3).startForResult(1);
        }

        if(position == 8) {
            FilterPropertyActivity_.intent(this).propertyIndex(4).startForResult(1);
        }

        if(position == 9) {
            FilterPropertyActivity_.intent(this).propertyIndex(5).startForResult(1);
        }

        if(position == 10) {
            FilterPropertyActivity_.intent(this).propertyIndex(6).startForResult(1);
        }

        if(position == 11) {
            FilterPropertyActivity_.intent(this).propertyIndex(7).startForResult(1);
        }

        if(position == 12) {
            FilterPropertyActivity_.intent(this).propertyIndex(8).startForResult(1);
        }

        if(position == 13) {
            FilterPropertyActivity_.intent(this).propertyIndex(9).startForResult(1);
        }

        if(position == 14) {
            FilterPropertyActivity_.intent(this).propertyIndex(10).startForResult(1);
        }
    }

    @Override
    public void onFiltersChanged() {
        // Rereads the app-wide filters, which the sender of this callback has already updated, and
        // then runs the same reload as reloadFilters without clearing.
        filters = PricenaApplication.getCurrentFilters();

        showLoader();
        updateClearButton();

        HashMap<String, String> filtersMap = filters.buildCurrentFilters();

        while(filtersMap.values().remove(null));

        apiCall = getApi().getFilters(filtersMap);
        startApiCall(filtersCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a reload. A cancelled picker leaves the list and filtersChanged
        // untouched.
        if (resultCode == RESULT_OK) {
            filters = PricenaApplication.getCurrentFilters();

            showLoader();
            updateClearButton();

            HashMap<String, String> filtersMap = filters.buildCurrentFilters();

            while(filtersMap.values().remove(null));

            apiCall = getApi().getFilters(filtersMap);
            startApiCall(filtersCallback);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rereads the app-wide filters each time the screen becomes visible, so changes saved by
        // child screens show up.
        filters = PricenaApplication.getCurrentFilters();

        toolbar.setTitle(getString(R.string.filters));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar arrow goes straight to finishWithResult, the same path as the back button.
        toolbar.setNavigationOnClickListener(view -> finishWithResult());

        populateList();
    }

}
