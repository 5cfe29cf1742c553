package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.f;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.adapters.ReviewAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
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

    int reviewPosition;
    ArrayList<Review> reviews;
    private ReviewAdapter adapter;

    int page;

    //==============================================
    //
    // Connection callbacks
    //
    //==============================================
    private final Callback<String> loadCallback = new Callback<String>() {
        // Appends the parsed reviews to the list, creating it on the first response.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response.e()) {
                if (ReviewsActivity.this.reviews == null) {
                    ReviewsActivity.this.reviews = new ArrayList<>();
                }
                ReviewsActivity.this.reviews.addAll(ApiResponseParser.parseReviews(response.a()));
                if (ReviewsActivity.this.reviews.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else {
                    // Fewer than 32 reviews in total is taken as the end of the list.
                    if(reviews.size() < 32)
                        recyclerView.b((RecyclerView.OnScrollListener) null);
                    showReviews();
                }


            } else {
                onErrorResponse(response.b(), this);
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            onConnectionFailure(t, this);
        }

    };

    private final Callback<String> deleteCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {

                StatusMsg msg = ApiResponseParser.parseStatusMsg(response.a());

                // Any server message is shown whether the delete succeeded or not.
                if (!msg.msg.isEmpty())
                    showMessage(msg.msg);

                // The row is removed only on status 200, at the position saved in confirmDelete.
                if (msg.status == 200) {
                    adapter.removeReview(reviewPosition);
                    if (adapter.a() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                onErrorResponse(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            onConnectionFailure(t, this);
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
        if (reviews.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else {
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ReviewAdapter(reviews);
                recyclerView.setAdapter(adapter);
            } else
                adapter.d();
        }
    }

    //==============================================
    //
    // OnClick
    //
    //==============================================

    void openAddReview() {
        // An empty session token means no logged-in user, so login is opened instead of the
        // add-review screen.
        if (getSession().getToken().isEmpty()) {
            LoginActivity_.intent(this).a();
        } else {
            AddReviewActivity_.intent(this).a();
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
    public void confirmDelete(int position) {
        // The position is saved for deleteCallback, which removes the row after the server
        // replies.
        this.reviewPosition = position;
        f.d_2 deleteBuilder = new f.d_2(this);
        deleteBuilder.a(R.string.are_you_sure_delete_review);
        deleteBuilder.j(R.string.delete_review);
        deleteBuilder.i(R.color.green_6ebd44);
        deleteBuilder.f(R.string.no);
        deleteBuilder.e(R.color.green_6ebd44);
        deleteBuilder.c(R.color.black_000000);

        deleteBuilder.c((dialog, which) -> {
            currentCall = getApi().deleteReview(String.valueOf(reviews.get(position).ID),
                    getUserToken(), getLanguageCode());
            enqueue(deleteCallback);
        });

        currentDialog = deleteBuilder.a();

        if (!isFinishing()) {
            currentDialog.show();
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
        if (s() != null)
            s().d(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Reviews are requested only while none are held; later onStart calls show the existing
        // list.
        if (reviews == null) {
            currentCall = getApi().getReviews(page, getUserToken(), getLanguageCode());
            enqueue(loadCallback);
        } else {
            showReviews();
        }
    }

}
