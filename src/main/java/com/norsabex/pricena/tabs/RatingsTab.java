/*
 * Shows a product's ratings in a RecyclerView once the tab is both started and visible to the
 * user, building a RatingsAdapter from the hosting ProductDetailsActivity's productResponse and
 * logging a page path for analytics. onStart and setUserVisibleHint each record one half of that
 * condition and post viewDidAppear to the handler when both hold, so the setup runs after the
 * current lifecycle callback returns.
 */
package com.norsabex.pricena.tabs;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.adapters.RatingsAdapter;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ratings)
public class RatingsTab extends BaseFragment {
    @ViewById
    RecyclerView list;

    private RatingsAdapter ratingsAdapter;
    private boolean isVisible;
    private boolean isStarted;

    Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible) {
            handler.post(this::viewDidAppear);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            handler.post(this::viewDidAppear);
        }
    }

    private void viewDidAppear() {
        // The adapter doubles as a done flag: once it is set, later appearances of the tab skip
        // both the list setup and the analytics log.
        if (ratingsAdapter != null) {
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        if (activity != null) {
            ratingsAdapter = new RatingsAdapter(activity.productResponse);
            list.setAdapter(ratingsAdapter);
            //region Google analytics
            String url = "/product/" + activity.slug;
            // Path example: slug tv with pid 7 gives /product/tv-7#ratings, while a pid of 0 drops
            // the suffix and gives /product/tv#ratings; the country code and app locale are then
            // prepended as two leading segments.
            if (activity.getPid() != 0) {
                url += "-" + activity.getPid();
            }
            url += "#ratings";
            String countryCode = getPreferences().countryCode().get();
            String lang = getPreferences().appLocale().get();
            logStringToGA(countryCode + "/" + lang + url);
            //endregion
        }
    }
}
