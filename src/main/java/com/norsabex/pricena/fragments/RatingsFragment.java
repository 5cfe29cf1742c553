/*
 * Lists a product's ratings in a RecyclerView through a RatingsAdapter built from the activity's
 * productResponse. Y() and j(boolean) post loadRatings to a Handler on the current thread's Looper
 * once the fragment is both resumed and visible, so setup runs on a later pass of the message
 * loop. The adapter == null guard makes setup happen once, unless the cast activity was null, in
 * which case a later call tries again. Setup also sets the action bar title to the product path
 * followed by "#ratings".
 */
package com.norsabex.pricena.fragments;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.adapters.RatingsAdapter;

public class RatingsFragment extends ApiFragment {

    RecyclerView recyclerView;

    private boolean resumed;
    private boolean userVisible;
    private RatingsAdapter adapter;
    Handler handler = new Handler();

    private void loadRatings() {
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(h()));
            ProductActivity activity = (ProductActivity) h();
            if (activity!= null) {
                adapter = new RatingsAdapter(activity.productResponse);
                recyclerView.setAdapter(adapter);
                String url = "/product/" + activity.slug;
                if (activity.getProductId() != 0) {
                    url += "-" + activity.getProductId();
                }
                setActionBarTitle(getSettings().getBaseUrl() + "/" + getSettings().getPathSegment() + url + "#ratings");
            }
        }
    }

    @Override
    public void Y() {
        super.Y();
        resumed = true;
        if (userVisible) {
            handler.post(this::loadRatings);
        }
    }

    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (resumed && userVisible) {
            handler.post(this::loadRatings);
        }
    }
}
