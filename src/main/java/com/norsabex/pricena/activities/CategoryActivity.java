/*
 * Shows a category's children as a list and starts a search for the child the user taps. onStart
 * sets up the toolbar and creates the layout manager once. It also puts an "all" entry, which has
 * a null id, at the head of the children, and attaches the adapter once. onCategorySelected builds
 * SearchParams from the tapped entry, using the parent category's id when the entry is the "all"
 * entry.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.CategoryAdapter;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.listeners.CategorySelectListener;
import com.norsabex.pricena.locale.SearchLauncher;

@SuppressLint("Registered")
public class
CategoryActivity extends BaseActivity implements CategorySelectListener {
    Category category;
    Toolbar toolbar;
    RecyclerView recyclerView;
    private Handler handler = new Handler();
    int selectedPosition ;
    private LinearLayoutManager layoutManager;



    @Override public void onCategorySelected(Category item) {
        SearchParams params = new SearchParams();

        // An entry without id stands for the whole parent category
        if(item.id == null) {
             item.id = category.id;
            params.selectedCatid = category.id;
            params.categoryName = item.name;

            SearchLauncher.launch(this, params);
            // Setting the id back to null keeps the entry recognisable as the "all" entry, so the
            // check in onStart does not add a second one on the next start.
            item.id=null;
        }else {
            params.selectedCatid = item.id;
            params.categoryName = item.name;
            SearchLauncher.launch(this, params);

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cast selects the FiltersResponse overload of saveFilters for the null argument.
        PricenaApplication.saveFilters((FiltersResponse) null);
        // category, toolbar and recyclerView must already be set here, because onStart
        // dereferences each of them.
        toolbar.setTitle(category.name);
        setSupportActionBar(toolbar);
        if( getSupportActionBar() != null)
            getSupportActionBar().d(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed() );
        // Created only on the first start; later starts keep the layout manager that is already
        // attached.
        if(layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Prepend an "all" entry once, unless it is already there
        if(category.children.size() > 0 && category.children.get(0).id != null) {
            // Example: children [A, B] with A's id set become [all, A, B]. On the next start the
            // head has a null id, so nothing is added. An empty child list gets no entry.
            Category any = new Category();
            any.name = getString(R.string.all) + " " + category.name;
            category.children.add(0, any);
        }
        Category[] items = new Category[category.children.size()];
        items = category.children.toArray(items);
        // The adapter is attached only once, so the array rebuilt on later starts is never handed
        // to an adapter.
        if(recyclerView.getAdapter() == null)
            recyclerView.setAdapter( new CategoryAdapter(items, 2, "-1"));
    }



}
