/*
 * Shows the user's own reviews, loaded in onStart when none are held yet, and lets the user delete
 * one after a confirmation dialog. removeReview stores the tapped position in reviewPosition
 * before asking. deleteCallback reads that position to remove the row once the server reports
 * status 200. openAddReview sends a user with no stored name to login before the add-review
 * screen.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.adapters.MyReviewsAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Review;
import com.norsabex.pricena.api.entities.StatusMsg;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a list of reviews by user
 */
@SuppressLint("Registered")
public class ReviewsActivity extends BaseActivity {

    Toolbar toolbar;

    View emptyView;

    RecyclerView recyclerView;

    /**
     * Written by removeReview before the dialog opens and read by deleteCallback when the server
     * answers.
     */
    int reviewPosition;
    /**
     * Null until the first successful load; onStart uses null to decide whether to fetch.
     */
    ArrayList<Review> reviews;
    private MyReviewsAdapter adapter;

    int page;

    //==============================================
    //
    // Connection callbacks
    //
    //==============================================
    private final Callback<String> loadCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response.isSuccessful()) {
                // Created on the first successful response, so a failed load leaves it null and
                // the next onStart fetches again.
                if (ReviewsActivity.this.reviews == null) {
                    ReviewsActivity.this.reviews = new ArrayList<>();
                }
                ReviewsActivity.this.reviews.addAll(ResponseParser.parseReviews(response.body()));
                if (ReviewsActivity.this.reviews.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else {
                    if(reviews.size() < 32)
                        recyclerView.removeOnScrollListener((RecyclerView.OnScrollListener) null);
                    showReviews();
                }


            } else {
                handleApiError(response.code(), this);
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }

    };

    private final Callback<String> deleteCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                // The server's message is shown whenever it is non-empty, whatever the status.
                StatusMsg msg = ResponseParser.parseStatusMsg(response.body());

                if (!msg.msg.isEmpty())
                    showInfoDialog(msg.msg);

                // The row is removed only on status 200, at the position saved in removeReview.
                if (msg.status == 200) {
                    adapter.remove(reviewPosition);
                    // Deleting the last review brings back the empty view.
                    if (adapter.getItemCount() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }

    };

    //==============================================
    //
    // Methods
    //
    //==============================================

    /**
     * Show reviews to user
     */
    private void showReviews() {
        // The adapter is created once; later calls only refresh it over the same list.
        if (reviews.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else {
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new MyReviewsAdapter(reviews);
                recyclerView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }

    //==============================================
    //
    // OnClick
    //
    //==============================================

    void openAddReview() {
        // An empty stored user name is treated as not logged in, so login opens instead.
        if (getPreferences().userName().get().isEmpty()) {
            LoginActivity_.intent(this).start();
        } else {
            AddReviewActivity_.intent(this).start();
        }
    }

    //==============================================
    //
    // Dialogs
    //
    //==============================================

    /**
     * Confirm delete
     */
    public void removeReview(int position) {
        // Saved for deleteCallback, which removes the row at this position after the server
        // confirms.
        this.reviewPosition = position;
        MaterialDialog.Builder deleteBuilder = new MaterialDialog.Builder(this);
        deleteBuilder.content(R.string.are_you_sure_delete_review);
        deleteBuilder.positiveText(R.string.delete_review);
        deleteBuilder.positiveColorRes(R.color.green_6ebd44);
        deleteBuilder.negativeText(R.string.no);
        deleteBuilder.negativeColorRes(R.color.green_6ebd44);
        deleteBuilder.contentColorRes(R.color.black_000000);

        deleteBuilder.onPositive((dialog, which) -> {
            // The request carries the ID of the review at the tapped position. The row stays in
            // the list until the response arrives.
            apiCall = getApi().deleteReview(String.valueOf(reviews.get(position).ID),
                    getEncryptedTimestamp(), getToken());
            startApiCall(deleteCallback);
        });

        materialDialog = deleteBuilder.build();

        // Avoids showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            materialDialog.show();
        }

    }

    //==============================================
    //
    // Lifecycle
    //
    //==============================================

    @Override
    protected void onStart() {
        super.onStart();

        this.toolbar.setTitle(R.string.my_reviews);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Reviews already held are shown again without a request; otherwise a fetch starts.
        if (reviews == null) {
            apiCall = getApi().getReviews(page, getEncryptedTimestamp(), getToken());
            startApiCall(loadCallback);
        } else {
            showReviews();
        }
    }

}
