/*
 * Shows the used-product listings of the product held by the host ProductDetailsActivity, or, when
 * there are none, an empty state with buttons to widen the filters or switch to online shops.
 * Set-up runs in viewDidAppear, which waits until the fragment is both started and visible.
 * onStart and setUserVisibleHint each set one flag and call it once the other is already set, so
 * their call order does not matter.
 */
package com.norsabex.pricena.tabs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.activities.ProductOptionsActivity_;
import com.norsabex.pricena.adapters.UsedProductsAdapter;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.views.FontButton;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_used_stores_tab)
public class UsedProductsTab extends BaseFragment {

    @ViewById
    RecyclerView list;

    @ViewById
    LinearLayout noShops;
    @ViewById
    FontButton btnCheckShops;
    @ViewById
    FontButton btnEditFilters;

    private UsedProductsAdapter usedProductsAdapter;

    /**
     * Together with isVisible, this gates viewDidAppear, and both must be true before the tab is
     * set up.
     */
    private boolean isStarted;
    private boolean isVisible;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible)
            viewDidAppear();
    }

    /**
     * Runs again each time the tab becomes visible while started, so the adapter and click
     * listeners are rebuilt every time. The host must be a ProductDetailsActivity or the cast
     * throws.
     */
    private void viewDidAppear() {

        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        if (activity != null) {
            if (activity.productResponse.productDetailsUsed.size() == 0) {
                noShops.setVisibility(View.VISIBLE);

                // Each of the two empty-state buttons takes half the screen width.
                btnEditFilters.getLayoutParams().width = ScreenHelpers.getScreenWidth(getContext()) / 2;
                btnCheckShops.getLayoutParams().width = ScreenHelpers.getScreenWidth(getContext()) / 2;

                btnEditFilters.setOnClickListener(v -> {
                    // if used product is empty, then probably the current
                    // filter is over specific. Allow user to widen the filter
                    // from the current filter screen

                    getPreferences().productResponse().put(new Gson().toJson(activity.productResponse));

                    // With variations present, the current variation string seeds both the initial
                    // and current options of the options screen; without them it opens with no
                    // preset options.
                    if (activity.productResponse.productsModelVariations.size() > 0) {
                        ProductOptionsActivity_.intent(getActivity())
                                .initialOptions(activity.variationString)
                                .currentOptions(activity.variationString)
                                .startForResult(10000);
                    } else {
                        ProductOptionsActivity_.intent(getContext())
                                .startForResult(10000);
                    }
                });
            } else {
                list.setLayoutManager(new LinearLayoutManager(activity));
                usedProductsAdapter = new UsedProductsAdapter(activity.productResponse);
                list.setAdapter(usedProductsAdapter);
            }

            // Set in both branches, so the button works whether or not listings exist.
            btnCheckShops.setOnClickListener(view -> activity.showOnlineShops());

            String logStr = "/product/" + activity.slug;
            if (activity.getPid() != 0) {
                logStr += "-" + activity.getPid();
            }

            // For slug "abc" and pid 42 this is "/product/abc-42#used", logged with the country
            // code and locale in front; a pid of 0 leaves off the "-42" part.
            String tabStr = logStr + "#used";
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + tabStr);
        }
    }

    /**
     * Forwards to the host activity, which must be a ProductDetailsActivity.
     */
    void setSwipingEnabled(boolean flag) {
        ((ProductDetailsActivity) getActivity()).setSwipingEnabled(flag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            // The fragment has become visible
            viewDidAppear();
        }
    }
}
