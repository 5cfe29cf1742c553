/*
 * Concrete store-info tab that gives StoreInfoFragment its layout and list view. onCreateView
 * inflates fragment_store_general_info_tab unless the parent supplies a view. The a(hasViews)
 * callback finds the list in that root, and onDestroyView clears both references. Unlike the specs
 * tab it reads no arguments, and its builder only attaches the builder's bundle to a new instance.
 */
package com.norsabex.pricena.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import e.a.a.e.b_2;
import e.a.a.e.c_2;

import java.util.HashMap;

public final class StoreGeneralInfoTabFragment extends StoreInfoFragment implements e.a.a.c.a_2, e.a.a.e.a_2, b_2 {

    private View rootView;
    private final c_2 registry = new c_2();

    public StoreGeneralInfoTabFragment() {
        new HashMap<>();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    public static StoreGeneralInfoTabFragmentBuilder builder() {
        return new StoreGeneralInfoTabFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        list = null;
    }

    @Override
    public  <T extends View> T a(int id) {
        // Returns null whenever no root view exists, that is before onCreateView or after
        // onDestroyView.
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
            rootView = inflater.inflate(R.layout.fragment_store_general_info_tab, container, false);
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
        // bindStoreInfo in StoreInfoFragment uses this list without a null check, so it must be
        // set before that runs.
        list = (RecyclerView) hasViews.a(R.id.list);
    }


    public static class StoreGeneralInfoTabFragmentBuilder extends e.a.a.d.d_2<StoreGeneralInfoTabFragmentBuilder, StoreInfoFragment> {

        /**
         * The declared return type is StoreInfoFragment, so callers see only the base class.
         */
        public StoreInfoFragment a() {
            StoreGeneralInfoTabFragment frag = new StoreGeneralInfoTabFragment();
            frag.setArguments(this.a);
            return frag;
        }
    }

}
