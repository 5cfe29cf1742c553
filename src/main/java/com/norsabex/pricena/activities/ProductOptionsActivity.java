/*
 * Lets the user pick a product variant and returns the choice to the caller through setResult. The
 * choice comes either from a flat list of variations or from model variations, where one value is
 * chosen per property. The product is parsed from JSON stored in preferences. A model variation is
 * identified by its values joined with ", ", which is the same format used for buttonText,
 * originalSelection and the current selection. showOptions sets selectedModel through
 * findModelVariation, and onOptionValueSelected later reads it. The state field records which list
 * is shown so that onBackPressed either returns to the options list or finishes.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.ProductAllModelsAdapter;
import com.norsabex.pricena.adapters.ProductAllOptionsAdapter;
import com.norsabex.pricena.adapters.ProductCurrentOptionsAdapter;
import com.norsabex.pricena.adapters.ProductSingleOptionAdapter;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.callbacks.AllOptionsItemSelectedCallback;
import com.norsabex.pricena.callbacks.AllOptionsSelectedCallback;
import com.norsabex.pricena.callbacks.ApplyOfflineFiltersCallback;
import com.norsabex.pricena.callbacks.CurrentOptionSelectedCallback;
import com.norsabex.pricena.callbacks.OptionValueSelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows product combinations to select for options
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_product_options)
public class ProductOptionsActivity extends BaseActivity

        implements AllOptionsSelectedCallback, CurrentOptionSelectedCallback,
        OptionValueSelectedCallback, AllOptionsItemSelectedCallback, ApplyOfflineFiltersCallback {

    //===============================================
    //					Views
    //===============================================
    @ViewById
    Toolbar toolbar;

    /**
     * Built in showOptions. Its getValues holds the chosen value for each property, which
     * selectedValuesText and onCurrentOptionSelected read.
     */
    private ProductCurrentOptionsAdapter adapter;

    @ViewById(R.id.list)
    RecyclerView recyclerView;

    @ViewById
    FontTextView titleText;

    //===============================================
    //			Others
    //===============================================
    @Extra("currentOptions")
    String buttonText;

    /**
     * The selection the screen opened with; onApplyOfflineFilters compares it with the current
     * selection to tell whether anything changed.
     */
    @Extra("initialOptions")
    String originalSelection;

    // Which list is shown; decides what going back does
    private int state = 0;

    ProductResponse response;

    /**
     * Set by findModelVariation. If nothing matches, it keeps its previous value.
     */
    ProductModelVariation selectedModel;

    /**
     * One list of possible values per property, indexed by the position passed to
     * onCurrentOptionSelected.
     */
    ArrayList<ArrayList<String>> propertyValues;

    //===============================================
    //					Methods
    //===============================================

    private void finishWithButtonText() {
        // Finishes with RESULT_CANCELED but still returns the incoming label, so the caller can
        // keep showing it. The slide animation is mirrored for right-to-left layouts.
        Intent intent = new Intent();
        intent.putExtra("buttonText", buttonText);
        setResult(RESULT_CANCELED, intent);
        finish();
        if (SystemHelpers.isRTL())
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        else
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Joins the adapter's current values with ", ". For example, [Black, 128GB] gives "Black,
     * 128GB", the same format variationValues produces.
     */
    private String selectedValuesText() {
        ArrayList<String> selectedValues = adapter.getValues();
        StringBuilder selectedValuesText = null;
        for (int j = 0; j < selectedValues.size(); j++) {
            if (selectedValuesText == null) {
                selectedValuesText = new StringBuilder();
                selectedValuesText.append(selectedValues.get(j));
            } else {
                selectedValuesText.append(", ");
                selectedValuesText.append(selectedValues.get(j));
            }
        }
        return selectedValuesText.toString();
    }

    /**
     * Keeps only the model variations whose IncludeInAllOptionsMenu is "1". The size of this list
     * decides whether a "see all options" row is offered.
     */
    private ArrayList<ProductModelVariation> allModelVariations() {
        ArrayList<ProductModelVariation> modelVariations = new ArrayList<>();

        for (int i = 0; i < response.productsModelVariations.size(); i++) {
            if (response.productsModelVariations.get(i).IncludeInAllOptionsMenu.equals("1")) {
                modelVariations.add(response.productsModelVariations.get(i));
            }
        }
        return modelVariations;
    }

    /**
     * Produces one joined string per model variation that has at least one value. For example,
     * values Black and 128GB give "Black, 128GB".
     */
    private ArrayList<String> variationValues() {

        StringBuilder allModelVariations;
        ArrayList<String> variations = new ArrayList<>();

        for (int i = 0; i < response.productsModelVariations.size(); i++) {
            allModelVariations = null;
            for (int j = 0; j < response.productsModelVariations.get(i).model_variations.size(); j++) {

                if (allModelVariations == null) {
                    allModelVariations = new StringBuilder();
                    allModelVariations.append(response.productsModelVariations.get(i).model_variations.get(j).value);
                } else {
                    allModelVariations.append(", ");
                    allModelVariations.append(response.productsModelVariations.get(i).model_variations.get(j).value);
                }

            }
            if (allModelVariations != null)
                variations.add(allModelVariations.toString());
        }
        return variations;
    }

    private void showAllOptions() {
        titleText.setText(getString(R.string.all_options));
        recyclerView.setAdapter(new ProductAllModelsAdapter(allModelVariations(),
                PricenaApplication.getCurrency()));
        // Resets state to 0; onAllOptionsSelected sets it to 3 right after, so back from that path returns to
        // the options list.
        state = 0;
    }

    /**
     * Shows the flat variations list. state is left unchanged, so back behaves as in state 0.
     */
    private void showVariations() {
        recyclerView.setAdapter(new ProductAllOptionsAdapter(response.productsVariations));
    }

    //===============================================
    //					OnClick
    //===============================================
    @AfterViews
    void loadData() {

        // The product is read from the JSON stored in the preferences, not passed in the intent.
        ProductResponse response = new Gson().fromJson(getPreferences().
                productResponse().get(), ProductResponse.class);
        this.response = response;

        // Computed once here and reused whenever a property row is tapped.
        propertyValues = response.getProperties(this);

        toolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar up goes through onBackPressed so it follows the same state logic as the back
        // key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // If both lists are non-empty, showOptions runs second and its adapter replaces the
        // variations list.
        if (response.productsVariations.size() > 0)
            showVariations();

        // The incoming label preselects the matching model variation.
        if (response.productsModelVariations.size() > 0)
            showOptions(buttonText);

    }

    @Override
    public void onAllOptionsSelected() {
        showAllOptions();
        // Set after showAllOptions, which resets state to 0, so back from this list returns to the
        // options list.
        state = 3;
    }

    /**
     * Rebuilds each model variation's joined string and stops at the first one equal to the
     * argument. If no variation matches, nothing is returned and the activity stays open.
     */
    private void selectModelVariation(String variation) {

        //search in product model variations
        for (int i = 0; i < response.productsModelVariations.size(); i++) {

            StringBuilder variations = null;
            for (int j = 0; j < response.productsModelVariations.get(i).model_variations.size(); j++) {

                if (variations == null) {
                    variations = new StringBuilder();
                    variations.append(response.productsModelVariations.get(i).model_variations.get(j).value);
                } else {
                    variations.append(", ");
                    variations.append(response.productsModelVariations.get(i).model_variations.get(j).value);
                }

            }
            if (variations.toString().equals(variation)) {
                ArrayList<String> productids = response.productsModelVariations.get(i).productids;

                Intent intent = new Intent();

                // A single product id is returned as is. Several ids are joined with commas, so
                // ["12","34"] gives "12,34".
                if (productids.size() == 1) {
                    intent.putExtra("pid", productids.get(0));
                } else {

                    StringBuilder pids = new StringBuilder();
                    for (int s = 0; s < productids.size(); s++) {
                        if (s != productids.size() - 1) {
                            pids.append(productids.get(s));
                            pids.append(',');
                        } else {
                            pids.append(productids.get(s));
                        }
                    }
                    intent.putExtra("pid", pids.toString());
                }

                intent.putExtra("buttonText", variation);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    /**
     * Matches on variationstring and returns the product id, slug, label and the index of the
     * match in productsVariations.
     */
    private void selectVariation(String selectedVariation) {

        for (int i = 0; i < response.productsVariations.size(); i++) {
            if (response.productsVariations.get(i).variationstring.equals(selectedVariation)) {

                Intent intent = new Intent();
                intent.putExtra("pid", response.productsVariations.get(i).ProductID);
                intent.putExtra("slug", response.productsVariations.get(i).ProductSlug);
                intent.putExtra("buttonText", selectedVariation);
                intent.putExtra("productsVariationsIndex", i);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }

    @Override
    public void onAllOptionsItemSelected(String variation) {

        // With no flat variations, the all-options list was built from model variations, so the
        // label is resolved against those instead.
        if (response.productsVariations.size() == 0) {
            selectModelVariation(variation);

        } else {
            selectVariation(variation);
        }
    }

    /**
     * Compares by position between variationValues and productsModelVariations; the last equal
     * entry wins. A null argument matches nothing, so selectedModel keeps the model from the
     * previous call.
     */
    private void findModelVariation(String selectedVariation) {
        ArrayList<String> modelVariations = variationValues();
        for (int i = 0; i < modelVariations.size(); i++) {
            if (modelVariations.get(i).equals(selectedVariation)) {
                selectedModel = response.productsModelVariations.get(i);
            }
        }
    }

    /**
     * State 1, and state 0 when flat variations exist, finish with RESULT_CANCELED and the
     * incoming label. States 2 and 3 go back to the options list, and so does state 0 when there
     * are no flat variations.
     */
    @Override
    public void onBackPressed() {

        if (state == 0) {
            if (response.productsVariations.size() <= 0) {
                showOptions(null);
            } else {
                Intent intent = new Intent();
                intent.putExtra("buttonText", buttonText);
                setResult(RESULT_CANCELED, intent);
                finish();
                if (SystemHelpers.isRTL())
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                else
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }

        if (state == 1) {

            Intent intent = new Intent();
            intent.putExtra("buttonText", buttonText);
            setResult(RESULT_CANCELED, intent);
            finish();
            if (SystemHelpers.isRTL())
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            else
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        if (state == 2 || state == 3)
            showOptions(null);

    }


    /**
     * Lists the values of the tapped property that still form an existing model variation when put
     * in place of the current value. For example, with values [Black, 64GB], position 1, options
     * [64GB, 128GB, 256GB] and models "Black, 64GB" and "Black, 128GB", the result is [128GB,
     * 64GB]. The order is reversed because each match is inserted at the front.
     */
    @Override
    public void onCurrentOptionSelected(String header, String key, int position) {

        try {

            ArrayList<String> options = propertyValues.get(position);

            ArrayList<String> modelVariations = variationValues();

            ArrayList<String> adaptedList = new ArrayList<>();

            for (int j = 0; j < options.size(); j++) {
                // The values are copied so trying a candidate does not change the adapter's own
                // selection.
                ArrayList<String> candidate = new ArrayList<>(adapter.getValues());
                candidate.set(position, options.get(j));
                if (modelVariations.contains(TextUtils.join(", ", candidate))) {
                    adaptedList.add(0, options.get(j));
                }
            }

            titleText.setText(header);

            recyclerView.setAdapter(new ProductSingleOptionAdapter(adaptedList,
                    header, key));

            state = 2;

        } catch (Exception e) {
            showInfoDialog("",
                    getString(R.string.cant_load_product_info), null);
        }
    }

    /**
     * Rebuilds selectedModel's joined values with the value for the tapped header replaced, then
     * reopens the options list with that label. For example, Color=Black and Storage=64GB with
     * Storage set to 128GB gives "Black, 128GB".
     */
    @Override
    public void onOptionValueSelected(String header, String value) {

        StringBuilder selectedValuesText = null;

        for (int j = 0; j < selectedModel.model_variations.size(); j++) {
            if (selectedValuesText == null) {
                selectedValuesText = new StringBuilder();
                if (!selectedModel.model_variations.get(j).name.equals(header))
                    selectedValuesText.append(selectedModel.model_variations.get(j).value);
                else
                    selectedValuesText.append(value);
            } else {
                selectedValuesText.append(", ");
                if (!selectedModel.model_variations.get(j).name.equals(header))
                    selectedValuesText.append(selectedModel.model_variations.get(j).value);
                else
                    selectedValuesText.append(value);
            }
        }

        showOptions(selectedValuesText.toString());

    }

    /**
     * An unchanged selection finishes as cancelled with the label. A changed one is resolved to
     * product ids through selectModelVariation.
     */
    @Override
    public void onApplyOfflineFilters() {

        if (!originalSelection.equals(selectedValuesText())) {
            selectModelVariation(selectedValuesText());
        } else finishWithButtonText();
    }

    /**
     * The parameter shadows the buttonText field. It is the label used to pick the model; null
     * keeps the previously selected model.
     */
    private void showOptions(String buttonText) {

        titleText.setText(getString(R.string.Options));

        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> propertyValues = new ArrayList<>();

        ArrayList<String> selectedOptions = new ArrayList<>();

        try {

            // Everything below reads selectedModel. If no model has been found yet, the resulting
            // exception is caught and the info dialog is shown.
            findModelVariation(buttonText);

            for (int j = 0; j < selectedModel.model_variations.size(); j++) {
                items.add(selectedModel.model_variations.get(j).name);
                values.add(selectedModel.model_variations.get(j).value);
            }

            // The extra row is added only when more than one model variation is offered in the
            // all-options menu.
            if (allModelVariations().size() > 1)
                items.add(getString(R.string.see_all_options));

            boolean isOriginalSelection = false;
            // Checks whether the joined values of selectedModel exactly equal some variation
            // string. With a null label this step is skipped and selectedOptions stays empty.
            if (buttonText != null) {
                StringBuilder selectedValuesText = null;
                for (int j = 0; j < values.size(); j++) {
                    if (selectedValuesText == null) {
                        selectedValuesText = new StringBuilder();
                        selectedValuesText.append(values.get(j));
                    } else {
                        selectedValuesText.append(", ");
                        selectedValuesText.append(values.get(j));
                    }
                }
                selectedOptions = variationValues();

                for (int j = 0; j < selectedOptions.size(); j++) {
                    if (selectedOptions.get(j).equals(selectedValuesText.toString())) {
                        isOriginalSelection = true;
                        break;
                    }
                }
            }

            // Without an exact match, the first variation string that contains the label supplies
            // the values instead.
            if (!isOriginalSelection) {
                for (String selectedOption : selectedOptions) {
                    if (selectedOption.contains(buttonText)) {

                        // Spaces are removed so splitting on commas gives bare values. For
                        // example, "Black, 128GB" becomes [Black, 128GB].
                        selectedOption = selectedOption.replace(" ", "");

                        String[] splitted = selectedOption.split(",");

                        values = new ArrayList<>();

                        Collections.addAll(values, splitted);

                        break;
                    }
                }
            }

            // Passes the per-property value lists built in loadData and the all-options count to
            // the adapter.
            adapter = new ProductCurrentOptionsAdapter(items, values, this.propertyValues, allModelVariations().size());
            recyclerView.setAdapter(adapter);

            // Marks the options list as shown, so back from here finishes the activity.
            state = 1;

        } catch (Exception e) {
            showInfoDialog("", getString(R.string.cant_load_product_info), null);
        }
    }

}
