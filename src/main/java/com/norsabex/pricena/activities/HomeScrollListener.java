/*
 * Requests the next page of home product groups while the home list scrolls down, reading and
 * writing the pagination state the activity shares with getProductGroupsCallBack.
 */
package com.norsabex.pricena.activities;

import android.support.v7.widget.RecyclerView;

class HomeScrollListener extends RecyclerView.OnScrollListener {

    final MainActivity activity;

    HomeScrollListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // load the next page of product groups while scrolling down
        if (dy > 0) {
            // A request starts only when none is in flight, no pull-to-refresh is running, and the
            // page index is not -1, the value getProductGroupsCallBack stores after an empty page.
            if (!activity.isPaginating && !activity.swipeRefresh.isRefreshing() &&
                    activity.getPreferences().homeSlidersPage().get() != -1) {
                // Set before the request starts, so further scroll events cannot queue a second
                // request for the same page.
                activity.isPaginating = true;
                activity.apiCall = activity.getApi().getProductSliders(4, activity.getPreferences().homeSlidersPage().get(), activity.getToken(), activity.getEncryptedTimestamp());
                activity.startApiCall(activity.getProductGroupsCallBack);
                // Deferred with post because RecyclerView does not allow adapter updates from
                // inside a scroll callback.
                activity.list.post(() -> {
                    if (activity.adapter != null) {
                        activity.adapter.setPagginating(true);
                    }
                });
            }
        }
    }
}
