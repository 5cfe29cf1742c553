package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of FilterKeywordActivity that binds the keyword field and wires the root, clear and
 * apply views.
 */
@SuppressLint("Registered")
public final class KeywordRefineActivity_ extends FilterKeywordActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public KeywordRefineActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // No extras are read; only like and rate are restored before super.onCreate.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_keyword_refine);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinding after each layout change reattaches all three click listeners to the current
        // views.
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
        // Missing state leaves like and rate as they are.
        if (savedInstanceState == null) {
            return;
        }
        like = savedInstanceState.getInt("like");
        rate = savedInstanceState.getInt("rate");
    }

    @Override
    public void a(e.a.a.e.a_2 finder) {
        toolbar = (Toolbar) finder.a(R.id.toolbar);
        keywordField = (FontEditText) finder.a(R.id.keywordRefine);
        // The clear button uses the R.id.clearAll view from this layout.
        clearKeywordButton = (FontTextView) finder.a(R.id.clearAll);

        View ViewRoot = finder.a(R.id.root);
        View ViewApply = finder.a(R.id.apply);
        // A tap on the root view takes focus off the keyword field.
        if (ViewRoot!= null) {
            ViewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.unfocusKeywordField();
                }
            });
        }
        // Each listener is set only when its view exists, so a layout missing one view does not
        // throw.
        if (clearKeywordButton!= null) {
            clearKeywordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.clearKeyword();
                }
            });
        }
        if (ViewApply!= null) {
            ViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeywordRefineActivity_.this.applyKeyword();
                }
            });
        }
    }

    public static KeywordRefineActivity_.KeywordRefineIntentBuilder builder(Context context) {
        return new KeywordRefineActivity_.KeywordRefineIntentBuilder(context);
    }

    public static class KeywordRefineIntentBuilder extends e.a.a.d.a_2<KeywordRefineIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public KeywordRefineIntentBuilder(Context context) {
            super(context, KeywordRefineActivity_.class);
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
