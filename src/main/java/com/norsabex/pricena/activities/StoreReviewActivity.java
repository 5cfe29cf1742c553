/*
 * Shows one store's page: a header with logo, review count and average score drawn as five stars,
 * and a pager of three tabs for reviews, general info and policies. On first start, onStart shows
 * a loader and requests the store info. storeInfoCallback parses the reply into storeInfoResponse,
 * sets the title, logs a page view and calls initTabs. initTabs fills the header, builds the pager
 * and hides the loader. storeInfoResponse is the shared state: while it is null a fetch is made,
 * and once set, later starts rebuild the header and tabs from it without a new request.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreInfoResponse;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.tabs.PoliciesTab_;
import com.norsabex.pricena.tabs.ReviewsTab_;
import com.norsabex.pricena.tabs.StoreGeneralInfoTab_;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_store_review)
public class StoreReviewActivity extends BaseActivity {

    @ViewById
    TabLayout tabs;

    @ViewById
    ViewPager pager;

    @ViewById
    ImageView storeLogo;
    @ViewById
    ImageView star1;
    @ViewById
    ImageView star2;
    @ViewById
    ImageView star3;
    @ViewById
    ImageView star4;
    @ViewById
    ImageView star5;
    @ViewById
    FontTextView reviewsNumber;
    @ViewById
    FontTextView reviewsCount;
    @ViewById
    Toolbar toolbar;
    @ViewById
    LinearLayout starsLayout;
    @ViewById
    LinearLayout headerLayout;
    @ViewById
    FontButton seeAll;

    /**
     * When the caller leaves this false, which is the default for a missing extra, init makes the
     * see-all button visible.
     */
    @Extra
    boolean seeAllHidden;

    /**
     * Identifies the store for the info request, the see-all search filter, the add-review screen
     * and the analytics path.
     */
    @Extra
    String storeId;

    @InstanceState
    public int page;

    /**
     * Null until the info request succeeds; onStart checks it to decide between fetching and
     * reusing.
     */
    public StoreInfoResponse storeInfoResponse;

    @Override
    protected void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> goBack());

        // onStart runs again each time the screen returns to view, for example after the
        // add-review screen, so the cached response stops a repeat request.
        if(storeInfoResponse == null) {

            showLoader();

            // The call is stored in the inherited apiCall field before startApiCall is invoked
            // with the callback that consumes the result.
            apiCall = getApi().getStoreInfo(storeId, getEncryptedTimestamp(), getToken());
            startApiCall(storeInfoCallback);
        }
        else{
            //no need to get again.
            toolbar.setTitle(storeInfoResponse.store_info.Name);
            initTabs();
        }
    }

    @AfterViews
    void init(){
        if(!seeAllHidden) {
            seeAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires storeInfoResponse and its store_info to be set; the header stays hidden until this
     * method has filled it.
     */
    private void setupHeader(){

        // Wraps the review count in parentheses, so a list of 12 reviews shows "(12)".
        reviewsNumber.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s%s%s","(", String.valueOf(storeInfoResponse.store_reviews.size()),")"));
        // Shows the average-rating label followed by the raw score string; a zero score replaces
        // this text further down.
        reviewsCount.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.average_rating), storeInfoResponse.store_info.ReviewScore));

        // The logo is loaded by file name from the stores image folder under the application's
        // image host.
        String logoUrl = PricenaApplication.getImageHomeUrl()+"/images/stores/"+ storeInfoResponse.store_info.StoreLogo;

        Picasso.with(this).load(logoUrl).into(storeLogo);

        // Double.parseDouble throws NumberFormatException for a non-numeric score and
        // NullPointerException for a null one, so the score must be a numeric string.
        double productReview = Double.parseDouble(storeInfoResponse.store_info.ReviewScore);

        // A score of exactly zero hides the whole star row and shows the no-reviews text instead
        // of the average.
        if(productReview == 0){
            starsLayout.setVisibility(View.GONE);
            reviewsCount.setText(reviewsCount.getContext().getString(R.string.no_reviews_yet));
        }


        // Maps the score to the nearest half star using quarter-wide bands: 3.4 falls in [3.25,
        // 3.75) and becomes 3.5, and 4.8 becomes 5. A score above zero but below 1 matches no band
        // and stays 0.
        double rating = 0.0;

        if (productReview >= 1 && productReview < 1.25 ) {
            rating = 1;
        }
        if (productReview >= 1.25 && productReview <1.75) {
            rating = 1.5;
        }
        if (productReview >= 1.75 && productReview <2.25) {
            rating = 2;
        }
        if (productReview >= 2.25 && productReview< 2.75) {
            rating = 2.5;
        }
        if (productReview >= 2.75 && productReview <3.25) {
            rating = 3;
        }
        if (productReview >= 3.25 && productReview< 3.75) {
            rating = 3.5;
        }
        if (productReview >= 3.75 && productReview<4.25 ) {
            rating = 4;
        }
        if (productReview >= 4.25 && productReview< 4.75) {
            rating = 4.5;
        }
        if (productReview >= 4.75) {
            rating = 5;
        }

        // Each rating value selects one fixed pattern of full, half and empty stars; for example
        // 2.5 gives two full stars, a half star and two empty ones. A rating of 1 shows one full
        // star and no half, because the bands never produce 0.5.
        if (rating == 0) {
            star1.setImageResource(R.drawable.star_empty);
            star2.setImageResource(R.drawable.star_empty);
            star3.setImageResource(R.drawable.star_empty);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }

        if (rating == 1) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_empty);
            star3.setImageResource(R.drawable.star_empty);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 2) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_empty);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 3) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_full);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 4) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_full);
            star4.setImageResource(R.drawable.star_full);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 5) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_full);
            star4.setImageResource(R.drawable.star_full);
            star5.setImageResource(R.drawable.star_full);
        }
        if (rating == 1.5) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_half_full);
            star3.setImageResource(R.drawable.star_empty);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 2.5) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_half_full);
            star4.setImageResource(R.drawable.star_empty);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 3.5) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_full);
            star4.setImageResource(R.drawable.star_half_full);
            star5.setImageResource(R.drawable.star_empty);
        }
        if (rating == 4.5) {
            star1.setImageResource(R.drawable.star_full);
            star2.setImageResource(R.drawable.star_full);
            star3.setImageResource(R.drawable.star_full);
            star4.setImageResource(R.drawable.star_full);
            star5.setImageResource(R.drawable.star_half_full);

        }

        headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a search limited to this store. In left-to-right locales the title is the store name
     * followed by the localized products word; in right-to-left locales a fixed prefix string
     * comes before the name.
     */
    @Click(R.id.seeAll)
    void seeAll(){
        SearchParams config = new SearchParams();
        config.stores = storeId;
        ActivityHelpers.startSearchActivity(this, config, !SystemHelpers.isRTL() ?
                String.format("%s %s", storeInfoResponse.store_info.Name, getString(R.string.products)) :
                String.format("%s %s", "منتجات", storeInfoResponse.store_info.Name));

    }

    /**
     * Called only once storeInfoResponse is set. The header is filled first, then the adapter is
     * attached before the tab layout is linked so that the tabs can take their titles from it.
     */
    private void initTabs(){

        setupHeader();

        pager.setAdapter( new ViewPagerAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);

        // Index 1 is the info tab, so a store without reviews opens on its details instead of an
        // empty list.
        if(storeInfoResponse.store_reviews.size() == 0)
            pager.setCurrentItem(1); //no reviews: show the info tab.

        hideLoader();
        tabs.setVisibility(View.VISIBLE);
    }

    private void goBack() {
        finish();
    }

    public String getStoreId() {
        return storeId;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back simply finishes, the same as the toolbar's up arrow.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Serves a fixed three pages. getItem and getPageTitle must keep the same order: 0 reviews, 1
     * info, 2 policies.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        final int NUM_ITEMS = 3;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 2 would return null; getCount keeps the pager within that
            // range.
            Fragment fragment = null;

            if (position == 0) {
                fragment = ReviewsTab_.builder().build();
            }

            if (position == 1) {
                fragment = StoreGeneralInfoTab_.builder().build();
            }

            if (position==2){
                fragment = PoliciesTab_.builder().build();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = null;

            switch (position) {

                case 0:
                    // Every tab title is prefixed with a tab character.
                    title = "\t" + getString(R.string.Reviews);
                    break;

                case 1:
                    title = "\t" + getString(R.string.info);
                    break;

                case 2:
                    title = "\t" + getString(R.string.policies);
                    break;


            }
            return title;
        }

        /**
         * Returning null means this adapter hands no saved fragment state back to the pager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Click(R.id.addReview)
    void addReview(){
        // A non-empty stored user name is taken as logged in; otherwise the login and sign-up
        // screen opens instead of the review form.
        if(!PricenaApplication.getPreferences().userName().get().isEmpty()){

            AddReviewActivity_.intent(this)
                    .defaultStoreId(storeId)
                    .start();
        }
        else {
            LoginSignUpActivity_.intent(this).start();
        }
    }

    private final Callback<String> storeInfoCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(response.isSuccessful()){
                // A successful reply whose store_info is null still counts as a failure and shows
                // the unavailable dialog, which finishes the screen.
                storeInfoResponse = ResponseParser.parseStoreInfoResponse(response.body());

                if (storeInfoResponse.store_info != null) {

                    toolbar.setTitle(storeInfoResponse.store_info.Name);

                    // Logs a path built as country code, locale, "store" and the store id, with
                    // "?ref=push" added when the push flag is set. The flag is then cleared so
                    // later views are not counted as coming from a push.
                    logStringToGA(String.format(Locale.ENGLISH, "%s/%s/store/%s%s",
                            getPreferences().countryCode().get(),
                            getPreferences().appLocale().get(),
                            storeId,
                            getPreferences().openingPush().get() ? "?ref=push" : ""));

                    //reset flag
                    getPreferences().openingPush().put(false);

                    initTabs();
                }
                else{
                    showInfoDialogAndFinish(null, getString(R.string.store_info_unavailable));
                }
            }
            else{
                // Non-success HTTP codes and transport failures both go to the shared error
                // handler, together with this callback.
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
