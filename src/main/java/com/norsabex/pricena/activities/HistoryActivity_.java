package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.d.f;
import e.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of RecentlyViewedActivity that binds the history list views and sets up the layout
 * manager once the views exist.
 */
@SuppressLint("Registered")
public final class HistoryActivity_ extends RecentlyViewedActivity implements e.a.a.c.a_2, e.a.a.e.a_2, e.a.a.e.b_2 {

    private final c_2 injector = new c_2();

    public HistoryActivity_() {
        // the map is created but never kept
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered while the superclass is created go to this activity's notifier
        c_2 previousNotifier = c_2.a(injector);
        // No intent extras are read; only like and rate are restored before super.onCreate.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_history);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change rebinds the views and runs setupLayoutManager again.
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
        // Missing state leaves like and rate untouched.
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
        emptyView = finder.a(R.id.noContent);
        progressBar = (ProgressBar) finder.a(R.id.progressBar);

        View ViewClearAll = finder.a(R.id.clearAll);
        if (ViewClearAll!= null) {
            ViewClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryActivity_.this.confirmClearHistory();
                }
            });
        }
        // Called after recyclerView is bound, so the layout manager is attached to the view from
        // the current layout.
        setupLayoutManager();
    }

    public static HistoryActivity_.HistoryIntentBuilder builder(Context context) {
        return new HistoryActivity_.HistoryIntentBuilder(context);
    }

    public static class HistoryIntentBuilder extends e.a.a.d.a_2<HistoryIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public HistoryIntentBuilder(Context context) {
            super(context, HistoryActivity_.class);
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

    /**
     * Hands the superclass callback to e.a.a.b_2 as a Runnable with a zero delay, under the empty
     * tag.
     */
    @Override
    void onHistoryLoaded() {
        e.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                HistoryActivity_.super.onHistoryLoaded();
            }
        }, 0L);
    }

    @Override
    void fetchHistoryPage() {
        // The superclass fetch runs inside an e.a.a.a_2.b_2 task built with an empty id, zero
        // delay and empty serial.
        e.a.a.a_2.a(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    HistoryActivity_.super.fetchHistoryPage();
                } catch (Throwable e) {
                    // Any Throwable from the fetch goes to the default uncaught exception handler
                    // rather than being lost in the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
