/*
 * Lists the top-level categories and opens SubCategoryActivity_ for the one the user picks, with a
 * slide transition. The locale "en" uses getCategories, and any other locale uses getCategoriesAr.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.CategoriesAdapter;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.callbacks.CategorySelectedCallback;
import com.norsabex.pricena.utils.PreferencesManager;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_categories)
public class CategoriesActivity extends BaseActivity implements CategorySelectedCallback {

    @ViewById
    RecyclerView list;
    @ViewById
    Toolbar toolbar;

    /**
     * The toolbar is set up on every start, but the list is filled only on the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final Category[] categories = getPreferences().appLocale().get().equals("en") ?
                PreferencesManager.getCategories() : PreferencesManager.getCategoriesAr();
        // Later starts keep the first adapter, so the categories loaded then stay in place even if
        // the locale has changed since.
        if (list.getAdapter() == null) {
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new CategoriesAdapter(categories, 0, "-1"));
        }
    }

    /**
     * Called through CategorySelectedCallback; the selected category is passed to the next
     * activity as an intent extra.
     */
    @Override
    public void onCategorySelected(Category category) {
        SubCategoryActivity_.intent(this).category(category).start();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * The toolbar's up arrow acts the same as the system back button.
     */
    @OptionsItem(android.R.id.home)
    void goBack() {
        CategoriesActivity.this.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
