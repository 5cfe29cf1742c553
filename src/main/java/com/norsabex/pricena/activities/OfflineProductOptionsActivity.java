/*
 * Lets the user pick a product variation plus an offline city and retailer, then returns the
 * choice to the caller as an activity result. init loads the cached product response from
 * preferences and builds sortedOptions, while setupCurrentOptionsAdapter fills the list with the
 * current name and value rows. Tapping a row (onCurrentOptionSelected) swaps in the values that
 * still form an available combination, and picking one (onOptionValueSelected) rebuilds the
 * current rows. currentList records which list is showing, so back navigation either returns to
 * the current rows or cancels. applyFilters finishes with RESULT_OK only when filtersChanged
 * reports a difference; otherwise cancel returns RESULT_CANCELED.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.OfflineProductCurrentOptionsAdapter;
import com.norsabex.pricena.adapters.OfflineProductSingleOptionAdapter;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.callbacks.ApplyOfflineFiltersCallback;
import com.norsabex.pricena.callbacks.CurrentOptionSelectedCallback;
import com.norsabex.pricena.callbacks.OptionValueSelectedCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product_options_offline)
@SuppressLint("Registered")
public class OfflineProductOptionsActivity extends BaseActivity implements CurrentOptionSelectedCallback, OptionValueSelectedCallback, ApplyOfflineFiltersCallback{

    /**
     * Joined values, separated by ", ", that choose the starting variation row. resetAll
     * overwrites it, and cancel returns it as the buttonText extra.
     */
    @Extra
    String currentOptions;

    /**
     * Combination the screen opened with; filtersChanged compares the joined current values
     * against it.
     */
    @Extra
    String initialOptions;

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView list;

    /**
     * City passed in by the caller. When it is non-empty it overrides selectedCity each time the
     * rows are rebuilt, and onOptionValueSelected also sets it.
     */
    @Extra
    String city;

    @Extra
    String retailer;

    /**
     * One value list per product property, followed by the city list and then the retailer list
     * appended in init. onCurrentOptionSelected reads the list at the tapped row's position.
     */
    private ArrayList<ArrayList<String>> sortedOptions;

    private static final int ALL_OPTIONS_LIST = 0;
    private static final int CURRENT_OPTIONS_LIST = 1;
    private static final int SINGLE_OPTION_LIST = 2;
    private static final int ALL_MODELS_LIST = 3;

    /**
     * Which list the RecyclerView shows; onStart switches it to CURRENT_OPTIONS_LIST through
     * setupCurrentOptionsAdapter.
     */
    private int currentList = ALL_OPTIONS_LIST;
    private OfflineProductCurrentOptionsAdapter productCurrentOptionsAdapter;

    @InstanceState
    ProductModelVariation currentVariation;

    ProductResponse productResponse;

    @InstanceState
    boolean cityOrRetailerChanged;

    @InstanceState
    String selectedCity;

    @InstanceState
    String selectedRetailer;

    @InstanceState
    boolean resetPressed;

    @AfterViews
    void init() {
        productResponse  = new Gson().fromJson(getPreferences().productResponse().get(), ProductResponse.class);
        sortedOptions = productResponse.getProperties(this);

        ArrayList<String> cities = productResponse.getOfflineStoresCities(this);
        ArrayList<String> retailers = productResponse.getOfflineStoresRetailers(this);

        if (sortedOptions != null) {
            sortedOptions.add(cities);
        } else {
            sortedOptions = new ArrayList<>();
            sortedOptions.add(cities);
        }

        sortedOptions.add(retailers);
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

        list.setLayoutManager(new LinearLayoutManager(this));

        setupCurrentOptionsAdapter(currentOptions);

    }

    /**
     * Builds parallel name and value lists for a new adapter. Product rows come from
     * currentVariation only when model variations exist and productsVariations is empty. City and
     * Retailer rows are appended whenever offline details or productsVariations exist.
     */
    private void setupCurrentOptionsAdapter(String currentOptions){
        ArrayList<String> currentVariants = new ArrayList<>();

        ArrayList<String> currentProperties = new ArrayList<>();

        boolean currentState = false;

        if((productResponse.productsModelVariations.size() != 0
                || productResponse.productsVariations.size() != 0)){
            if(productResponse.productsVariations.size() <= 0){
                // currentVariation is left unchanged when currentOptions matches no row, so a
                // previous selection or restored state is reused; if none exists the first row is
                // used.
                getProductRow(currentOptions);
                if (currentVariation == null) {
                    currentVariation = productResponse.productsModelVariations.get(0);
                }

                for (int i = 0; i < currentVariation.model_variations.size(); i++){
                    currentVariants.add(currentVariation.model_variations.get(i).name);
                    currentProperties.add(currentVariation.model_variations.get(i).value);
                }


                // The chosen row's values are joined and checked against the available strings. If
                // they are not available, the first available string that contains currentOptions
                // supplies the values instead.
                if(currentOptions != null){
                    StringBuilder builder = null;

                    for(int i = 0; i < currentProperties.size(); i++){
                        if(builder == null) {
                            builder = new StringBuilder();
                            builder.append(currentProperties.get(i));
                        }else{
                            builder.append(", ");
                            builder.append(currentProperties.get(i));
                        }
                    }

                    ArrayList<String> availableStrings = productResponse.getAvailableOptionsStrings();

                    for(int i = 0; i < availableStrings.size(); i++){
                        if(availableStrings.get(i).equals(builder.toString())){
                            currentState = true;
                            break;
                        }
                    }

                    if(!currentState){
                        for(int i = 0; i < availableStrings.size(); i++){
                            if(availableStrings.get(i).contains(currentOptions)){
                                // Every space is removed before splitting on commas, so "Black,
                                // 64GB" gives ["Black", "64GB"].
                                String[] currentTempOptions = availableStrings.get(i).replace(" ", "").split(",");
                                currentProperties = new ArrayList<>();
                                Collections.addAll(currentProperties, currentTempOptions);
                                break;
                            }
                        }
                    }
                }
            }
        }

            if(productResponse.productDetailsOffline.size() > 0 || productResponse.productsVariations.size() > 0) {

                currentVariants.add(getString(R.string.city));
                currentVariants.add(getString(R.string.retailer));

                // An explicit city wins. Otherwise an earlier selection is kept, and only when
                // both are empty is the last entry of the city list used.
                if (TextUtils.isEmpty(city)) {

                    if (TextUtils.isEmpty(selectedCity)){
                        selectedCity = productResponse.getOfflineStoresCities(this).get(productResponse.getOfflineStoresCities(this).size() - 1);
                    }
                } else {
                    selectedCity = city;
                }


                if (TextUtils.isEmpty(retailer)) {

                    if (TextUtils.isEmpty(selectedRetailer)) {
                        selectedRetailer = productResponse.getOfflineStoresRetailers(this).get(productResponse.getOfflineStoresRetailers(this).size() - 1);
                    }
                } else {
                    selectedRetailer = retailer;
                }

                // City and retailer are always the final two values, which are the two that
                // concatCurrentProperties drops.
                currentProperties.add(selectedCity);
                currentProperties.add(selectedRetailer);
            }


        productCurrentOptionsAdapter = new OfflineProductCurrentOptionsAdapter(currentVariants, currentProperties, sortedOptions, productResponse.productDetailsOffline.size() > 0);

        list.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_ebecf0));
        list.setAdapter(productCurrentOptionsAdapter);
        // Each rebuild lands back on the current rows, whatever list was showing before.
        currentList = CURRENT_OPTIONS_LIST;

    }

    /**
     * Joins values with ", " and returns "" for an empty list. Example: with offline details,
     * ["Black", "64GB", "CityA", "ShopB"] gives "Black, 64GB"; without them all four values are
     * joined.
     */
    private String concatCurrentProperties(ArrayList<String> properties){
        StringBuilder builder = null;

        // The trailing city and retailer values are left out when offline details exist
        for(int i = 0; i < (properties.size() - (productResponse.productDetailsOffline.size() > 0 ? 2 : 0)); i++){
            if(builder == null){
                builder = new StringBuilder();
                builder.append(properties.get(i));
            }else{
                builder.append(", ");
                builder.append(properties.get(i));
            }
        }

        return builder == null ? "" : builder.toString();
    }

    @Click(R.id.btnReset)
    void resetAll(){

        getPreferences().offlineVariationSelected().put(false);

        resetPressed = true;

        if(productResponse.productDetailsOffline.size() == 0) {
            ArrayList<String> currentProperties = new ArrayList<>();

            // Subtracting two skips the city and retailer lists that init appended.
            for (int i = 0; i < sortedOptions.size() - 2; i++) {
                currentProperties.add(sortedOptions.get(i).get(sortedOptions.get(i).size() - 1));
            }

            // The combination's button text is read back from the Intent that
            // getPidsInProductModelsVariations builds.
            currentOptions = productResponse.getPidsInProductModelsVariations(concatCurrentProperties(currentProperties)).getExtras().getString("buttonText");

            setupCurrentOptionsAdapter(currentOptions);
        }

        // Two names means only the City and Retailer rows exist, so there is no product
        // combination to reset.
        if(productResponse.productDetailsOffline.size() > 0 && productCurrentOptionsAdapter.getNames().size() == 2){
            city = null;
            retailer = null;
            selectedCity = null;
            selectedRetailer = null;

            setupCurrentOptionsAdapter(null);
        }

        // This check reads the adapter that the branch above may have just rebuilt.
        if(productResponse.productDetailsOffline.size() > 0 && productCurrentOptionsAdapter.getNames().size() != 2){

            ArrayList<String> currentProperties = new ArrayList<>();

            for (int i = 0; i < sortedOptions.size() - 2; i++) {
                currentProperties.add(sortedOptions.get(i).get(sortedOptions.get(i).size() - 1));
            }

            // Empty placeholders fill the city and retailer slots, so concatCurrentProperties
            // drops them rather than the last two product values.
            currentProperties.add("");
            currentProperties.add("");

            currentOptions = productResponse.getPidsInProductModelsVariations(concatCurrentProperties(currentProperties)).getExtras().getString("buttonText");
            city = null;
            retailer = null;
            selectedCity = null;
            selectedRetailer = null;
            setupCurrentOptionsAdapter(currentOptions);
        }

        applyFilters(true);
    }

    /**
     * Index i of the available strings is taken as index i of productsModelVariations. The last
     * exact match wins, and no match leaves currentVariation unchanged.
     */
    private void getProductRow(String currentOptions){
        ArrayList<String> availableStrings = productResponse.getAvailableOptionsStrings();

        for (int i = 0; i < availableStrings.size(); i++){
            if(availableStrings.get(i).equals(currentOptions)){
                currentVariation = productResponse.productsModelVariations.get(i);
            }
        }
    }

    @Override
    public void onBackPressed() {

        if(currentList == ALL_OPTIONS_LIST){

            if(productResponse.productsVariations.size() <= 0){
                setupCurrentOptionsAdapter(null);
            }else{
                cancel();
            }
        }

        if(currentList == CURRENT_OPTIONS_LIST){
            cancel();
        }

        // This check comes last because setupCurrentOptionsAdapter sets currentList to
        // CURRENT_OPTIONS_LIST. Placed earlier, the check above would then close the screen.
        if(currentList == SINGLE_OPTION_LIST || currentList == ALL_MODELS_LIST){
            setupCurrentOptionsAdapter(null);
        }
    }

    @Override
    public void onCurrentOptionSelected(String title, final String currentValue, int position) {

        OfflineProductSingleOptionAdapter productSingleOptionAdapter;

        // The full list is shown unfiltered only when offline details exist and sortedOptions
        // holds nothing but the city and retailer lists.
        if(sortedOptions.size() != 2 && productResponse.productDetailsOffline.size() > 0 || productResponse.productDetailsOffline.size() == 0){

            ArrayList<String> singleOptionValues = sortedOptions.get(position);
            ArrayList<String> availableVariants = productResponse.getAvailableOptionsStrings();
            ArrayList<String> availableValues = new ArrayList<>();

            for(int i = 0; i < singleOptionValues.size(); i++){
                // A value is offered only if swapping it in at the clicked position gives an
                // available combination.
                ArrayList<String> currentProperties = new ArrayList<>(productCurrentOptionsAdapter.getValues());
                // Each candidate edits a fresh copy, so the adapter's values stay intact. Example:
                // values ["Black", "64GB"], position 1, candidates ["32GB", "64GB", "128GB"] and
                // available {"Black, 64GB", "Black, 128GB"} keep 64GB and 128GB.
                currentProperties.set(position, singleOptionValues.get(i));
                if(availableVariants.contains(concatCurrentProperties(currentProperties))){
                    availableValues.add(singleOptionValues.get(i));
                }
            }

            // In that example, 128GB is then listed before 64GB.
            Collections.reverse(availableValues);


            productSingleOptionAdapter = new OfflineProductSingleOptionAdapter(availableValues, title, currentValue);
        }else{
            productSingleOptionAdapter = new OfflineProductSingleOptionAdapter(sortedOptions.get(position), title, currentValue);
        }

        list.setAdapter(productSingleOptionAdapter);
        list.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));

        currentList = SINGLE_OPTION_LIST;
    }

    @Override
    public void onOptionValueSelected(String name, String currentValue) {

        if(name.equalsIgnoreCase(getString(R.string.city)) && !selectedCity.equals(currentValue)){
            selectedCity = currentValue;
            // city is set too because setupCurrentOptionsAdapter prefers it over selectedCity.
            city = selectedCity;
            cityOrRetailerChanged = true;
        }

        if(name.equalsIgnoreCase(getString(R.string.retailer)) && !selectedRetailer.equals(currentValue)){
            retailer = currentValue;
            selectedRetailer = retailer;
            cityOrRetailerChanged = true;
        }

        // When product properties exist, the current row's values are joined again with the picked
        // value swapped in by name. Example: Color=Black and Storage=64GB with 128GB picked for
        // Storage gives "Black, 128GB". A City or Retailer pick matches no name, so the row is
        // joined unchanged.
        if(sortedOptions.size() != 2) {
            StringBuilder currentOptions = null;
            for(int i = 0; i < currentVariation.model_variations.size(); i++){

                if(currentOptions == null){
                    currentOptions = new StringBuilder();

                    if(currentVariation.model_variations.get(i).name.equals(name)) {
                        currentOptions.append(currentValue);
                    }else{
                        currentOptions.append(currentVariation.model_variations.get(i).value);
                    }
                }else{
                    currentOptions.append(", ");

                    if(currentVariation.model_variations.get(i).name.equals(name)) {
                        currentOptions.append(currentValue);
                    }else{
                        currentOptions.append(currentVariation.model_variations.get(i).value);
                    }
                }
            }

            setupCurrentOptionsAdapter(currentOptions.toString());
        }else{
            setupCurrentOptionsAdapter(null);
        }

    }

    /**
     * Returns the current combination as buttonText with RESULT_CANCELED.
     */
    private void cancel(){
        Intent bundle = new Intent();
        bundle.putExtra("buttonText", currentOptions);
        setResult(RESULT_CANCELED, bundle);
        finish();
    }

    @Override
    public void onApplyOfflineFilters() {
        applyFilters(false);
    }

    /**
     * At most one of the three branches runs, because they split on whether offline details exist
     * and whether only the City and Retailer rows are shown. Each branch finishes with RESULT_OK
     * and a clearAll extra equal to resetAll.
     */
    private void applyFilters(boolean resetAll){

        if(filtersChanged()){

            // A normal apply marks an offline variation as selected, and a reset marks none.
            getPreferences().offlineVariationSelected().put(!resetAll);

                if(productResponse.productDetailsOffline.size() == 0) {
                    ArrayList<String> currentProperties = productCurrentOptionsAdapter.getValues();

                    Intent bundle = productResponse.getPidsInProductModelsVariations(concatCurrentProperties(currentProperties));
                    bundle.putExtra("clearAll", resetAll);
                    setResult(RESULT_OK, bundle);
                    finish();
                }

                if(productResponse.productDetailsOffline.size() > 0 && productCurrentOptionsAdapter.getNames().size() == 2){
                    Intent bundle = new Intent();

                    // The "all cities" and "all retailers" labels are sent as empty strings.
                    if(TextUtils.equals(selectedCity, getString(R.string.all_cities))){
                        selectedCity = "";
                    }

                    if(TextUtils.equals(selectedRetailer, getString(R.string.all_retailers))){
                        selectedRetailer = "";
                    }

                    bundle.putExtra("city", selectedCity);
                    bundle.putExtra("retailer", selectedRetailer);
                    bundle.putExtra("clearAll", resetAll);

                    setResult(RESULT_OK, bundle);
                    finish();
                }

                if(productResponse.productDetailsOffline.size() > 0 && productCurrentOptionsAdapter.getNames().size() != 2){

                    Intent bundle = productResponse.getPidsInProductModelsVariations(concatCurrentProperties(productCurrentOptionsAdapter.getValues()));

                    if(TextUtils.equals(selectedCity, getString(R.string.all_cities))){
                        selectedCity = "";
                    }

                    if(TextUtils.equals(selectedRetailer, getString(R.string.all_retailers))){
                        selectedRetailer = "";
                    }

                    bundle.putExtra("city", selectedCity);
                    bundle.putExtra("retailer", selectedRetailer);
                    bundle.putExtra("clearAll", resetAll);

                    setResult(RESULT_OK, bundle);
                    finish();
                }
            }else{
            cancel();
        }
    }

    /**
     * A reset always counts. Without offline details, only the product combination counts. With
     * offline details but no variations of either kind, only a city or retailer change counts;
     * otherwise either counts.
     */
    private boolean filtersChanged(){

        if(resetPressed){
            return true;
        }

        if(productResponse.productDetailsOffline.size() == 0){
            return !concatCurrentProperties(productCurrentOptionsAdapter.getValues()).equals(initialOptions);
        }

        if(productResponse.productDetailsOffline.size() > 0) {
            if (productResponse.productsVariations.size() == 0 &&  productResponse.productsModelVariations.size() == 0) {
                return cityOrRetailerChanged;
            } else {
                return !concatCurrentProperties(productCurrentOptionsAdapter.getValues()).equals(initialOptions) || cityOrRetailerChanged;
            }
        }

        return false;
    }
}
