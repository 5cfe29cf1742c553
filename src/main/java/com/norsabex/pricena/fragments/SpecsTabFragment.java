/*
 * Concrete specs tab that gives ProductSpecsFragment its layout, views and slug argument. onCreate
 * reads the slug from the arguments, and onCreateView inflates fragment_specs_tab unless the
 * parent returns a view. The a(hasViews) callback looks up the list and progress views, and
 * onDestroyView clears those references again. The nested builder puts the slug into the arguments
 * bundle of a new instance.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.e.b_2;
import e.a.a.e.c_2;

import java.util.HashMap;

public final class SpecsTabFragment extends ProductSpecsFragment implements e.a.a.c.a_2, e.a.a.e.a_2, b_2 {

    private View rootView;
    private final c_2 registry = new c_2();

    public SpecsTabFragment() {
        new HashMap<>();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
        injectFragmentArguments();
    }

    public static SpecsTabFragmentBuilder builder() {
        return new SpecsTabFragmentBuilder();
    }

    /**
     * Without a slug key, slug keeps its current value, which is null on a fresh instance.
     */
    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if(args != null)
        {
            if(args.containsKey("slug"))
            {
                this.slug = (String) args.getString("slug");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding the destroyed view hierarchy;
        // the null checks on progressView in ProductSpecsFragment cover the time after this.
        rootView = null;
        list = null;
        progressView = null;
    }

    @Override
    public  <T extends View> T a(int id) {
        if (rootView == null) {
            return null;
        }

        return (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this fragment's notifier while it is being created, then restore the previous one
        c_2 previousNotifier = c_2.a(registry);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_specs_tab, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registry.a((e.a.a.e.a_2) this);
    }

    @Override
    public void a(e.a.a.e.a_2 hasViews) {
        // The casts require the layout's list to be a RecyclerView and its progressBar a
        // RelativeLayout; an id that isn't found yields null.
        list = (RecyclerView) hasViews.a(R.id.list);
        progressView = (RelativeLayout) hasViews.a(R.id.progressBar);
    }


    public static class SpecsTabFragmentBuilder extends e.a.a.d.d_2<SpecsTabFragmentBuilder, ProductSpecsFragment> {

        public ProductSpecsFragment a() {
            SpecsTabFragment frag = new SpecsTabFragment();
            frag.setArguments(this.a);
            return frag;
        }

        public SpecsTabFragmentBuilder withSlug(String slug)

        {
            this.a.putString("slug", slug);

            return this;
        }
    }

}
