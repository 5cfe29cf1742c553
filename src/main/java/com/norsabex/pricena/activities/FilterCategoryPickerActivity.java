package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FilterCategoryAdapter3;
import com.norsabex.pricena.api.entities.FilterCategory;
import com.norsabex.pricena.listeners.CategoryClickListener;

@SuppressLint("Registered")
public class FilterCategoryPickerActivity extends BaseActivity implements CategoryClickListener {

    Toolbar toolbar;

    RecyclerView recyclerView;

    int categoryId;

    private FilterCategoryAdapter3 adapter;

    /**
     * Only a named selection that differs from the current category is applied and reported as
     * RESULT_OK; choosing the same id or nothing reports RESULT_CANCELED.
     */
    void finishWithSelection() {
        if(adapter.getSelectedName() != null) {
            FilterCategory oldCategory = PricenaApplication.getPhilters().getSelectedCategory();

            if(oldCategory != null && oldCategory.id == adapter.getSelectedId()) {
                setResult(RESULT_CANCELED, new Intent());
            }

            else {
                PricenaApplication.getPhilters().selectCategoryById(adapter.getSelectedId());
                setResult(RESULT_OK, new Intent());
            }
        }
        else {
            setResult(RESULT_CANCELED, new Intent());
        }

        // Called before finish so the exit slides to the right, mirroring the left slide used when
        // opening subcategories.
        overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void openSubCategories(int categoryId) {
        FilterSubCategoriesActivity_.builder(this).categoryId(categoryId).b(1);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
            getSupportActionBar().d(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created once so the selection survives repeated onStart calls.
        if(adapter == null) {
            adapter = new FilterCategoryAdapter3(categoryId, this);
            recyclerView.setAdapter(adapter);
        }
    }

}
