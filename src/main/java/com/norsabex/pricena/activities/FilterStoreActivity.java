package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.StoresMultipleChoiceAdapter;
import com.norsabex.pricena.views.FontTextView;

@SuppressLint("Registered")
public class FilterStoreActivity extends BaseActivity {

    Toolbar toolbar;

    RecyclerView recyclerView;

    FontTextView storeLabel;

    FontTextView storeValue;

    private StoresMultipleChoiceAdapter storeAdapter;

    /**
     * Returns RESULT_OK only when the adapter reports that committing its selection changed
     * something; otherwise RESULT_CANCELED, so the caller can skip a reload.
     */
    void finishWithResult() {
        Intent returnIntent = new Intent();
        int resultCode = storeAdapter.saveSelectedStores() ? RESULT_OK : RESULT_CANCELED;
        setResult(resultCode, returnIntent);
        finish();
    }

    /**
     * Clearing before committing means a reset reports RESULT_OK only if a selection existed to
     * clear.
     */
    void resetAndFinish() {
        storeAdapter.deselectAll();
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.filters));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // onStart runs on every return to the screen; reusing the adapter keeps the user's pending
        // selection instead of rebuilding it.
        if (storeAdapter == null) {
            storeAdapter = new StoresMultipleChoiceAdapter();
            recyclerView.setAdapter(storeAdapter);
        }

        // The store value row is shown only while the shared filters hold a store selection.
        storeValue.setVisibility(PricenaApplication.getCurrentFilters().isStoreSelected() ? View.VISIBLE : View.GONE);
        storeLabel.setText(getString(R.string.store));
    }

}
