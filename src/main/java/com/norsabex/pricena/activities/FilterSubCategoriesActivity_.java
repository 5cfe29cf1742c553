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

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of FilterCategoryPickerActivity that reads the child category id from the intent, keeps
 * like and rate across recreation and binds the toolbar, list and apply button once a layout is
 * set.
 */
@SuppressLint("Registered")
public final class FilterSubCategoriesActivity_ extends FilterCategoryPickerActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public FilterSubCategoriesActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // Extras and saved state are read before super.onCreate, so the superclass already sees
        // categoryId, like and rate when it runs.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so later activities do not register with
        // this one.
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_filter_categories);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload rebinds views here; without it the fields stay null after
        // a layout change.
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
        // A new intent replaces categoryId only when it carries childCategoryId; otherwise the old
        // value stays.
        readIntentExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read back in restoreState_.
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        c_2.a((e.a.a.e.b_2) this);
        readIntentExtras_();
        restoreState_(savedInstanceState);
    }

    private void readIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves categoryId at whatever value it held before.
        if (extras_!= null&&extras_.containsKey("childCategoryId")) {
            categoryId = extras_.getInt("childCategoryId");
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // A first launch has no saved state, so like and rate keep their field defaults.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void a(e.a.a.e.a_2 finder) {
        toolbar = (Toolbar) finder.a(R.id.toolbar);
        recyclerView = (RecyclerView) finder.a(R.id.list);

        View ViewApply = finder.a(R.id.apply);
        // The listener is set only when the layout has an apply view, so a layout without one does
        // not throw here.
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSubCategoriesActivity_.this.finishWithSelection();
                }
            });
        }
    }

    /**
     * Entry point for callers; childCategoryId goes into the extra read by readIntentExtras_.
     */
    public static FilterSubCategoriesActivity_.SubCategoriesIntentBuilder builder(Context context) {
        return new FilterSubCategoriesActivity_.SubCategoriesIntentBuilder(context);
    }

    public static class SubCategoriesIntentBuilder extends e.a.a.d.a_2<SubCategoriesIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public SubCategoriesIntentBuilder(Context context) {
            super(context, FilterSubCategoriesActivity_.class);
        }

        public FilterSubCategoriesActivity_.SubCategoriesIntentBuilder childCategoryId(int childcateordId) {
            super.a("childCategoryId", childcateordId);
            return this;
        }

        @Override
        public f b(int requestCode) {
            // The support fragment wins over the platform fragment, which wins over an Activity
            // context; a plain Context can only start the activity, so no result comes back.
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
