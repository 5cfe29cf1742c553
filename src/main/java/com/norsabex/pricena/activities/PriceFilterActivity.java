/*
 * Shows the price range and option filters held by PricenaApplication and writes the user's
 * choices back into that same object. onStart loads the stored selection into the min and max
 * inputs and three toggle flags, and hides rows the filters lack. The toggles only flip flags and
 * redraw icons through updateIcons. applyFilters, called directly or through resetFilters, clamps
 * the prices into the stored bounds, writes each field and finishes with an intent that carries no
 * data.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.HasOffer;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.Price;
import com.norsabex.pricena.api.entities.PriceTrend;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

/**
 * Edits the shared FiltersResponse in place and reports only OK or cancel.
 */
@SuppressLint({"Registered"})
public class PriceFilterActivity extends BaseActivity {
    FontEditText maxPriceInput;
    FontTextView maxLabel;
    FontTextView minLabel;
    FontEditText minPriceInput;
    FontTextView priceOptionsCount;
    RelativeLayout trendLayout;
    RelativeLayout offerLayout;
    FontTextView trendCount;
    ImageView stockIcon;
    ImageView offerIcon;
    ImageView trendIcon;
    // Local toggle states, written into filters only by applyFilters; onStart only ever sets them
    // to true.
    boolean inStock;
    FontTextView offerCount;
    // Object taken from PricenaApplication in onStart; applyFilters and resetFilters change its
    // fields directly.
    private FiltersResponse filters;
    Toolbar toolbar;
    boolean offerSelected;
    boolean trendSelected;

    // Selected rows show the blue check drawable and the others a gray circle.
    private void updateIcons() {
        this.trendIcon.setImageResource(this.trendSelected ? R.drawable.option_selected_blue : R.drawable.gray_circle);
        this.offerIcon.setImageResource(this.offerSelected ? R.drawable.option_selected_blue : R.drawable.gray_circle);
        this.stockIcon.setImageResource(!this.inStock ? R.drawable.gray_circle : R.drawable.option_selected_blue);
    }

    // Fills an empty input with its bound, parses both inputs as longs and clamps them between
    // MinPrice.FilterValueID and MaxPrice.FilterValueID. Any text that fails to parse, a bound
    // included, ends in cancelFilters instead. With bounds 100 and 900, min 50 and max 1200 become
    // 100 and 900 and are stored as "0"; a min of 950 passes the first check and is lowered to 900
    // by the third.
    void applyFilters() {
        try {
            if (this.minPriceInput.getText().toString().isEmpty()) {
                // An empty field stands for the full range, so the bound is used.
                this.minPriceInput.setText(this.filters.MinPrice.FilterValueID);
            }
            if (this.maxPriceInput.getText().toString().isEmpty()) {
                this.maxPriceInput.setText(this.filters.MaxPrice.FilterValueID);
            }
            long minPrice = Long.parseLong(this.minPriceInput.getText().toString());
            long maxPrice = Long.parseLong(this.maxPriceInput.getText().toString());
            // Clamp both values into the allowed range
            if (minPrice < Long.parseLong(this.filters.MinPrice.FilterValueID)) {
                minPrice = Long.parseLong(this.filters.MinPrice.FilterValueID);
            }
            if (maxPrice > Long.parseLong(this.filters.MaxPrice.FilterValueID)) {
                maxPrice = Long.parseLong(this.filters.MaxPrice.FilterValueID);
            }
            if (minPrice > Long.parseLong(this.filters.MaxPrice.FilterValueID)) {
                minPrice = Long.parseLong(this.filters.MaxPrice.FilterValueID);
            }
            if (maxPrice < Long.parseLong(this.filters.MinPrice.FilterValueID)) {
                maxPrice = Long.parseLong(this.filters.MinPrice.FilterValueID);
            }
            // Selected values are written only when they differ from the bounds. Otherwise the
            // stored selection is cleared to "0", meaning nothing is selected.
            if (!this.filters.MinPrice.FilterValueID.equals(String.valueOf(minPrice)) || !this.filters.MaxPrice.FilterValueID.equals(String.valueOf(maxPrice))) {
                this.filters.MinPrice.selectedValue = String.valueOf(minPrice);
                this.filters.MaxPrice.selectedValue = String.valueOf(maxPrice);
            } else {
                this.filters.MinPrice.selectedValue = "0";
                this.filters.MaxPrice.selectedValue = "0";
            }
            // Trend and offer flags are stored as 1 or 0 only when those filters exist, and the
            // offer flag is also skipped while browsing offers, when onStart hides its row.
            if (this.filters.PriceTrend != null) {
                this.filters.PriceTrend.isSelected = this.trendSelected ? 1 : 0;
            }
            if (!(this.filters.HasOffer == null || this.filters.browsingOffers)) {
                HasOffer hasOffer = this.filters.HasOffer;
                hasOffer.isSelected = this.offerSelected ? 1 : 0;
            }
            // Stored as "1" or "0", the text onStart compares against.
            this.filters.setInStock(this.inStock ? "1" : "0");
            // -1 is Activity.RESULT_OK.
            setResult(-1, new Intent());
            finish();
        } catch (NumberFormatException e) {
            cancelFilters();
        }
    }

    void cancelFilters() {
        // 0 is Activity.RESULT_CANCELED.
        setResult(0, new Intent());
        finish();
    }

    // Toggles change only local flags; nothing reaches filters until applyFilters.
    void toggleOffer() {
        this.offerSelected = !this.offerSelected;
        updateIcons();
    }

    void toggleInStock() {
        this.inStock = !this.inStock;
        updateIcons();
    }

    void toggleTrend() {
        this.trendSelected = !this.trendSelected;
        updateIcons();
    }

    // Resets the fields to the bounds, then applies. applyFilters clears the selected values
    // when they equal the bounds.
    void resetFilters() {
        Price minPrice = this.filters.MinPrice;
        if (minPrice != null) {
            this.minPriceInput.setText(minPrice.FilterValueID);
        }
        Price maxPrice = this.filters.MaxPrice;
        if (maxPrice != null) {
            this.maxPriceInput.setText(maxPrice.FilterValueID);
        }
        // HasOffer is cleared here even while browsing offers, where applyFilters leaves it
        // untouched.
        HasOffer hasOffer = this.filters.HasOffer;
        if (hasOffer != null) {
            hasOffer.isSelected = 0;
        }
        PriceTrend priceTrend = this.filters.PriceTrend;
        if (priceTrend != null) {
            priceTrend.isSelected = 0;
        }
        this.inStock = false;
        this.offerSelected = false;
        this.trendSelected = false;
        applyFilters();
    }

    // Hides the offer row while browsing offers or when HasOffer is missing, and the trend row
    // when PriceTrend is missing (8 is View.GONE). A count of "0" shows as blank and a selected
    // price of "0" shows its bound. priceWatcher is attached before the texts are set, so their
    // initial lengths already choose the text size.
    @Override
    protected void onStart() {
        String text;
        int visibility;
        super.onStart();
        this.filters = PricenaApplication.getFilters();
        this.toolbar.setTitle((CharSequence) getString(R.string.filters));
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (this.filters.browsingOffers || this.filters.HasOffer == null) {
            this.offerLayout.setVisibility(8);
        }
        if (this.filters.PriceTrend == null) {
            this.trendLayout.setVisibility(8);
        }
        PriceTrend priceTrend = this.filters.PriceTrend;
        if (priceTrend != null) {
            if (priceTrend.isSelected == 1) {
                this.trendSelected = true;
            }
        }
        if (TextUtils.equals(this.filters.instock, "1")) {
            this.inStock = true;
        }
        HasOffer hasOffer = this.filters.HasOffer;
        if (hasOffer != null) {
            if (hasOffer.isSelected == 1) {
                this.offerSelected = true;
            }
        }
        HasOffer offerWithCount = this.filters.HasOffer;
        if (offerWithCount != null) {
            if ("0".equals(offerWithCount.ValueCount)) {
                this.offerCount.setText("");
            } else {
                this.offerCount.setText(this.filters.HasOffer.ValueCount);
            }
        }
        PriceTrend trendWithCount = this.filters.PriceTrend;
        if (trendWithCount != null) {
            if ("0".equals(trendWithCount.ValueCount)) {
                this.trendCount.setText("");
            } else {
                this.trendCount.setText(this.filters.PriceTrend.ValueCount);
            }
        }
        this.toolbar.setNavigationOnClickListener(view -> finish());
        this.minPriceInput.addTextChangedListener(this.priceWatcher);
        this.maxPriceInput.addTextChangedListener(this.priceWatcher);
        this.minLabel.setText(PricenaApplication.getCurrency());
        this.maxLabel.setText(PricenaApplication.getCurrency());
        FontEditText minInput = this.minPriceInput;
        if (this.filters.MinPrice.selectedValue.equals("0")) {
            text = this.filters.MinPrice.FilterValueID;
        } else {
            text = this.filters.MinPrice.selectedValue;
        }
        minInput.setText(text);
        FontEditText maxInput = this.maxPriceInput;
        if (this.filters.MaxPrice.selectedValue.equals("0")) {
            text = this.filters.MaxPrice.FilterValueID;
        } else {
            text = this.filters.MaxPrice.selectedValue;
        }
        maxInput.setText(text);
        // Puts the cursor after the loaded text.
        this.minPriceInput.setSelection(this.minPriceInput.getText().length());
        this.maxPriceInput.setSelection(this.maxPriceInput.getText().length());
        FontTextView optionsCountView = this.priceOptionsCount;
        // 0 is View.VISIBLE.
        if (this.filters.hasPriceOptionsSelected()) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        optionsCountView.setVisibility(visibility);
        updateIcons();
    }

    // Shrinks the price text once it gets longer than five characters
    private final TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Both fields are resized on any change to either. Up to five characters use 24sp and
        // longer text 16sp (unit 2 is TypedValue.COMPLEX_UNIT_SP), so "12345" stays at 24 and
        // "123456" drops to 16.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            float size = 16.0f;
            PriceFilterActivity.this.maxPriceInput.setTextSize(2, PriceFilterActivity.this.maxPriceInput.getText().length() > 5 ? 16.0f : 24.0f);
            FontEditText minInput = PriceFilterActivity.this.minPriceInput;
            if (PriceFilterActivity.this.minPriceInput.getText().length() <= 5) {
                size = 24.0f;
            }
            minInput.setTextSize(2, size);
        }
    };
}
