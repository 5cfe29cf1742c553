package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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
 * Subclass of ImageSearchActivity that binds the toolbar and list, then calls setupScreen.
 */
@SuppressLint("Registered")
public final class ImageSearchActivity_ extends ImageSearchActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public ImageSearchActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // State is restored before super.onCreate; this screen reads no intent extras.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_image_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through goBack instead of the default handling, and
        // returning true stops further dispatch.
        if (item.getItemId() == android.R.id.home) {
            this.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs the binding after every layout change, which also calls setupScreen again each
        // time.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("like", like);
        outState.putInt("rate", rate);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        c_2.a((e.a.a.e.b_2) this);
        restoreState_(savedInstanceState);
    }

    private void restoreState_(Bundle savedInstanceState) {
        // On a first launch like and rate keep their defaults.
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
        // setupScreen runs only after toolbar and recyclerView are assigned from the new layout.
        this.setupScreen();
    }

    public static ImageSearchActivity_.ImageSearchIntentBuilder builder(Context context) {
        return new ImageSearchActivity_.ImageSearchIntentBuilder(context);
    }

    public static class ImageSearchIntentBuilder extends e.a.a.d.a_2<ImageSearchIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ImageSearchIntentBuilder(Context context) {
            super(context, ImageSearchActivity_.class);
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
