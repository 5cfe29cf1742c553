/*
 * Edits the free-text keyword of the shared filters returned by PricenaApplication.getFilters().
 * onStart fills the field from the stored keyword and shows the clear button only when a keyword
 * refine exists. applyKeyword writes the trimmed text back, returns RESULT_OK and finishes;
 * clearKeyword empties the field and then applies.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

@SuppressLint("Registered")
public class FilterKeywordActivity extends BaseActivity {

    Toolbar toolbar;

    FontEditText keywordField;

    FontTextView clearKeywordButton;

    void applyKeyword() {
        String keyword = keywordField.getText().toString().trim();
        // Whitespace-only input trims to empty and is stored as null, so "   " clears the keyword
        // instead of saving a blank one.
        if (TextUtils.isEmpty(keyword)) keyword = null;
        PricenaApplication.getFilters().setRefineKeyword(keyword);
        setResult(RESULT_OK,new Intent());
        finish();
    }

    void clearKeyword() {
        keywordField.setText("");
        applyKeyword();
    }

    void unfocusKeywordField() {
        hideKeyboard();
        keywordField.clearFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(toolbar);
        if (s() != null) {
            s().d(true);
        }

        keywordField.setText(PricenaApplication.getFilters().refineKeywords);
        // The length check keeps the selection index from becoming -1 on an empty field.
        if(keywordField.getText().toString().length() > 0)
            keywordField.setSelection(keywordField.getText().length() - 1);
        toolbar.setNavigationOnClickListener(v -> FilterKeywordActivity.this.finish());
        clearKeywordButton.setVisibility(PricenaApplication.getFilters().hasKeywordRefine() ? View.VISIBLE : View.GONE);

        keywordField.setOnEditorActionListener((v, actionId, event) -> {
            // Masking keeps only the action bits. DONE hides the keyboard and drops focus but does
            // not apply the keyword, and returning false leaves other actions to default handling.
            int result = actionId & EditorInfo.IME_MASK_ACTION;
            switch (result) {
                case EditorInfo.IME_ACTION_DONE:
                    unfocusKeywordField();
                    return true;
            }
            return false;
        });
    }
}
