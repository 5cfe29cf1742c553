package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.PropertyValuesMultipleChoiceAdapter;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Multiple choice over the values of one property of the current filters (Property1..Property10,
 * chosen by the property number extra). The choice is saved to the current filters on leaving.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_filter_categories)
public class FilterPropertyActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.list)
    RecyclerView propertyList;

    @ViewById(R.id.titleText)
    FontTextView propertyNameText;

    @ViewById(R.id.clearFilter)
    FontTextView clearButton;

    @Extra("propertyNumber")
    int propertyId;

    private PropertyValuesMultipleChoiceAdapter propertyAdapter;

    /**
     * Returns RESULT_OK only when saving the selection changed the property's selected values;
     * otherwise RESULT_CANCELED, so the caller can skip a reload.
     */
    @Click(R.id.apply)
    void finishWithResult() {
        int resultCode = propertyAdapter.saveSelectedPropertyValues() ? RESULT_OK : RESULT_CANCELED;
        setResult(resultCode, new Intent());
        finish();
    }

    @Click(R.id.clearFilter)
    void clearSelection() {
        propertyAdapter.deselectAll();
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
        propertyList.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Reused on every return to the screen, so the pending selection is kept.
        if (propertyAdapter == null) {
            propertyAdapter = new PropertyValuesMultipleChoiceAdapter(propertyId);
            propertyList.setAdapter(propertyAdapter);
        }

        // The clear button is shown only while this property has selected values.
        clearButton.setVisibility(PricenaApplication.getCurrentFilters().isPropertySelected(propertyId) ? View.VISIBLE : View.GONE);
        propertyNameText.setText(PricenaApplication.getCurrentFilters().getPropertyNameByNumber(propertyId));
    }
}
