/*
 * Lists a store's reviews with paged loading. setupList builds a StoreReviewsAdapter over the
 * activity's storeResponse. It shows emptyView when adapter.a() returns 0, and when it returns 20
 * it sets page to 1 and adds a scroll listener that fetches further pages. reviewsCallback appends
 * each page to store_reviews, calls adapter.d(), advances page and sets hasMore. The loading flag
 * keeps a second request from starting until the first one responds or fails.
 */
package com.norsabex.pricena.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.activities.StoreDetailActivity;
import com.norsabex.pricena.adapters.StoreReviewsAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.ReviewsInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewsListFragment extends ApiFragment {

    RecyclerView recyclerView;
    View emptyView;

    private StoreReviewsAdapter adapter;
    private boolean resumed;
    private boolean userVisible;
    private int page;
    /**
     * True while the last page returned at least 20 items; a shorter page ends paging.
     */
    private boolean hasMore;
    /**
     * Set before a request starts and cleared in both callback paths, so scrolling cannot queue
     * overlapping page requests.
     */
    private boolean loading;

    Callback<String> reviewsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                ArrayList<ReviewsInfo> newReviews = ApiResponseParser.parseReviewsInfoList(response.a());
                // For example, 20 new items keep hasMore true, while 7 set it false and stop
                // further fetches.
                hasMore = newReviews.size() >= 20;
                if (h() != null) {
                    ((StoreDetailActivity) h()).storeResponse.store_reviews.addAll(newReviews);
                    adapter.d();
                }
                // page advances only when response.e() is true, so a failed page is requested
                // again on the next scroll.
                page++;
            } else {
                handleErrorResponse(response.b(), this);
            }
            loading = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
            loading = false;
        }

    };
    private void loadReviewsPage() {
        StoreDetailActivity activity = (StoreDetailActivity) h();
        if (activity!= null) {
            // clone() gives a fresh Retrofit Call each time, since a Call object can be executed
            // only once.
            getApi().getReviewsPage(activity.getStoreSlug(), page, activity.getLanguage(), getCountryCode()).clone().enqueue(reviewsCallback);
        }
    }

    private void setupList() {
        StoreDetailActivity activity = (StoreDetailActivity) h();
        if (activity != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new StoreReviewsAdapter(activity.storeResponse);
            recyclerView.setAdapter(adapter);
            if (adapter.a() ==  0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (adapter.a() == 20) {
                page = 1;
                hasMore = true;
                recyclerView.a(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (hasMore && !loading) {
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).I();
                                // Fetches once I() reaches within 5 of the list size: with 20
                                // reviews loaded, the request fires at 15 or more.
                                if (lastVisible >= activity.storeResponse.store_reviews.size() - 5) {
                                    loading = true;
                                    loadReviewsPage();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void Y() {
        super.Y();
        resumed = true;
        // Runs each time the fragment becomes resumed and visible, building a new adapter over the
        // same store_reviews list.
        if (userVisible && resumed) {
            setupList();
        }
    }

    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (resumed && userVisible) {
            setupList();
        }
    }
}
