package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.StatusMsg;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.utils.PreferencesManager;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontEditText;
import com.norsabex.pricena.views.FontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for writing a store review. A store is chosen first and checked for eligibility, then
 * every question, a star rating and a body of 20 to 1500 characters are required before the review
 * is sent.
 */
@SuppressLint("Registered")
public class AddReviewActivity extends BaseActivity {

    Toolbar toolbar;

    FontTextView storeNameText;

    FontEditText titleField;

    FontEditText nameField;

    FontEditText detailsField;

    FontEditText bodyField;

    Button priceYesButton;

    Button priceNoButton;

    Button priceUnsureButton;

    Button nameYesButton;

    Button nameNoButton;

    Button parkingYesButton;

    Button parkingNoButton;

    Button serviceYesButton;

    Button serviceUnsureButton;

    Button serviceNoButton;

    Button staffYesButton;

    Button staffNoButton;

    ImageView rating1Image;

    ImageView rating2Image;

    ImageView rating3Image;

    ImageView rating4Image;

    ImageView rating5Image;

    FontButton submitButton;

    LinearLayout detailsLayout;

    FontTextView titleLabel;

    FontTextView storeLabel;

    FontTextView nameLabel;

    FontTextView priceLabel;

    FontTextView parkingLabel;

    FontTextView nameAnswerLabel;

    FontTextView serviceLabel;

    FontTextView staffLabel;

    FontTextView bodyLabel;

    FontTextView ratingLabel;

    /**
     * Each answer stays null until its button is tapped. validateAndSubmit refuses to send while
     * any of them is null, except parkingAnswer when priceAnswer is "2".
     */
    String priceAnswer;
    String nameAnswer;
    String parkingAnswer;
    String serviceAnswer;
    String staffAnswer;
    /**
     * True while parkingAnswer holds the "0" put there by selectPriceYes rather than one the user
     * tapped.
     */
    boolean parkingSetByPrice;

    /**
     * Stays 0 until a star is tapped; 0 counts as no rating during validation.
     */
    int rating;
    /**
     * Index into the array from PreferencesManager.getStores(true). It is used again at submit time
     * against a fresh call, so both calls must return stores in the same order.
     */
    int selectedStoreIndex;

    boolean allowedToReview;

    /**
     * When null, loadSelectedStore opens the store picker instead of looking up a store.
     */
    String storeId;

    private final Callback<String> submitCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Progress is hidden before branching so it is cleared on both success and error.
            hideLoader();
            if (response.isSuccessful()) {
                StatusMsg statusMsg = ResponseParser.parseStatusMsg(response.body());
                // A message from the server takes priority and is shown with an empty title. Only
                // when it is empty is the default thank-you and pending text shown.
                if (!TextUtils.isEmpty(statusMsg.msg)) {
                    showInfoDialogAndFinish("", statusMsg.msg);
                } else {
                    showInfoDialogAndFinish(
                            getString(R.string.review_thank_you),
                            getString(R.string.your_review_is_currently_pending)
                    );
                }
            } else
                handleApiError(response.code(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private final Callback<String> eligibilityCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            if (response.isSuccessful()) {
                // When the server says no, the store name is cleared. An empty store name fails
                // validation, so the review cannot be sent for that store.
                allowedToReview = ResponseParser.getIsStoreReviewed(response.body());
                if (!allowedToReview) {
                    storeNameText.setText("");
                    showInfoDialog(null, getString(R.string.you_are_allowed_to_review), null);
                }
            } else
                handleApiError(response.code(), this);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    private void showCancelDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.are_you_sure_you_want_to_cancel));
        builder.positiveText(R.string.yes);
        builder.positiveColorRes(R.color.green_6ebd44);
        builder.negativeText(R.string.no);
        builder.cancelable(false);
        builder.negativeColorRes(R.color.green_6ebd44);
        // The positive choice closes the screen and drops whatever was typed.
        builder.onPositive((dialog, which) -> finish());
        materialDialog = builder.build();
        // The dialog is not shown on a finishing activity, because showing a window there can
        // fail.
        if (!isFinishing())
            materialDialog.show();
    }

    /**
     * Runs from onStart, so it runs again whenever the screen becomes visible. With no storeId
     * this reopens the picker each time.
     */
    private void loadSelectedStore() {
        if (storeId == null)
            showStorePicker();
        else {
            StoreItem[] data = PreferencesManager.getStores(true);
            // The loop does not stop at a match. If several stores share the ID, each match starts
            // a check and the last one sets selectedStoreIndex. If none match, the store name
            // stays empty and nothing is requested.
            for (int i = 0; i < data.length; i++)
                if (data[i].StoreID.equals(storeId)) {
                    selectedStoreIndex = i;
                    storeNameText.setText(data[i].Name);
                    // Asks the server whether this store was already reviewed this month.
                    // eligibilityCallback handles the answer.
                    apiCall = getApi().isReviewedThisMonth(data[i].StoreID, getEncryptedTimestamp(), getToken());
                    startApiCall(eligibilityCallback);
                }
        }
    }

    private void showStorePicker() {
        final StoreItem[] data = PreferencesManager.getStores(true);
        // Names are copied in array order, so the picked position is also a valid index into data.
        String[] items = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            items[i] = data[i].Name;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(items);
        builder.cancelable(true);
        builder.itemsCallback((dialog, view, position, sequence) -> {
            // Any store picked here replaces the earlier choice and starts a new eligibility
            // check.
            selectedStoreIndex = position;
            storeNameText.setText(data[selectedStoreIndex].Name);
            apiCall = getApi().isReviewedThisMonth(data[position].StoreID, getEncryptedTimestamp(), getToken());
            startApiCall(eligibilityCallback);
        });
        materialDialog = builder.build();
        if (!isFinishing())
            materialDialog.show();
    }

    /**
     * Answer codes per question are strings: "0", "1" and, for price and service, "2".
     */
    void selectPriceYes() {
        // This answer hides the details section and resets the parking answer
        priceAnswer = "2";
        priceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        priceUnsureButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        priceYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        priceNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        detailsLayout.setVisibility(View.GONE);
        // Parking is reset to "0" and both parking buttons are shown unselected while the details
        // section is hidden.
        parkingAnswer = "0";
        parkingSetByPrice = true;
        parkingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        parkingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        parkingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        parkingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectServiceYes() {
        serviceAnswer = "2";
        serviceNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectNameYes() {
        nameAnswer = "0";
        nameYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        nameYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        nameNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        nameNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectPriceNo() {
        if (parkingSetByPrice)
            parkingAnswer = null;
        priceAnswer = "0";
        priceNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        priceNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        priceYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        priceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        // This answer shows the details section again. A parking answer the user already chose is
        // left as it is; the one set while the details were hidden is cleared.
        detailsLayout.setVisibility(View.VISIBLE);
    }

    void selectParkingYes() {
        parkingAnswer = "0";
        parkingSetByPrice = false;
        parkingYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        parkingYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        parkingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        parkingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectServiceNo() {
        serviceAnswer = "0";
        serviceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceUnsureButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectStaffYes() {
        staffAnswer = "0";
        staffYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        staffYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        staffNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        staffNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void onStoreChangeClicked() {
        showStorePicker();
    }

    /**
     * setRatingN stores N and fills the first N stars. For example, setRating3 fills stars 1 to 3
     * and empties stars 4 and 5.
     */
    void setRating1() {
        rating = 1;
        rating1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating3Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating4Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating5Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
    }

    void setRating2() {
        rating = 2;
        rating1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating3Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating4Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating5Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
    }

    void setRating3() {
        rating = 3;
        rating1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating3Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating4Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
        rating5Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
    }

    void setRating4() {
        rating = 4;
        rating1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating3Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating4Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating5Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_empty));
    }

    void setRating5() {
        rating = 5;
        rating1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating3Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating4Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
        rating5Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full));
    }

    /**
     * Checks every required input. If all pass, the review is submitted; otherwise the failing
     * labels turn red and an alert is shown.
     */
    void validateAndSubmit() {
        // The store list is read again here. selectedStoreIndex must still point at the same store
        // in this array.
        StoreItem[] data = PreferencesManager.getStores(true);
        // All labels are reset to black first, so a field that was red after an earlier attempt
        // loses its red once it is fixed.
        int black = ContextCompat.getColor(this, R.color.black_000000);
        titleLabel.setTextColor(black);
        storeLabel.setTextColor(black);
        nameLabel.setTextColor(black);
        priceLabel.setTextColor(black);
        parkingLabel.setTextColor(black);
        nameAnswerLabel.setTextColor(black);
        serviceLabel.setTextColor(black);
        staffLabel.setTextColor(black);
        bodyLabel.setTextColor(black);
        ratingLabel.setTextColor(black);
        // Body length must be between 20 and 1500 inclusive. For example, 19 characters fail and
        // 1500 pass. Parking is only required when priceAnswer is not "2".
        if (!storeNameText.getText().toString().isEmpty() &&
                !titleField.getText().toString().isEmpty() &&
                !nameField.getText().toString().isEmpty() &&
                priceAnswer != null &&
                nameAnswer != null &&
                (parkingAnswer != null || (priceAnswer.equals("2"))) &&
                serviceAnswer != null &&
                staffAnswer != null &&
                rating > 0 &&
                bodyField.getText().toString().length() >= 20 &&
                bodyField.getText().toString().length() <= 1500) {
            // Details is the only free-text field not checked above, so an empty details field is
            // sent as null.
            String title = titleField.getText().toString();
            String name = nameField.getText().toString();
            String details = detailsField.getText().toString();
            String body = bodyField.getText().toString();
            showLoader();
            // Empty strings are turned into null before sending. Title, name and body already
            // passed the non-empty checks, so only details can actually become null.
            apiCall = getApi().submitReview(
                    data[selectedStoreIndex].StoreID,
                    storeNameText.getText().toString(),
                    (title.isEmpty() ? null : title),
                    (name.isEmpty() ? null : name),
                    (details.isEmpty() ? null : details),
                    priceAnswer,
                    nameAnswer,
                    parkingAnswer,
                    serviceAnswer,
                    staffAnswer,
                    rating,
                    (body.isEmpty() ? null : body),
                    getEncryptedTimestamp(),
                    getToken()
            );
            // submitCallback hides the progress shown above when the response arrives.
            apiCall.enqueue(submitCallback);
        } else {
            // Highlight every missing or invalid field in red
            int red = ContextCompat.getColor(this, R.color.red_e03737);
            // Each check below repeats a condition from the send test, so only the inputs that
            // failed are turned red.
            if (storeNameText.getText().toString().isEmpty())
                titleLabel.setTextColor(red);
            if (titleField.getText().toString().isEmpty())
                storeLabel.setTextColor(red);
            // Uses the same 20 to 1500 limits as the send test, so the body label turns red
            // exactly when the body blocks sending.
            if (bodyField.getText().toString().length() < 20 ||
                    bodyField.getText().toString().length() > 1500)
                bodyLabel.setTextColor(red);
            if (nameField.getText().toString().isEmpty())
                nameLabel.setTextColor(red);
            if (priceAnswer == null)
                priceLabel.setTextColor(red);
            if (nameAnswer == null)
                nameAnswerLabel.setTextColor(red);
            if (parkingAnswer == null)
                parkingLabel.setTextColor(red);
            if (serviceAnswer == null)
                serviceLabel.setTextColor(red);
            if (staffAnswer == null)
                staffLabel.setTextColor(red);
            if (rating == 0)
                ratingLabel.setTextColor(red);
            // The alert is shown on every failed attempt, even if only one field is wrong.
            showInfoDialog(null, getString(R.string.please_provide_all_required_info), null);
        }
    }

    void selectNameNo() {
        nameAnswer = "1";
        nameNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        nameNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        nameYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        nameYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectPriceMaybe() {
        if (parkingSetByPrice)
            parkingAnswer = null;
        priceAnswer = "1";
        priceYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        priceYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        priceNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        priceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        priceUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        detailsLayout.setVisibility(View.VISIBLE);
    }

    void selectParkingNo() {
        parkingAnswer = "1";
        parkingSetByPrice = false;
        parkingNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        parkingNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        parkingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        parkingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectServiceMaybe() {
        serviceAnswer = "1";
        serviceYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectStaffNo() {
        staffAnswer = "1";
        staffNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        staffNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        staffYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        staffYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. The user must confirm in the cancel dialog
        // first.
        showCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen name is country, language and "addReview" joined by slashes, for example
        // "X/Y/addReview". It is sent on every resume.
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/addReview");
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to the foreground, so the toolbar setup and
        // loadSelectedStore are repeated each time.
        super.onStart();
        setTitle(getString(R.string.add_a_review));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation button goes through the same confirmation as the back button.
        toolbar.setNavigationOnClickListener(view -> showCancelDialog());
        loadSelectedStore();
    }

}
