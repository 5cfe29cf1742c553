/*
 * Lists a store's reviews from the StoreReviewActivity's storeInfoResponse and fetches further
 * pages as the user scrolls. Each time the tab is both started and visible, viewDidAppear rebuilds
 * the adapter. An empty list shows the noContent view, and a first load of exactly PAGE_SIZE items
 * adds a scroll listener that calls loadMore near the end. loadMore enqueues a request for the
 * current page, and the callback appends the parsed reviews to the activity's list, refreshes the
 * adapter, advances page and clears isLoading.
 */
package com.norsabex.pricena.tabs;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity;
import com.norsabex.pricena.adapters.StoreReviewsAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ReviewsInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_reviews_tab)
public class ReviewsTab extends BaseFragment {
    @ViewById
    View noContent;
    @ViewById
    RecyclerView list;
    private StoreReviewsAdapter storeReviewsAdapter;
    /**
     * isLoading keeps the scroll listener from enqueuing a second request while one is in flight;
     * both callback paths clear it.
     */
    private boolean isStarted, isVisible, isLoading;
    private static final int PAGE_SIZE = 20;
    /**
     * Next page to request; it is set to 1 when paging starts and incremented after each
     * successful response.
     */
    private int page;
    private boolean hasMore;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }

    private void viewDidAppear() {
        StoreReviewActivity activity = (StoreReviewActivity) getActivity();
        if (activity != null) {
            list.setLayoutManager(new LinearLayoutManager(activity));
            storeReviewsAdapter = new StoreReviewsAdapter(activity.storeInfoResponse);
            list.setAdapter(storeReviewsAdapter);
            if (storeReviewsAdapter.getItemCount() == 0) {
                noContent.setVisibility(View.VISIBLE);
            } else if (storeReviewsAdapter.getItemCount() == PAGE_SIZE) {
                page = 1;
                hasMore = true;
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (hasMore && !isLoading) {
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // Loads ahead when the last visible row is within five of the end:
                                // with 20 reviews the threshold is 15, so seeing position 15
                                // triggers the request.
                                if (linearLayoutManager.findLastVisibleItemPosition() >= activity.storeInfoResponse.store_reviews.size() - 5) {
                                    isLoading = true;
                                    loadMore();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        StoreReviewActivity activity = (StoreReviewActivity) getActivity();
        if (activity != null) {
            Call<String> call = getApi().getReviewsPage(activity.getStoreId(), page, activity.getEncryptedTimestamp(), getToken());
            call.clone().enqueue(getStoreInfoPageCallback);
        }
    }

    Callback<String> getStoreInfoPageCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ArrayList<ReviewsInfo> store_reviews = ResponseParser.parseStoreInfo(response.body());
                // A short page ends paging: 20 results keep hasMore true, while 12 set it false so
                // the listener stops asking.
                hasMore = store_reviews.size() >= PAGE_SIZE;
                if (getActivity() != null) {
                    ((StoreReviewActivity) getActivity()).storeInfoResponse.store_reviews.addAll(store_reviews);
                    storeReviewsAdapter.notifyDataSetChanged();
                }
                // page advances on any successful response, even when the activity is gone and the
                // results were not stored.
                page++;
            } else {
                handleApiError(response.code(), this);
            }
            isLoading = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
            isLoading = false;
        }
    };
}
