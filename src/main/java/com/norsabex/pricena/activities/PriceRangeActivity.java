/*
 * Edits the price range and three on/off filters of the FiltersResponse returned by
 * PricenaApplication.getCurrentFilters(), writing the choices into that object and finishing with
 * RESULT_OK and an empty result Intent. onStart loads the filters, hides the offers and price-drop
 * rows when their entries are absent, sets the toggle flags and fills the price fields. The
 * toggles only flip a field and redraw the checkmarks. apply clamps the typed prices to the bounds
 * and stores them, and clearFilters resets everything to the bounds before applying.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_price_range)
public class PriceRangeActivity extends BaseActivity {

    private FiltersResponse filters;

    @ViewById
    ImageView chkPriceDrops;

    @ViewById
    ImageView chkOutOfStock;

    @ViewById
    ImageView chkPricenaOffers;

    @ViewById
    FontTextView clearFilter;

    @ViewById
    FontEditText txtMinPrice;

    @ViewById
    FontEditText txtMaxPrice;

    @ViewById
    FontTextView minPriceCurrency;

    @ViewById
    FontTextView maxPriceCurrency;

    @ViewById
    FontTextView counterDrops;

    @ViewById
    FontTextView counterOffers;

    @InstanceState
    boolean priceDrops;

    @InstanceState
    boolean offers;

    @Extra
    boolean hideOutOfStock;

    @ViewById
    RelativeLayout priceDropsLayout;

    @ViewById
    RelativeLayout offerLayout;

    @ViewById
    Toolbar toolbar;

    @Override
    protected void onStart() {
        super.onStart();

        filters = PricenaApplication.getCurrentFilters();

        toolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The offers row is hidden while offers are being browsed or when there is no HasOffer
        // entry; apply also leaves HasOffer untouched while browsing offers.
        if(filters.browsingOffers || filters.HasOffer == null){
            offerLayout.setVisibility(View.GONE);
        }

        if(filters.PriceTrend == null){
            priceDropsLayout.setVisibility(View.GONE);
        }

        if(filters.PriceTrend != null && filters.PriceTrend.isSelected == 1){
            priceDrops = true;
        }

        if(TextUtils.equals(filters.instock, "1")){
            hideOutOfStock = true;
        }

        if(filters.HasOffer != null && filters.HasOffer.isSelected == 1){
            offers = true;
        }

        if(filters.HasOffer != null) {
            // A zero count is shown as blank.
            if ("0".equals(filters.HasOffer.ValueCount)) {
                counterOffers.setText("");
            } else {
                counterOffers.setText(filters.HasOffer.ValueCount);
            }
        }

        if(filters.PriceTrend != null) {
            if ("0".equals(filters.PriceTrend.ValueCount)) {
                counterDrops.setText("");
            } else {
                counterDrops.setText(filters.PriceTrend.ValueCount);
            }
        }

        toolbar.setNavigationOnClickListener(view -> finish());
        txtMinPrice.addTextChangedListener(fontSizeWatcher);
        txtMaxPrice.addTextChangedListener(fontSizeWatcher);
        minPriceCurrency.setText(PricenaApplication.getCurrency());
        maxPriceCurrency.setText(PricenaApplication.getCurrency());
        // A selectedValue of "0" means nothing was chosen, so the bound FilterValueID is shown
        // instead.
        txtMinPrice.setText(filters.MinPrice.selectedValue.equals("0") ? filters.MinPrice.FilterValueID : filters.MinPrice.selectedValue);
        txtMaxPrice.setText(filters.MaxPrice.selectedValue.equals("0") ? filters.MaxPrice.FilterValueID : filters.MaxPrice.selectedValue);
        txtMinPrice.setSelection(txtMinPrice.getText().length());
        txtMaxPrice.setSelection(txtMaxPrice.getText().length());
        clearFilter.setVisibility(filters.hasPriceOptionsSelected() ? View.VISIBLE : View.GONE);
        invalidateCheckmarks();
    }

    private void invalidateCheckmarks(){
        chkPriceDrops.setImageResource(priceDrops ? R.drawable.option_selected_blue : R.drawable.gray_circle);
        chkPricenaOffers.setImageResource(offers ? R.drawable.option_selected_blue : R.drawable.gray_circle);
        chkOutOfStock.setImageResource(hideOutOfStock ? R.drawable.option_selected_blue : R.drawable.gray_circle);
    }

    @Click(R.id.btnClearPriceOptions)
    void clearFilters(){
        if(filters.MinPrice != null) {
            txtMinPrice.setText(filters.MinPrice.FilterValueID);
        }
        if(filters.MaxPrice != null) {
            txtMaxPrice.setText(filters.MaxPrice.FilterValueID);
        }

        if(filters.HasOffer != null) {
            // These isSelected writes are overwritten in apply() by the priceDrops and offers
            // fields, which are cleared below.
            filters.HasOffer.isSelected = 0;
        }

        if(filters.PriceTrend != null) {
            filters.PriceTrend.isSelected = 0;
        }

        hideOutOfStock = false;
        priceDrops = false;
        offers = false;

        apply();
    }

    @Click(R.id.chkPriceDrops)
    void changePriceDrops(){
        priceDrops = !priceDrops;
        invalidateCheckmarks();
    }

    @Click(R.id.chkOffers)
    void changeOffers(){
        offers = !offers;
        invalidateCheckmarks();
    }

    @Click(R.id.chkOutOfStock)
    void changeOutOfStock(){
        hideOutOfStock = !hideOutOfStock;
        invalidateCheckmarks();
    }

    @Click(R.id.btnApply)
    void apply(){
        try {
            if (txtMinPrice.getText().toString().isEmpty()) txtMinPrice.setText(filters.MinPrice.FilterValueID);
            if (txtMaxPrice.getText().toString().isEmpty()) txtMaxPrice.setText(filters.MaxPrice.FilterValueID);

            Long minPrice = Long.parseLong(txtMinPrice.getText().toString());
            Long maxPrice = Long.parseLong(txtMaxPrice.getText().toString());

            // Example with bounds 100 and 5000: typing 50 and 9000 gives 100 and 5000, and a
            // minimum of 7000 becomes 5000.
            if (minPrice < Long.parseLong(filters.MinPrice.FilterValueID)) minPrice = Long.parseLong(filters.MinPrice.FilterValueID);
            if (maxPrice > Long.parseLong(filters.MaxPrice.FilterValueID)) maxPrice = Long.parseLong(filters.MaxPrice.FilterValueID);
            if (minPrice > Long.parseLong(filters.MaxPrice.FilterValueID)) minPrice = Long.parseLong(filters.MaxPrice.FilterValueID);
            if (maxPrice < Long.parseLong(filters.MinPrice.FilterValueID)) maxPrice = Long.parseLong(filters.MinPrice.FilterValueID);

            // Selected values are stored only when the range is narrower than the full bounds;
            // otherwise they are reset to "0", meaning nothing was chosen.
            if (!filters.MinPrice.FilterValueID.equals(String.valueOf(minPrice)) || !filters.MaxPrice.FilterValueID.equals(String.valueOf(maxPrice))) {
                filters.MinPrice.selectedValue = String.valueOf(minPrice);
                filters.MaxPrice.selectedValue = String.valueOf(maxPrice);
            } else {
                filters.MinPrice.selectedValue = "0";
                filters.MaxPrice.selectedValue = "0";
            }

            if(filters.PriceTrend != null) {
                filters.PriceTrend.isSelected = priceDrops ? 1 : 0;
            }

            if(filters.HasOffer != null && !filters.browsingOffers) {
                filters.HasOffer.isSelected = offers ? 1 : 0;
            }

            // "1" hides out-of-stock items, matching the check in onStart.
            filters.setInStock(hideOutOfStock ? "1" : "0");

            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (NumberFormatException e) {
            cancel();
        }
    }

    void cancel(){
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Shared by both price fields; any change resizes both fields, to 16sp beyond five characters
     * and to 24sp otherwise.
     */
    private final TextWatcher fontSizeWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtMaxPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtMaxPrice.getText().length() > 5 ? 16 : 24);
            txtMinPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtMinPrice.getText().length() > 5 ? 16 : 24);
        }
    };
}
