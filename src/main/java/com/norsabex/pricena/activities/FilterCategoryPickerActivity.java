/*
 * Lets the user pick a child category under the parent category given by categoryId, and stores
 * the choice in the app-wide current filters. Tapping a row opens a sub-category screen for a
 * result, and whatever that screen returns is passed straight up before this one closes. Leaving
 * with back or the toolbar arrow applies the adapter's selection only when it differs from the
 * category already selected. In that case the result is RESULT_OK; otherwise it is
 * RESULT_CANCELED. The adapter is built once in onStart and kept when onStart runs again.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FilterCategoriesChildAdapter;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.callbacks.FilterCategoryChildSelectedCallback;

@SuppressLint("Registered")
public class FilterCategoryPickerActivity extends BaseActivity implements FilterCategoryChildSelectedCallback {

    Toolbar toolbar;

    RecyclerView recyclerView;

    int categoryId;

    private FilterCategoriesChildAdapter adapter;

    /**
     * A null selected name means nothing was picked, which gives CANCELED. Picking the id that is
     * already selected also gives CANCELED, so the caller sees no change and does not reload. Only
     * a different id is written into the current filters and reported as OK.
     */
    void finishWithSelection() {
        if(adapter.getSelectedCatName() != null) {
            FilterCategory oldCategory = PricenaApplication.getCurrentFilters().getSelectedCategory();

            if(oldCategory != null && oldCategory.id == adapter.getSelectedCatId()) {
                setResult(RESULT_CANCELED, new Intent());
            }

            else {
                PricenaApplication.getCurrentFilters().selectCategoryById(adapter.getSelectedCatId());
                setResult(RESULT_OK, new Intent());
            }
        }
        else {
            setResult(RESULT_CANCELED, new Intent());
        }

        overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onFilterCategoryChildSelected(int categoryId) {
        // Uses request code 1. onActivityResult below does not check the request code, so any
        // result closes this screen.
        FilterSubCategoriesActivity_.intent(this).categoryId(categoryId).startForResult(1);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's result code unchanged, with a fresh empty Intent. An OK from the
        // sub-category screen therefore reaches the filters screen. This screen finishes whether
        // the child succeeded or not.
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Keeps the same adapter instance, and so its selection, when onStart runs again after
        // returning from another activity.
        if(adapter == null) {
            adapter = new FilterCategoriesChildAdapter(categoryId, this);
            recyclerView.setAdapter(adapter);
        }
    }

}
