/*
 * Presents a form for reviewing one store and sends it to the API. A store is chosen either from
 * the storeId field or from a picker built from PreferencesManager.getStores(true), and each
 * choice starts an isReviewedThisMonth request answered by eligibilityCallback. Button taps fill
 * string answer fields and restyle their button group, and the star setters fill rating; all of
 * this stays as activity state until validateAndSubmit reads it. validateAndSubmit resets every
 * label to black, then either sends submitReview to submitCallback or turns the failing labels red
 * and shows a dialog. The back button and the toolbar's navigation icon both go through a cancel
 * confirmation instead of closing the screen at once.
 */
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
 * Silences lint's warning that this activity is not listed in the manifest. The class keeps the
 * form's views, the chosen answers and two Retrofit callbacks as fields, so any method can read or
 * reset them.
 */
@SuppressLint("Registered")
public class AddReviewActivity extends BaseActivity {

    Toolbar toolbar;

    FontTextView storeNameText;

    FontEditText orderNumberField;

    FontEditText mobileNumberField;

    FontEditText productBoughtField;

    FontEditText bodyField;

    Button deliveryRatingYesButton;

    Button deliveryRatingNoButton;

    Button deliveryRatingUnsureButton;

    Button communicationNoButton;

    Button communicationYesButton;

    Button productAsDescribedNoButton;

    Button productAsDescribedYesButton;

    Button serviceRatingYesButton;

    Button serviceRatingNoButton;

    Button serviceRatingUnsureButton;

    Button buyAgainNoButton;

    Button buyAgainYesButton;

    ImageView rating1Image;

    ImageView rating2Image;

    ImageView rating3Image;

    ImageView rating4Image;

    ImageView rating5Image;

    FontButton submitButton;

    /**
     * Wraps the product-bought input and the product-as-described buttons.
     * selectDeliveryRatingUnsure hides it, and the delivery Yes and No answers show it again.
     */
    LinearLayout productBoughtLayout;

    FontTextView selectStoreLabel;

    FontTextView orderNumberLabel;

    FontTextView mobileNumberLabel;

    FontTextView deliveryRatingLabel;

    FontTextView productAsDescribedLabel;

    FontTextView communicationLabel;

    FontTextView serviceRatingLabel;

    FontTextView buyAgainLabel;

    FontTextView bodyLabel;

    FontTextView ratingLabel;

    /**
     * Each answer stays null until its button is tapped. validateAndSubmit refuses to send while
     * any of them is null, except productAsDescribedAnswer when deliveryRatingAnswer is "2".
     */
    String deliveryRatingAnswer;
    String communicationAnswer;
    String productAsDescribedAnswer;
    String serviceRatingAnswer;
    String buyAgainAnswer;
    /**
     * True while productAsDescribedAnswer holds the "0" put there by selectDeliveryRatingUnsure
     * rather than one the user tapped.
     */
    boolean productAsDescribedSetByDeliveryRating;

    /**
     * Number of filled stars. It stays 0 until a setRatingN method runs, and those only store 1 to
     * 5, so validateAndSubmit treats 0 as "no rating chosen".
     */
    int rating;
    /**
     * Index into the array from PreferencesManager.getStores(true). It is used again at submit time
     * against a fresh call, so both calls must return stores in the same order.
     */
    int selectedStoreIndex;

    /**
     * Set from the parsed eligibility response. When the parsed value is false, the store name is
     * also cleared, which makes the next validation fail on the store field.
     */
    boolean allowedToReview;

    /**
     * When null, loadSelectedStore opens the store picker instead of looking a store up by this
     * ID.
     */
    String storeId;

    /**
     * Handles the submitReview response. A non-empty server message is shown with an empty title;
     * otherwise two string resources are shown. Both paths go through showInfoDialogAndFinish. A
     * non-2xx status is passed to handleApiError with its code, and a transport failure with its
     * throwable.
     */
    private final Callback<String> submitCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            if (response.isSuccessful()) {
                // The body is read as a raw string and turned into a StatusMsg here, because the
                // call is typed as Callback<String> and not as a parsed entity.
                StatusMsg statusMsg = ResponseParser.parseStatusMsg(response.body());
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

    /**
     * Handles the isReviewedThisMonth response for whichever store was chosen last. Error statuses
     * and failures are passed to handleApiError in the same way as in submitCallback.
     */
    private final Callback<String> eligibilityCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            if (response.isSuccessful()) {
                // Clearing storeNameText below also matters for submission: validateAndSubmit
                // needs a non-empty store name, so the form cannot be sent for this store until a
                // different one is picked.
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

    /**
     * Asks for confirmation before leaving. Only the positive button has an action, and that
     * action calls finish(); the negative button just closes the dialog.
     */
    private void showCancelDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.are_you_sure_you_want_to_cancel));
        builder.positiveText(R.string.yes);
        builder.positiveColorRes(R.color.green_6ebd44);
        builder.negativeText(R.string.no);
        // Because of this setting, a tap outside the dialog or the back key does not dismiss it,
        // so the user has to choose one of the two buttons.
        builder.cancelable(false);
        builder.negativeColorRes(R.color.green_6ebd44);
        builder.onPositive((dialog, which) -> finish());
        materialDialog = builder.build();
        // The dialog is not shown once the activity is finishing, because a window cannot be
        // attached to an activity that is going away.
        if (!isFinishing())
            materialDialog.show();
    }

    /**
     * Called from onStart, so it runs again each time the activity comes back to the foreground.
     * With a known storeId it checks eligibility again; without one it shows the picker again.
     */
    private void loadSelectedStore() {
        if (storeId == null)
            showStorePicker();
        else {
            StoreItem[] data = PreferencesManager.getStores(true);
            // Linear scan by StoreID. If no store matches, nothing is selected and the name text
            // is left unchanged. If several match, each one starts a request, and the last match's
            // index is the one kept.
            for (int i = 0; i < data.length; i++)
                if (data[i].StoreID.equals(storeId)) {
                    selectedStoreIndex = i;
                    storeNameText.setText(data[i].Name);
                    apiCall = getApi().isReviewedThisMonth(data[i].StoreID, getEncryptedTimestamp(), getToken());
                    startApiCall(eligibilityCallback);
                }
        }
    }

    /**
     * Lets the user choose a store. The chosen position is stored in selectedStoreIndex and an
     * eligibility check for that store is started.
     */
    private void showStorePicker() {
        final StoreItem[] data = PreferencesManager.getStores(true);
        // items is filled in the same order as data, so the position the dialog reports indexes
        // straight into data.
        String[] items = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            items[i] = data[i].Name;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(items);
        // Dismissing the list without a choice leaves selectedStoreIndex and the store name as
        // they were before the picker opened.
        builder.cancelable(true);
        builder.itemsCallback((dialog, view, position, sequence) -> {
            // If stores were picked one after another, apiCall is overwritten, and the name shown
            // is the one from the latest tap.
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
     * Answer codes per question are strings: "0", "1" and, for delivery rating and service rating,
     * "2".
     */
    void selectDeliveryRatingUnsure() {
        // This answer hides the product-bought section and resets the product-as-described answer
        deliveryRatingAnswer = "2";
        deliveryRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        deliveryRatingUnsureButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        deliveryRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        deliveryRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        productBoughtLayout.setVisibility(View.GONE);
        // Product as described is reset to "0" and both its buttons are shown unselected while the
        // product-bought section is hidden.
        productAsDescribedAnswer = "0";
        productAsDescribedSetByDeliveryRating = true;
        productAsDescribedNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        productAsDescribedNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        productAsDescribedYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        productAsDescribedYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Unlike the delivery Unsure answer, this "2" answer does not affect any other question.
     */
    void selectServiceRatingUnsure() {
        serviceRatingAnswer = "2";
        serviceRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceRatingUnsureButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Every answer setter follows one pattern: the chosen button gets white text on a plain green
     * background colour, and the other buttons in its group get grey text and the shared outlined
     * drawable.
     */
    void selectCommunicationNo() {
        communicationAnswer = "0";
        communicationNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        communicationNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        communicationYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        communicationYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectDeliveryRatingNo() {
        // Worked example: after a tap on delivery Unsure, the product answer is "0" and the flag
        // is true. A tap on No then sets the product answer back to null, so validation asks for a
        // real product answer. The flag stays true until a product-as-described button is tapped.
        if (productAsDescribedSetByDeliveryRating)
            productAsDescribedAnswer = null;
        deliveryRatingAnswer = "0";
        deliveryRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        deliveryRatingNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        deliveryRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        deliveryRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        // This answer shows the product-bought section again. A product-as-described answer the
        // user already chose is left as it is; the one set while the section was hidden is cleared.
        productBoughtLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the flag marks this "0" as the user's own choice, so later delivery Yes or No taps
     * keep it.
     */
    void selectProductAsDescribedNo() {
        productAsDescribedAnswer = "0";
        productAsDescribedSetByDeliveryRating = false;
        productAsDescribedNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        productAsDescribedNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        productAsDescribedYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        productAsDescribedYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectServiceRatingNo() {
        serviceRatingAnswer = "0";
        serviceRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceRatingNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    void selectBuyAgainNo() {
        buyAgainAnswer = "0";
        buyAgainNoButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        buyAgainNoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        buyAgainYesButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        buyAgainYesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Reopens the picker. A new choice replaces the selected index and starts a fresh eligibility
     * check.
     */
    void onStoreChangeClicked() {
        showStorePicker();
    }

    /**
     * Each setRatingN stores N, fills stars 1 to N and empties the rest. For example, setRating3
     * shows three full stars and two empty ones.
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
     * The stores array is read again here, and the StoreID sent is taken from it at
     * selectedStoreIndex, as set by the picker or by loadSelectedStore.
     */
    void validateAndSubmit() {
        StoreItem[] data = PreferencesManager.getStores(true);
        int black = ContextCompat.getColor(this, R.color.black_000000);
        // All labels are reset first, so a label marked red by an earlier failed attempt goes back
        // to black once its field is valid.
        selectStoreLabel.setTextColor(black);
        orderNumberLabel.setTextColor(black);
        mobileNumberLabel.setTextColor(black);
        deliveryRatingLabel.setTextColor(black);
        productAsDescribedLabel.setTextColor(black);
        communicationLabel.setTextColor(black);
        serviceRatingLabel.setTextColor(black);
        buyAgainLabel.setTextColor(black);
        bodyLabel.setTextColor(black);
        ratingLabel.setTextColor(black);
        // Body length must be between 20 and 1500 inclusive. For example, 19 characters fail and
        // 1500 pass. Product as described is only required when deliveryRatingAnswer is not "2".
        if (!storeNameText.getText().toString().isEmpty() &&
                !orderNumberField.getText().toString().isEmpty() &&
                !mobileNumberField.getText().toString().isEmpty() &&
                deliveryRatingAnswer != null &&
                communicationAnswer != null &&
                (productAsDescribedAnswer != null || (deliveryRatingAnswer.equals("2"))) &&
                serviceRatingAnswer != null &&
                buyAgainAnswer != null &&
                rating > 0 &&
                bodyField.getText().toString().length() >= 20 &&
                bodyField.getText().toString().length() <= 1500) {
            // Product bought is the only free-text field not checked above, so an empty
            // product-bought field is sent as null.
            String orderNumber = orderNumberField.getText().toString();
            String mobileNumber = mobileNumberField.getText().toString();
            String productBought = productBoughtField.getText().toString();
            String body = bodyField.getText().toString();
            showLoader();
            // Empty strings are turned into null before sending. Order number, mobile number and
            // body already passed the non-empty checks, so only product bought can actually become
            // null.
            apiCall = getApi().submitReview(
                    data[selectedStoreIndex].StoreID,
                    storeNameText.getText().toString(),
                    (orderNumber.isEmpty() ? null : orderNumber),
                    (mobileNumber.isEmpty() ? null : mobileNumber),
                    (productBought.isEmpty() ? null : productBought),
                    deliveryRatingAnswer,
                    communicationAnswer,
                    productAsDescribedAnswer,
                    serviceRatingAnswer,
                    buyAgainAnswer,
                    rating,
                    (body.isEmpty() ? null : body),
                    getEncryptedTimestamp(),
                    getToken()
            );
            // The response goes to submitCallback, which hides the loader shown just above.
            apiCall.enqueue(submitCallback);
        } else {
            // Highlight every missing or invalid field in red
            int red = ContextCompat.getColor(this, R.color.red_e03737);
            // Each check below tests its condition on its own, so a single failed attempt can mark
            // several labels red at once.
            if (storeNameText.getText().toString().isEmpty())
                selectStoreLabel.setTextColor(red);
            if (orderNumberField.getText().toString().isEmpty())
                orderNumberLabel.setTextColor(red);
            // String length counts UTF-16 chars, so a character outside the Basic Multilingual
            // Plane, such as many emoji, counts as two toward the limits of 20 and 1500.
            if (bodyField.getText().toString().length() < 20 ||
                    bodyField.getText().toString().length() > 1500)
                bodyLabel.setTextColor(red);
            if (mobileNumberField.getText().toString().isEmpty())
                mobileNumberLabel.setTextColor(red);
            if (deliveryRatingAnswer == null)
                deliveryRatingLabel.setTextColor(red);
            if (communicationAnswer == null)
                communicationLabel.setTextColor(red);
            // This label is not marked when delivery is Unsure, because selectDeliveryRatingUnsure
            // has already stored "0" here.
            if (productAsDescribedAnswer == null)
                productAsDescribedLabel.setTextColor(red);
            if (serviceRatingAnswer == null)
                serviceRatingLabel.setTextColor(red);
            if (buyAgainAnswer == null)
                buyAgainLabel.setTextColor(red);
            if (rating == 0)
                ratingLabel.setTextColor(red);
            // The dialog is shown after the labels change colour, so the red labels can be seen as
            // soon as the dialog is closed.
            showInfoDialog(null, getString(R.string.please_provide_all_required_info), null);
        }
    }

    /**
     * Yes stores "1" and No stores "0" for this question. There is no third option here.
     */
    void selectCommunicationYes() {
        communicationAnswer = "1";
        communicationYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        communicationYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        communicationNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        communicationNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Mirrors selectDeliveryRatingNo: it shows the product-bought section again and clears the
     * product answer only if Unsure supplied it.
     */
    void selectDeliveryRatingYes() {
        if (productAsDescribedSetByDeliveryRating)
            productAsDescribedAnswer = null;
        deliveryRatingAnswer = "1";
        deliveryRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        deliveryRatingYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        deliveryRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        deliveryRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        deliveryRatingUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        productBoughtLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A "1" chosen here survives later delivery Yes or No taps, because the flag is set to false.
     */
    void selectProductAsDescribedYes() {
        productAsDescribedAnswer = "1";
        productAsDescribedSetByDeliveryRating = false;
        productAsDescribedYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        productAsDescribedYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        productAsDescribedNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        productAsDescribedNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Deselects both No and Unsure, because service rating has three buttons.
     */
    void selectServiceRatingYes() {
        serviceRatingAnswer = "1";
        serviceRatingYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        serviceRatingYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        serviceRatingNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
        serviceRatingUnsureButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        serviceRatingUnsureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Only two buttons belong to this group, so only one other button has to be restyled.
     */
    void selectBuyAgainYes() {
        buyAgainAnswer = "1";
        buyAgainYesButton.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        buyAgainYesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green_6ebd44));
        buyAgainNoButton.setTextColor(ContextCompat.getColor(this, R.color.gray_9e9e9e));
        buyAgainNoButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_store_review_button));
    }

    /**
     * Back does not close the activity directly; it opens the same confirmation the toolbar icon
     * uses.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen path of the form country/locale/addReview, built from stored preferences,
        // on every resume, including a return from another screen.
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/addReview");
    }

    /**
     * The toolbar setup and store loading are done here rather than once at creation, so each
     * restart re-attaches the action bar and reloads the store.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setTitle(getString(R.string.add_a_review));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> showCancelDialog());
        // Runs last, so the toolbar already exists before a picker dialog or an eligibility
        // request can start.
        loadSelectedStore();
    }

}
