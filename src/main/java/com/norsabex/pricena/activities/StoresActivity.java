/*
 * Lists every known store and filters the list locally as the user types in the toolbar search
 * view. onStart resets the search view and attaches an adapter with all stores. Query changes then
 * swap in either a fresh full adapter or the matches built by searchData. A layout listener hides
 * the toolbar title while the search field is expanded. onResume logs a page view and clears the
 * push flag.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.AllStoresAdapter;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.PreferencesManager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_stores)
public class StoresActivity extends BaseActivity {

    @ViewById
    RecyclerView list;

    @ViewById
    SearchView searchView;

    @InstanceState
    boolean searchFirstShow;

    @ViewById
    Toolbar toolbar;

    /**
     * Runs once after views are bound, so the toolbar, list layout manager and search text styling
     * are set before onStart attaches any adapter.
     */
    @AfterViews
    void init()
    {
        toolbar.setTitle(R.string.shops_on_pricena);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());

        //SETUP LIST
        list.setLayoutManager(new LinearLayoutManager(this));

        //FIX SEARCH TEXTVIEW IN ACTIONBAR
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        // Clears the hint and turns the hint and text white to match the toolbar.
        searchEditText.setHint("");
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTextColor(Color.WHITE);

       searchView.setGravity(Gravity.END);
        searchView.setLayoutParams(new Toolbar.LayoutParams(Gravity.END));

        //fix RTL

        if(SystemHelpers.isRTL()){
            searchView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a path of country code, locale and "/stores", with "?ref=push" added when the push
        // flag is set; the flag is then cleared.
        logStringToGA(getPreferences().countryCode().get()+"/" +
                getPreferences().appLocale().get() + "/stores" +
                ((getPreferences().openingPush().get()) ? "?ref=push" : ""));

        getPreferences().openingPush().put(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called from onStart, so each return to the screen collapses the search and shows the
        // full list again.
        invalidateSearchView();

        //SHOW ALL STORES
        AllStoresAdapter adapter = new AllStoresAdapter();

        list.setAdapter(adapter);
    }

    private void invalidateSearchView() {
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setIconified(true);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getString(R.string.search_for_store));

        final StoresActivity activity = this;
        // Fires on every layout pass; when the search is expanded the title is blanked so it does
        // not overlap the field, and when it collapses the title is restored.
        searchView.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            SearchView v = (SearchView)view;
            //HIDE TOOLBAR TEXT ON SHOWING SEARCH IN ACTIONBAR
            if(v.isIconfiedByDefault() && !v.isIconified())
                activity.toolbar.setTitle("");
            else
                activity.toolbar.setTitle(R.string.shops_on_pricena);
        });

        //RE-SHOW TOOLBAR TEXT.
        toolbar.setTitle(R.string.shops_on_pricena);

        // Create the close button listener
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        hideKeyboard();

        // The first tap on the close button clears the text, which triggers onQueryTextChange with
        // an empty query and restores the full list. A tap on an already empty field runs the
        // whole setup again and collapses the search.
        closeButton.setOnClickListener(v -> {
            EditText et = (EditText) findViewById(R.id.search_src_text);

            if(!et.getText().toString().isEmpty())
                et.setText(null);
            else
                //RE-SHOW SHOP LOGOS
                invalidateSearchView();
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if(newText.isEmpty())
                    list.setAdapter(new AllStoresAdapter());
                else
                    searchData(newText);

                // Returning false lets SearchView carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Only this path trims the query, so whitespace-only typing shows all stores,
                // while a submitted query is matched untrimmed.
                if(text.trim().isEmpty())
                    list.setAdapter(new AllStoresAdapter());
                else
                    searchData(text.trim());

                return false;
            }
        });
    }

    /**
     * Builds a new adapter from stores whose Name or Name2 contains the lowercased text. The
     * stored items are changed in place because null names become empty strings.
     */
    private void searchData(String text){
        ArrayList<StoreItem> resultList = new ArrayList<>();

        String filter = text.toLowerCase();

        for (StoreItem itm : PreferencesManager.getStores(false)) {

            if (itm.Name == null)
                itm.Name = "";

            if (itm.Name2 == null)
                itm.Name2 = "";

            // && binds tighter than ||, so an item matches if either non-empty name contains the
            // filter; with filter "mart", a Name of "SuperMart" matches.
            if(!TextUtils.isEmpty(itm.Name) && itm.Name.toLowerCase().contains(filter) || (!TextUtils.isEmpty(itm.Name2) && itm.Name2.toLowerCase().contains(filter))){
                resultList.add(itm);
            }
        }

        list.setAdapter(new AllStoresAdapter(resultList));
    }
}
