package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.MainFilterAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.PhiltersResponse;
import com.norsabex.pricena.listeners.FilterClickListener;
import com.norsabex.pricena.listeners.FilterRefreshListener;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class FiltersActivity extends BaseActivity implements FilterClickListener, FilterRefreshListener {

    Toolbar toolbar;

    RecyclerView recyclerView;

    FontTextView clearButton;

    PhiltersResponse filters;
    boolean filtersChanged;

    boolean keywordsEnabled;

    /**
     * Handles a refreshed filter set: the server's options replace the local ones while the user's
     * browsing context and query fields are copied over from the current filters.
     */
    private final Callback<String> filtersCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideProgress();

            if(response.isSuccessful()) {
                PhiltersResponse originalFilters = ApiResponseParser.parsePhilters(response.body());

                if(filters != null && originalFilters != null) {
                    originalFilters.browsingCategory = filters.browsingCategory;
                    originalFilters.browsingBrand = filters.browsingBrand;
                    originalFilters.browsingOffers = filters.browsingOffers;
                    originalFilters.browsingStore = filters.browsingStore;
                    originalFilters.refineKeywords = filters.refineKeywords;

                    // Keyword refinement is switched off when the current filters carry no refine
                    // keywords, which restores the full filter list.
                    if(filters.refineKeywords == null) {
                        keywordsEnabled = false;
                    }

                    originalFilters.instock = filters.instock;
                    originalFilters.Keyword = filters.Keyword;
                    originalFilters.Model = filters.Model;
                    originalFilters.offer = filters.offer;
                    originalFilters.specialQueryID = filters.specialQueryID;
                    originalFilters.offerStoreName = filters.offerStoreName;

                    // The current filters are updated from the merged response, then unselectable
                    // options are marked on the response object.
                    filters.initWithPhiltersResponse(originalFilters);
                    originalFilters.initUnselectableFilters();

                    // Recorded so that leaving the screen reports RESULT_OK to the caller.
                    filtersChanged = true;
                }

                // Saved even when parsing failed or no merge happened.
                PricenaApplication.savePhilters(filters);
                populateList();
            }

            else {
                handleError(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };

    private void populateList() {
        ArrayList<String> filtersArray = new ArrayList<>();

        if(filters == null) {
            filters = PricenaApplication.getPhilters();
        }

        filtersArray.add(getString(R.string.keyword_refine));

        // When keyword refinement is active, only the keyword row is listed; otherwise the fixed
        // rows follow it in this order, which openFilterByPosition depends on.
        if (!keywordsEnabled || TextUtils.isEmpty(filters.refineKeywords)) {
            filtersArray.add(getString(R.string.category));
            filtersArray.add(getString(R.string.brand));
            filtersArray.add(getString(R.string.price_range));
            filtersArray.add(getString(R.string.store));

            // Add 'other' properties
            if (filters.Property1 != null) {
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

        recyclerView.setAdapter(new MainFilterAdapter(filtersArray));

        updateClearButton();
    }

    private void updateClearButton() {
        clearButton.setVisibility(filters.filtersSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters are always saved, but RESULT_OK is set only after a server refresh merged new
     * options.
     */
    void finishWithResult() {
        PricenaApplication.savePhilters(filters);
        if(filtersChanged) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Clears every selection and then asks the server for the options that fit the cleared state.
     */
    void reloadFilters() {
        filters.clearFilters();
        updateClearButton();

        showProgress();

        HashMap<String, String> filtersMap = filters.buildCurrentFilters();

        // drop filters without a value
        while(filtersMap.values().remove(null));

        call = getApi().getPhilters(filtersMap);
        enqueue(filtersCallback);
    }

    /**
     * Positions match the order built in populateList: 0 keyword, 1 category, 2 brand, 3 price
     * range, 4 store, then properties.
     */
    @Override
    public void openFilterByPosition(int position) {
        if(position == 0) {
            KeywordRefineActivity_.builder(this).b(1);
        }

        if(position == 1) {
            FilterCategoriesActivity_.createBuilder(this).b(1);
        }

        if(position == 2) {
            FilterBrandActivity_.createBuilder(this).b(1);
        }

        if(position == 3) {
            PriceRangeActivity_.createIntentBuilder(this).b(1);
        }

        if(position == 4) {
            FilterStoreActivity_.createBuilder(this).b(1);
        }

        if(position == 5) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(1).b(1);
        }

        if(position == 6) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(2).b(1);
        }

        if(position == 7) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(3).b(1);
        }

        if(position == 8) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(4).b(1);
        }

        if(position == 9) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(5).b(1);
        }

        if(position == 10) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(6).b(1);
        }

        if(position == 11) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(7).b(1);
        }

        if(position == 12) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(8).b(1);
        }

        if(position == 13) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(9).b(1);
        }

        if(position == 14) {
            FilterPropertyActivity_.createBuilder(this).propertyIndex(10).b(1);
        }
    }

    @Override
    public void onFiltersChanged() {
        filters = PricenaApplication.getPhilters();

        showProgress();
        updateClearButton();

        HashMap<String, String> filtersMap = filters.buildCurrentFilters();

        while(filtersMap.values().remove(null));

        call = getApi().getPhilters(filtersMap);
        enqueue(filtersCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a child screen that changed filters triggers a reload from the saved filters.
        if (resultCode == RESULT_OK) {
            filters = PricenaApplication.getPhilters();

            showProgress();
            updateClearButton();

            HashMap<String, String> filtersMap = filters.buildCurrentFilters();

            while(filtersMap.values().remove(null));

            call = getApi().getPhilters(filtersMap);
            enqueue(filtersCallback);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start so changes saved by other screens are shown.
        filters = PricenaApplication.getPhilters();

        toolbar.setTitle(getString(R.string.filters));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().d(true);
        }

        toolbar.setNavigationOnClickListener(view -> finishWithResult());

        populateList();
    }

}
