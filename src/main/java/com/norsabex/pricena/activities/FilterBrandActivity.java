package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.BrandMultipleChoiceAdapter;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Multiple choice over the brands of the current filters, with a search box that narrows the list.
 * The choice is saved to the current filters on leaving.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_filter_categories)
public class FilterBrandActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.list)
    RecyclerView brandList;

    @ViewById(R.id.titleText)
    FontTextView selectedLabel;

    @ViewById(R.id.clearFilter)
    FontTextView clearButton;

    @ViewById
    SearchView searchView;

    private BrandMultipleChoiceAdapter brandAdapter;

    /**
     * Returns RESULT_OK only when saving the selection changed the selected brands; otherwise
     * RESULT_CANCELED, so the caller can skip a reload.
     */
    @Click(R.id.apply)
    void finishWithResult() {
        int resultCode = brandAdapter.saveSelectedBrands() ? RESULT_OK : RESULT_CANCELED;
        setResult(resultCode, new Intent());
        finish();
    }

    @Click(R.id.clearFilter)
    void clearFilters() {
        brandAdapter.deselectAll();
        finishWithResult();
    }

    @Click(R.id.searchView)
    void expandSearch() {
        searchView.setIconified(false);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.filters));
        brandList.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Reused on every return to the screen, so the pending selection is kept.
        if (brandAdapter == null) {
            brandAdapter = new BrandMultipleChoiceAdapter();
            brandList.setAdapter(brandAdapter);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter matches against lowercased brand values.
                brandAdapter.filterBrandsByKeyword(newText.toLowerCase());
                return true;
            }
        });

        // The clear button is shown only while the current filters hold a brand selection.
        clearButton.setVisibility(PricenaApplication.getCurrentFilters().isBrandSelected() ? View.VISIBLE : View.GONE);
        selectedLabel.setText(getString(R.string.brand));
    }
}
