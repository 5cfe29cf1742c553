package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.InternationalStore;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclass of StoreOptionsActivity that reads the store list, product id and slug from the intent
 * and keeps storeUrl across recreation.
 */
@SuppressLint("Registered")
public final class InternationalMoreOptionsActivity_ extends StoreOptionsActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public InternationalMoreOptionsActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // Extras and saved state are read first, so stores, productId, categoryName and storeUrl
        // are set before super.onCreate.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier becomes current again once creation is done.
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_more_options);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // A new intent overwrites only the fields whose keys it carries.
        readIntentExtras_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home navigation goes through goBack and consumes the event.
            this.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("like", like);
        outState.putInt("rate", rate);
        // storeUrl is saved under the key url, which restoreState_ reads back.
        outState.putString("url", storeUrl);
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
        if (extras_!= null) {
            if (extras_.containsKey("internationalStores")) {
                // The list is read back as a Serializable and cast to ArrayList without a check,
                // so the builder must put an ArrayList under internationalStores.
                stores = (ArrayList<InternationalStore>) extras_.getSerializable("internationalStores");
            }
            if (extras_.containsKey("pid")) {
                // pid is stored as a long; reading it with getInt would not find it as an int.
                productId = extras_.getLong("pid");
            }
            if (extras_.containsKey("slug")) {
                // The slug extra is stored in categoryName.
                categoryName = extras_.getString("slug");
            }
        }
    }

    private void restoreState_(Bundle savedInstanceState) {
        // Without saved state, storeUrl stays as it was and is not cleared.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
        storeUrl = savedInstanceState.getString("url");
    }

    @Override
    public void a(e.a.a.e.a_2 finder) {
        recyclerView = (RecyclerView) finder.a(R.id.list);
        toolbar = (Toolbar) finder.a(R.id.toolbar);
    }

    public static InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder builder(Context context) {
        return new InternationalMoreOptionsActivity_.InternationalMoreOptionsIntentBuilder(context);
    }

    public static class InternationalMoreOptionsIntentBuilder extends e.a.a.d.a_2<InternationalMoreOptionsIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public InternationalMoreOptionsIntentBuilder(Context context) {
            super(context, InternationalMoreOptionsActivity_.class);
        }

        /**
         * The key names must match those in readIntentExtras_: pid, slug and internationalStores.
         */
        public InternationalMoreOptionsIntentBuilder pid(long pid) {
            super.a("pid", pid);
            return this;
        }

        public InternationalMoreOptionsIntentBuilder slug(String slug) {
            super.a("slug", slug);
            return this;
        }

        public InternationalMoreOptionsIntentBuilder internationalStores(ArrayList<InternationalStore> internationalStores) {
            super.a("internationalStores", internationalStores);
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
