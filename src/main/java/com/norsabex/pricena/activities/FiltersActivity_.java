package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontTextView;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of FiltersActivity that reads noProducts into keywordsEnabled and saves like, rate and
 * filtersChanged across recreation.
 */
@SuppressLint("Registered")
public final class FiltersActivity_ extends FiltersActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public FiltersActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // populateList runs before super.onCreate, so keywordsEnabled is set when the superclass
        // builds its screen.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back once the superclass has finished creating.
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_filters);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinding after each setContentView keeps toolbar, list and clear button pointing at the
        // current layout.
        injector.a((e.a.a.e.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((e.a.a.e.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((e.a.a.e.a_2) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent rereads noProducts; without that extra keywordsEnabled keeps its previous
        // value.
        populateList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("like", like);
        outState.putInt("rate", rate);
        // Saved under the key filtersSelected; restoreState_ must read the same key into
        // filtersChanged.
        outState.putBoolean("filtersSelected", filtersChanged);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        c_2.a((e.a.a.e.b_2) this);
        populateList();
        restoreState_(savedInstanceState);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    private void populateList() {
        Bundle extras_ = getIntent().getExtras();
        // Only reads the noProducts extra into keywordsEnabled and does not touch the list itself.
        if (extras_!= null&&extras_.containsKey("noProducts")) {
            keywordsEnabled = extras_.getBoolean("noProducts");
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // With no saved state, like, rate and filtersChanged keep their defaults.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
        filtersChanged = savedInstanceState.getBoolean("filtersSelected");
    }

    @Override
    public void a(e.a.a.e.a_2 finder) {
        toolbar = (Toolbar) finder.a(R.id.toolbar);
        recyclerView = (RecyclerView) finder.a(R.id.list);
        clearButton = (FontTextView) finder.a(R.id.clearFilter);

        View ViewApply = finder.a(R.id.apply);
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FiltersActivity_.this.finishWithResult();
                }
            });
        }
        // clearButton is also stored as a field, so it can be null if the layout lacks
        // R.id.clearFilter; the listener is skipped then.
        if (clearButton!= null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FiltersActivity_.this.reloadFilters();
                }
            });
        }
    }

    public static FiltersActivity_.FiltersIntentBuilder builder(Context context) {
        return new FiltersActivity_.FiltersIntentBuilder(context);
    }

    public static class FiltersIntentBuilder extends e.a.a.d.a_2<FiltersIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public FiltersIntentBuilder(Context context) {
            super(context, FiltersActivity_.class);
        }

        public FiltersIntentBuilder noProducts(boolean noProducts) {
            super.a("noProducts", noProducts);
            return this;
        }

        @Override
        public f b(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(b, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(b, requestCode, c);
            } else if (a instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
            } else {
                a.startActivity(b, c);
            }
            return new f(a);
        }

    }

}
