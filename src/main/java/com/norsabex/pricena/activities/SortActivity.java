/*
 * Lets the user pick a sort order for results and returns it to the calling screen. The toolbar is
 * set up once when the views are bound. The list adapter is rebuilt on each start around the
 * current sortOption. A choice made through submitSort ends the screen and returns that value.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.SortAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_sort)
public class SortActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView list;

    @Extra
    String sortOption;

    @AfterViews
    void init() {
        toolbar.setTitle(R.string.sort_results);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Closing from the toolbar finishes without setting a result, so no new sort option is
        // returned.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupSortOption();
    }

    private void setupSortOption() {
        if (TextUtils.isEmpty(sortOption)) {
            sortOption = "rank";
        }

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SortAdapter(this, sortOption));
    }

    /**
     * Returns the chosen option under the "sort" extra with RESULT_OK and closes the screen.
     */
    public void submitSort(String sortOption) {
        Intent i = new Intent();
        i.putExtra("sort", sortOption);
        setResult(RESULT_OK, i);
        finish();
    }
}
