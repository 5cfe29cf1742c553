/*
 * Shows the children of a top-level category and puts a synthetic "All <name>" entry at the front.
 * Picking that entry or a child without children opens a search, and picking a child with children
 * opens SubSubCategoryActivity one level deeper. onStart clears saved filters, finishes when no
 * category was passed and attaches the adapter only once.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.CategoriesAdapter;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.callbacks.CategorySelectedCallback;
import com.norsabex.pricena.helpers.ActivityHelpers;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_categories)
public class SubCategoryActivity extends BaseActivity implements CategorySelectedCallback {

    @ViewById
    RecyclerView list;

    @ViewById
    Toolbar toolbar;

    @Extra
    Category category;

    private LinearLayoutManager layoutManager;

    @Override
    protected void onStart() {
        super.onStart();

        PricenaApplication.saveCurrentFilters(null);

        if(category == null){
            finish();
            return;
        }

        toolbar.setTitle(category.name);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if(layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);
        }

        // The "All" entry has a null id, so once it has been inserted the first child's id is null
        // and later onStart calls add nothing. An empty child list also gets the entry, so the
        // screen still offers a search of the whole category.
        if(category.children.size() == 0 || category.children.get(0).id != null) {
            Category all = new Category();
            all.name = getString(R.string.all) + " " +category.name;

            category.children.add(0, all);
        }

        Category[] categories = new Category[category.children.size()];
        categories = category.children.toArray(categories);

        // The adapter is built only the first time; later starts keep the existing one.
        if(list.getAdapter() == null) {
            list.setAdapter(new CategoriesAdapter(categories, 1, category.id));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCategorySelected(Category item) {
        SearchParams searchParams = new SearchParams();

        // A child without a children list ends the drill-down here, whether it is a real leaf or
        // the "All" entry.
        if(item.children == null)
        {
            if(item.id == null)
            {
                //ALL CATEGORY (Group)

                //IGNORE ALL CONTENT
                //ALWAYS SET CATEGORY ID :
                searchParams.selectedCatid = category.id;
                // The "All" entry searches the parent category under the parent's plain name.
                searchParams.categoryName = category.name;

                ActivityHelpers.startSearchActivity(this, searchParams);

                //RESET TO BE SHOWN
                item.id = null;
            }
            else
            {
                searchParams.selectedCatid = item.id;
                searchParams.categoryName = item.name;

                ActivityHelpers.startSearchActivity(this, searchParams);
            }
        }
        else
        {
            SubSubCategoryActivity_.intent(this)
                    .category(item)
                    .firstLevelSlug(category.slug)
                    .start();
            // Slides forward to the left here; onBackPressed uses the matching right-slide for the
            // return.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
