/*
 * Shows the third level of categories, reached from SubCategoryActivity with a category and the
 * first-level slug. It prepends a synthetic "All <name>" entry and opens a search for any
 * selection. Unlike the level above, it reads category without a null check, so that extra must be
 * present.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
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
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_categories)
public class SubSubCategoryActivity extends BaseActivity implements CategorySelectedCallback {

    @ViewById
    RecyclerView list;

    @ViewById
    Toolbar toolbar;

    @Extra
    Category category;

    @Extra
    String firstLevelSlug;

    @InstanceState
    int firstVisibleInListview;

    private LinearLayoutManager layoutManager;

    Handler handler = new Handler();


    @Override
    protected void onStart() {
        super.onStart();

        PricenaApplication.saveCurrentFilters(null);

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

        // The entry is added only when there are children and the first one has an id. An empty
        // list stays empty, and a restarted screen does not get a second entry because the first
        // child's id is then null.
        if(category.children.size()> 0 && category.children.get(0).id != null) {
            Category all = new Category();
            all.name = getString(R.string.all) + " " +category.name;

            category.children.add(0, all);
        }

        Category[] categories = new Category[category.children.size()];
        categories = category.children.toArray(categories);

        // The adapter is created once per activity instance, with 2 and "-1" as its extra
        // arguments.
        if(list.getAdapter() == null)
            list.setAdapter(new CategoriesAdapter(categories, 2, "-1"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCategorySelected(Category item) {
        SearchParams searchParams = new SearchParams();

        // A null id marks the synthetic "All" entry. Its id is set to the parent's only while the
        // search starts and is cleared afterwards, so the next tap still recognizes it.
        if(item.id == null)
        {
            //ALL CATEGORY (Group)

            //IGNORE ALL CONTENT
            //SET CATEGORY ID OF SECOND LEVEL
            item.id = category.id;

            searchParams.selectedCatid = category.id;
            // The search title is the entry's own "All <name>" text, not the parent's plain name
            // as at the level above.
            searchParams.categoryName = item.name;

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

}
