package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FilterCategoriesAdapter;
import com.norsabex.pricena.callbacks.FilterCategorySelectedCallback;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the top-level categories of the current filters. A category with children opens the
 * sub-category picker; a category without children is selected at once and reported as RESULT_OK.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_filter_categories)
public class FilterCategoriesActivity extends BaseActivity implements FilterCategorySelectedCallback {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.list)
    RecyclerView categoryList;

    @Click(R.id.apply)
    void finishOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onFilterCategorySelected(int categoryId) {
        FilterSubCategoriesActivity_.intent(this).categoryId(categoryId).startForResult(1);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void applyParentCategory(int categoryId) {
        PricenaApplication.getCurrentFilters().selectCategoryById(categoryId);
        finishOk();
    }

    /**
     * The sub-category picker's result is passed on unchanged, as the picker does for its own
     * levels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, new Intent());
        finish();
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

        // Set once, so a return from the sub-category picker keeps the list as it was.
        if (categoryList.getAdapter() == null) {
            categoryList.setLayoutManager(new LinearLayoutManager(this));
            categoryList.setAdapter(new FilterCategoriesAdapter());
        }
    }
}
