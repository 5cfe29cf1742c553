/*
 * Lets the user edit a keyword that narrows the current result filters, which are held as shared
 * state on the application object. The screen reads the keyword from those filters on start and
 * writes it back on apply, then finishes with RESULT_OK. The result intent carries no data, so the
 * caller sees the change only through the shared filters.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_keyword_refine)
public class KeywordRefineActivity extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    FontEditText keywordRefine;
    @ViewById
    FontTextView clearAll;

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        keywordRefine.setText(PricenaApplication.getCurrentFilters().refineKeywords);
        if (keywordRefine.getText().toString().length() > 0) {
            keywordRefine.setSelection(keywordRefine.getText().length() - 1);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        // The clear-all control is visible only when a refine keyword is already set in the
        // current filters.
        clearAll.setVisibility(PricenaApplication.getCurrentFilters().hasKeywordRefine() ? View.VISIBLE : View.GONE);
        keywordRefine.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action is consumed here. Any other editor action returns false, so its
            // default handling still runs.
            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                keywordRefine.clearFocus();
                return true;
            }
            return false;
        });
    }

    @Click(R.id.rootView)
    void rootClick() {
        hideKeyboard();
        keywordRefine.clearFocus();
    }

    @Click(R.id.clearAll)
    void clearAll() {
        // Emptying the field first makes apply store null, which removes the keyword and closes
        // the screen.
        keywordRefine.setText("");
        apply();
    }

    @Click(R.id.apply)
    void apply() {
        String keyword = keywordRefine.getText().toString().trim();
        // A blank or whitespace-only entry becomes null, so input such as "  " clears the refine
        // keyword instead of saving an empty string.
        if (TextUtils.isEmpty(keyword)) keyword = null;

        PricenaApplication.getCurrentFilters().setRefineKeyword(keyword);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
