/*
 * Lets the user choose one value per product property, plus a city and a retailer when offline
 * store data exists, and returns that choice to the calling screen. parseProduct deserializes the
 * product and builds properties, which holds one list of choices per row, with cities and
 * retailers as the last two lists. showOptions rebuilds the row list from the selected variation
 * and the current city and retailer. Tapping a row opens its value list through
 * onOptionGroupClick, and picking a value goes through onOptionSelected back to showOptions.
 * applyFilters compares the current values with selectedOptions and either finishes with an intent
 * built for that combination or cancels.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.adapters.OfflineOptionsAdapter;
import com.norsabex.pricena.adapters.SingleOptionAdapter;
import com.norsabex.pricena.listeners.ApplyListener;
import com.norsabex.pricena.listeners.OptionClickListener;
import com.norsabex.pricena.listeners.OptionListener;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint({"Registered"})
public class FilterOptionsActivity2 extends BaseActivity implements OptionClickListener, OptionListener, ApplyListener {
    // Label handed back by cancelWithResult and used by onStart as the starting selection;
    // applySelection replaces it with the "buttonText" extra of the product's intent.
    String buttonText;
    // Set by onOptionSelected only when the city or retailer really changes; hasPendingChanges
    // reads it when offline details exist.
    boolean cityOrRetailerChanged;
    // Set only by applySelection, after which hasPendingChanges reports a change whatever the
    // values are.
    boolean filtersChanged;
    // Explicit city and retailer picks; while non-empty, showOptions copies them into city and
    // retailer instead of keeping or defaulting those.
    String selectedCity;
    String selectedRetailer;
    // Variation whose name/value pairs fill the property rows, set by selectVariation or defaulted
    // to the first model variation in showOptions.
    ProductModelVariation selectedVariation;

    // City currently shown in its row; showOptions defaults it to the last entry of the product's
    // city list when both it and selectedCity are empty.
    String city;
    ProductResponse product;
    // One list of choices per row, in row order; parseProduct appends the city and retailer lists
    // last, so size() - 2 is the number of property rows.
    ArrayList<ArrayList<String>> properties;
    String retailer;
    RecyclerView recyclerView;
    // Joined property values that hasPendingChanges compares against the adapter's current values
    // to tell whether anything changed.
    String selectedOptions;
    // 0 before any list is shown, 1 while the row list is shown and 2 while one row's values are
    // shown; onBackPressed branches on it.
    private int screenState = 0;
    Toolbar toolbar;
    private OfflineOptionsAdapter optionsAdapter;

    // Result code 0 is Activity.RESULT_CANCELED; the caller still receives buttonText.
    private void cancelWithResult() {
        Intent intent = new Intent();
        intent.putExtra("buttonText", this.buttonText);
        setResult(0, intent);
        finish();
    }

    // Decides whether finishing returns a new selection. filtersChanged forces true. With no
    // offline details only a change in the joined property values counts. With offline details a
    // city or retailer change counts, and property values count too only when the product has
    // variations.
    private boolean hasPendingChanges() {
        if (this.filtersChanged) {
            return true;
        }
        if (this.product.productDetailsOffline.size() == 0) {
            return !joinOptions(this.optionsAdapter.getOptionValues()).equals(this.selectedOptions);
        }
        if (this.product.productDetailsOffline.size() <= 0) {
            return false;
        }
        if (this.product.productsVariations.size() != 0 || this.product.productsModelVariations.size() != 0) {
            return !joinOptions(this.optionsAdapter.getOptionValues()).equals(this.selectedOptions) || this.cityOrRetailerChanged;
        }
        return this.cityOrRetailerChanged;
    }

    // Joins the values with ", ", leaving out the trailing city and retailer when offline details exist
    private String joinOptions(ArrayList<String> options) {
        StringBuilder sb = null;
        // With offline details the bound stops two short of the end, so [Black, 128GB, CityA,
        // StoreA] joins to "Black, 128GB", while with none all four values are joined.
        for (int i = 0; i < options.size() - (this.product.productDetailsOffline.size() > 0 ? 2 : 0); i++) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append((String) options.get(i));
            } else {
                sb.append(", ");
                sb.append((String) options.get(i));
            }
        }
        // An empty loop leaves sb null, so at most two values with offline details, or an empty
        // list, give an empty string.
        return sb == null ? "" : sb.toString();
    }

    // Relies on getAvailableOptionsStrings and productsModelVariations sharing one order, so index
    // i of one matches index i of the other. The last match wins, and selectedVariation keeps its
    // old value when nothing matches.
    private void selectVariation(String option) {
        ArrayList availableOptionsStrings = this.product.getAvailableOptionsStrings();
        for (int i = 0; i < availableOptionsStrings.size(); i++) {
            if (((String) availableOptionsStrings.get(i)).equals(option)) {
                this.selectedVariation = (ProductModelVariation) this.product.productsModelVariations.get(i);
            }
        }
    }

    // Rebuilds the row list and replaces optionsAdapter, which every later read of the current
    // values goes through, then moves to state 1. When selection is not an available combination,
    // the values are replaced by the first available combination that contains it.
    private void showOptions(String selection) {
        boolean found;
        if (this.product == null) {
            return;
        }
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList<String> availableOptions = new ArrayList<>();
        // Property rows are built only for products that have model variations and no plain
        // variations.
        if ((this.product.productsModelVariations.size() != 0 || this.product.productsVariations.size() != 0)
                && this.product.productsVariations.size() <= 0) {
            selectVariation(selection);
            // The branch condition guarantees at least one model variation, so get(0) is in range.
            if (this.selectedVariation == null) {
                this.selectedVariation = (ProductModelVariation) this.product.productsModelVariations.get(0);
            }
            for (int i = 0; i < this.selectedVariation.model_variations.size(); i++) {
                names.add(this.selectedVariation.model_variations.get(i).name);
                values.add(this.selectedVariation.model_variations.get(i).value);
            }
            // Joins the selected variation's own values with ", " so they can be compared with the
            // available combination strings.
            if (selection != null) {
                StringBuilder sb = null;
                for (int i2 = 0; i2 < values.size(); i2++) {
                    if (sb == null) {
                        sb = new StringBuilder();
                        sb.append((String) values.get(i2));
                    } else {
                        sb.append(", ");
                        sb.append((String) values.get(i2));
                    }
                }
                availableOptions = this.product.getAvailableOptionsStrings();
                found = false;
                for (int i3 = 0; i3 < availableOptions.size(); i3++) {
                    if (availableOptions.get(i3).equals(sb.toString())) {
                        found = true;
                    }
                }
            } else {
                // With a null selection availableOptions stays empty, so the fallback loop below
                // runs no iterations.
                found = false;
            }
            if (!found) {
                // Fall back to the first available combination that contains the selection
                for (int i4 = 0; i4 < availableOptions.size(); i4++) {
                    if (availableOptions.get(i4).contains(selection)) {
                        // Every space is removed before splitting, so "Black, 128 GB" becomes
                        // [Black, 128GB], including spaces inside a value.
                        String[] split = availableOptions.get(i4).replace(" ", "").split(",");
                        values = new ArrayList();
                        Collections.addAll(values, split);
                        break;
                    }
                }
            }
        }
        // City and retailer rows are added for offline details or plain variations, always after
        // the property rows, matching the last two lists in properties.
        if (this.product.productDetailsOffline.size() > 0 || this.product.productsVariations.size() > 0) {
            names.add(getString(R.string.city));
            names.add(getString(R.string.retailer));
            if (TextUtils.isEmpty(this.selectedCity)) {
                if (TextUtils.isEmpty(this.city)) {
                    // The last city in the list is used only when there is neither an explicit
                    // pick nor a current city, so a city kept from an earlier draw survives
                    // redraws.
                    this.city = (String) this.product.getOfflineStoresCities(this).get(this.product.getOfflineStoresCities(this).size() - 1);
                }
            } else {
                this.city = this.selectedCity;
            }
            if (TextUtils.isEmpty(this.selectedRetailer)) {
                if (TextUtils.isEmpty(this.retailer)) {
                    this.retailer = (String) this.product.getOfflineStoresRetailers(this).get(this.product.getOfflineStoresRetailers(this).size() - 1);
                }
            } else {
                this.retailer = this.selectedRetailer;
            }
            values.add(this.city);
            values.add(this.retailer);
        }
        this.optionsAdapter = new OfflineOptionsAdapter(names, values, this.properties, this.product.productDetailsOffline.size() > 0);
        this.recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_ebecf0));
        this.recyclerView.setAdapter(this.optionsAdapter);
        // State 1 makes onBackPressed cancel.
        this.screenState = 1;
    }

    // Deserializes the product JSON kept in settings with Gson. The city and retailer lists are
    // appended even when getProperties returns null, so properties then holds just those two
    // lists.
    void parseProduct() {
        this.product = (ProductResponse) new Gson().fromJson(settings().getProductJson(), ProductResponse.class);
        this.properties = this.product.getProperties(this);
        ArrayList offlineStoresCities = this.product.getOfflineStoresCities(this);
        ArrayList offlineStoresRetailers = this.product.getOfflineStoresRetailers(this);
        if (this.properties != null) {
            this.properties.add(offlineStoresCities);
        } else {
            this.properties = new ArrayList<>();
            this.properties.add(offlineStoresCities);
        }
        this.properties.add(offlineStoresRetailers);
    }

    // Resets each property row to the last value of its list and clears the city and retailer
    // picks, then applies with clearAll true. filtersChanged is set first so that
    // hasPendingChanges lets applyFilters return the reset instead of cancelling.
    void applySelection() {
        settings().setHasPendingChanges(Boolean.valueOf(false).booleanValue());
        this.filtersChanged = true;
        if (this.product.productDetailsOffline.size() == 0) {
            ArrayList lastValues = new ArrayList();
            // size() - 2 skips the city and retailer lists; with no offline details joinOptions
            // keeps every value, so no placeholders are needed.
            for (int i = 0; i < this.properties.size() - 2; i++) {
                ArrayList props = this.properties;
                lastValues.add(((ArrayList) props.get(i)).get(((ArrayList) props.get(i)).size() - 1));
            }
            this.buttonText = this.product.getPidsInProductModelsVariations(joinOptions(lastValues)).getExtras().getString("buttonText");
            showOptions(this.buttonText);
        }
        // When only the city and retailer rows exist, clearing them lets showOptions fall back to
        // the last city and retailer in their lists.
        if (this.product.productDetailsOffline.size() > 0 && this.optionsAdapter.getOptionNames().size() == 2) {
            this.selectedCity = null;
            this.selectedRetailer = null;
            this.city = null;
            this.retailer = null;
            showOptions(null);
        }
        if (this.product.productDetailsOffline.size() > 0 && this.optionsAdapter.getOptionNames().size() != 2) {
            ArrayList lastValues = new ArrayList();
            for (int i2 = 0; i2 < this.properties.size() - 2; i2++) {
                ArrayList props = this.properties;
                lastValues.add(((ArrayList) props.get(i2)).get(((ArrayList) props.get(i2)).size() - 1));
            }
            // Two placeholders stand in for city and retailer, because joinOptions drops the last
            // two values when offline details exist and would otherwise cut off real property
            // values.
            lastValues.add("");
            lastValues.add("");
            this.buttonText = this.product.getPidsInProductModelsVariations(joinOptions(lastValues)).getExtras().getString("buttonText");
            this.selectedCity = null;
            this.selectedRetailer = null;
            this.city = null;
            this.retailer = null;
            showOptions(this.buttonText);
        }
        applyFilters(true);
    }

    // Applies with clearAll false, so applyFilters stores true as the pending-changes flag.
    @Override
    public void onApply() {
        applyFilters(false);
    }

    // Back from a single row's value list (state 2 or 3) returns to the row list; back from the
    // row list (state 1) cancels with buttonText.
    @Override
    public void onBackPressed() {
        if (this.screenState == 0) {
            if (this.product.productsVariations.size() <= 0) {
                showOptions(null);
            } else {
                cancelWithResult();
            }
        }
        if (this.screenState == 1) {
            cancelWithResult();
        }
        int state = this.screenState;
        if (state == 2 || state == 3) {
            showOptions(null);
        }
    }

    // The toolbar's up arrow goes through onBackPressed so it follows the same screen states. The
    // layout manager is set before showOptions attaches an adapter.
    @Override
    protected void onStart() {
        super.onStart();
        this.toolbar.setTitle((CharSequence) getString(R.string.filters));
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.toolbar.setNavigationOnClickListener(view -> onBackPressed());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        showOptions(this.buttonText);
    }

    // Opens the value list for one row. With no offline details, or with property rows besides
    // city and retailer, only values that form an available combination with the other current
    // values are offered, in reverse order; otherwise the row's full list is shown.
    @Override
    public void onOptionGroupClick(String name, String currentValue, int position) {
        if ((this.properties.size() != 2 && this.product.productDetailsOffline.size() > 0) || this.product.productDetailsOffline.size() == 0) {
            ArrayList options = (ArrayList) this.properties.get(position);
            ArrayList availableOptionsStrings = this.product.getAvailableOptionsStrings();
            ArrayList matching = new ArrayList();
            // Only offer values that form an available combination with the other selections
            for (int i2 = 0; i2 < options.size(); i2++) {
                // Only the value at the clicked position is swapped before joining.
                ArrayList<String> candidate = new ArrayList<String>(this.optionsAdapter.getOptionValues());
                candidate.set(position, (String) options.get(i2));
                // For current values [Black, 64GB] and a click on position 1 with choices [64GB,
                // 128GB], 128GB is offered only if "Black, 128GB" is an available combination.
                if (availableOptionsStrings.contains(joinOptions(candidate))) {
                    matching.add(options.get(i2));
                }
            }
            Collections.reverse(matching);
            SingleOptionAdapter singleOptionAdapter = new SingleOptionAdapter(matching, name, currentValue);
            this.recyclerView.setAdapter(singleOptionAdapter);
        } else {
            SingleOptionAdapter singleOptionAdapter2 = new SingleOptionAdapter((ArrayList) this.properties.get(position), name, currentValue);
            this.recyclerView.setAdapter(singleOptionAdapter2);
        }
        this.recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.white_ffffff));
        this.screenState = 2;
    }

    @Override
    public void onOptionSelected(String name, String value) {
        // The name check runs first, so city is read only when a city row exists, and showOptions
        // has set city before drawing that row.
        if (name.equalsIgnoreCase(getString(R.string.city)) && !this.city.equals(value)) {
            this.city = value;
            this.selectedCity = value;
            this.cityOrRetailerChanged = true;
        }
        if (name.equalsIgnoreCase(getString(R.string.retailer)) && !this.retailer.equals(value)) {
            this.selectedRetailer = value;
            this.retailer = value;
            this.cityOrRetailerChanged = true;
        }
        // With more than the two city and retailer lists, the variation's values are rejoined with
        // the picked value in place of the row of the same name, and showOptions reselects the
        // variation from that string; Color=Black, Storage=64GB and a pick of 128GB for Storage
        // give "Black, 128GB".
        if (this.properties.size() != 2) {
            StringBuilder sb = null;
            for (int i = 0; i < this.selectedVariation.model_variations.size(); i++) {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(!this.selectedVariation.model_variations.get(i).name.equals(name) ? this.selectedVariation.model_variations.get(i).value : value);
                } else {
                    sb.append(", ");
                    sb.append(!this.selectedVariation.model_variations.get(i).name.equals(name) ? this.selectedVariation.model_variations.get(i).value : value);
                }
            }
            showOptions(sb.toString());
            return;
        }
        showOptions(null);
    }

    // Finishes with RESULT_OK (-1) when hasPendingChanges reports a change, and otherwise cancels
    // with buttonText. clearAll goes back in the intent and its inverse is stored as the
    // pending-changes flag. The offline branches send the "all cities" and "all retailers" labels
    // as empty strings.
    private void applyFilters(boolean clearAll) {
        if (hasPendingChanges()) {
            settings().setHasPendingChanges(Boolean.valueOf(!clearAll).booleanValue());
            // No offline details: the product's intent for the joined property values is the
            // result.
            if (this.product.productDetailsOffline.size() == 0) {
                Intent pidsInProductModelsVariations = this.product.getPidsInProductModelsVariations(joinOptions(this.optionsAdapter.getOptionValues()));
                pidsInProductModelsVariations.putExtra("clearAll", clearAll);
                setResult(-1, pidsInProductModelsVariations);
                finish();
            }
            // Only the city and retailer rows exist: a plain intent carries just those two.
            if (this.product.productDetailsOffline.size() > 0 && this.optionsAdapter.getOptionNames().size() == 2) {
                Intent intent = new Intent();
                if (TextUtils.equals(this.city, getString(R.string.all_cities))) {
                    this.city = "";
                }
                if (TextUtils.equals(this.retailer, getString(R.string.all_retailers))) {
                    this.retailer = "";
                }
                intent.putExtra("city", this.city);
                intent.putExtra("retailer", this.retailer);
                intent.putExtra("clearAll", clearAll);
                setResult(-1, intent);
                finish();
            }
            // Property rows plus city and retailer: the product's intent for the joined property
            // values also carries city and retailer.
            if (this.product.productDetailsOffline.size() > 0 && this.optionsAdapter.getOptionNames().size() != 2) {
                Intent pidsInProductModelsVariations2 = this.product.getPidsInProductModelsVariations(joinOptions(this.optionsAdapter.getOptionValues()));
                if (TextUtils.equals(this.city, getString(R.string.all_cities))) {
                    this.city = "";
                }
                if (TextUtils.equals(this.retailer, getString(R.string.all_retailers))) {
                    this.retailer = "";
                }
                pidsInProductModelsVariations2.putExtra("city", this.city);
                pidsInProductModelsVariations2.putExtra("retailer", this.retailer);
                pidsInProductModelsVariations2.putExtra("clearAll", clearAll);
                setResult(-1, pidsInProductModelsVariations2);
                finish();
            }
            return;
        }
        cancelWithResult();
    }
}
