/*
 * Robolectric tests of the reviews flow. Each test signs in from the drawer's My reviews entry
 * with a new Twitter session per call. A review is then written through the add-review form,
 * either from My reviews with the store chosen in a picker, or from a store's page with the store
 * preset. The tests check server counters, dialogs, label colours, the listing and deletion.
 * signInToMyReviews runs first in each test, since the review screens follow the sign-in, and
 * fillIn supplies a set of answers that the form accepts.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AddReviewActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ReviewsActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.utils.PreferencesManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** My reviews, and adding a store review. */
public class ReviewsTest extends JobSteps {

    @Test
    public void aReviewWrittenFromMyReviewsShowsThereAndIsDeleted() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        ReviewsActivity_ reviews = signInToMyReviews(home.get());
        // A new account has no reviews, so the empty view appearing shows that the first load has
        // ended.
        waitFor("the empty list", () -> reviews.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);

        reviews.findViewById(R.id.addReview).performClick();
        // The form is opened without a store extra, so it shows the store picker itself.
        AddReviewActivity_ add = open(AddReviewActivity_.class, next(reviews, AddReviewActivity_.class));
        // no store preset: the picker offers the cached stores
        MaterialDialog picker = waitForDialog("the store picker");
        // The cached store list read here is what the picker is expected to offer, so picker row 0
        // is stores[0].
        StoreItem[] stores = PreferencesManager.getStores(true);
        clickItem(picker.getRecyclerView(), 0);
        // Lets the work posted by the click run before the store name is read.
        settle();
        assertEquals(stores[0].Name, textOf(add, R.id.storeName));
        fillIn(add);
        // each tapped answer lights itself, and a Yes is sent as "1"
        int white = ContextCompat.getColor(add, R.color.white_ffffff);
        // Each pair is {tapped answer, other answer}: fillIn tapped yes1 and yes5, so those texts
        // must be white and the no texts some other colour.
        for (int[] answer : new int[][]{{R.id.yes1, R.id.no1}, {R.id.yes5, R.id.no5}}) {
            assertEquals(white, ((TextView) add.findViewById(answer[0])).getCurrentTextColor());
            assertNotEquals(white, ((TextView) add.findViewById(answer[1])).getCurrentTextColor());
        }
        // Counts are read before submitting; each must rise by exactly one, which shows both Yes
        // answers went to the server as 1.
        int communication = server.count("review:communication:1"), buyAgain = server.count("review:wouldYouBuyAgain:1");
        add.findViewById(R.id.submit).performClick();
        MaterialDialog thanks = waitForDialog("the server's answer");
        assertEquals(communication + 1, server.count("review:communication:1"));
        assertEquals(buyAgain + 1, server.count("review:wouldYouBuyAgain:1"));
        assertEquals("Thank you! Your review has been published.", text(thanks));
        thanks.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button on the thanks dialog closes the form.
        assertTrue(add.isFinishing());

        // My reviews, opened again, lists it with its state; delete asks first
        drawer(home.get(), R.id.reviews);
        // The drawer is used again from home, now signed in, so My reviews opens directly.
        ReviewsActivity_ again = open(ReviewsActivity_.class, next(home.get(), ReviewsActivity_.class));
        RecyclerView list = again.findViewById(R.id.list);
        // Waits for an adapter with exactly one row, the review just written.
        waitFor("the review", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals(stores[0].Name, ((TextView) row.findViewById(R.id.storeName)).getText().toString());
        assertEquals("Published", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // Delete first shows a confirmation; only its positive button runs the deletion.
        row.findViewById(R.id.delete).performClick();
        MaterialDialog confirm = waitForDialog("the confirmation");
        assertEquals(again.getString(R.string.are_you_sure_delete_review), text(confirm));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the deletion", () -> list.getAdapter().getItemCount() == 0);
        // Once the row is gone, the latest dialog carries the deletion message.
        assertEquals("Your review has been deleted", text((MaterialDialog) latestDialog()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void aStoreReviewedThisMonthAndMissingFieldsAreRefused() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        signInToMyReviews(home.get());
        // The second cached store, index 1.
        StoreItem store = PreferencesManager.getStores(true)[1];

        // from the store's page the form has the store preset; the first review goes through
        AddReviewActivity_ first = addReviewFromStorePage(home.get(), store);
        // A store not yet reviewed this month shows no refusal, so the latest dialog is either
        // absent or no longer showing.
        waitFor("the check", () -> latestDialog() == null || !latestDialog().isShowing());
        assertEquals(store.Name, textOf(first, R.id.storeName));
        // The untouched form is refused, and each of the eight required labels checked below turns
        // red.
        first.findViewById(R.id.submit).performClick();
        assertEquals(first.getString(R.string.please_provide_all_required_info), text(waitForDialog("the missing fields")));
        int red = ContextCompat.getColor(first, R.color.red_e03737);
        for (int label : new int[]{R.id.labelOrderNumber, R.id.labelMobileNumber, R.id.labelDeliveryRating, R.id.labelCommunication,
                R.id.labelServiceRating, R.id.labelWouldYouBuy, R.id.labelRate, R.id.labelReview}) {
            assertEquals(red, ((TextView) first.findViewById(label)).getCurrentTextColor());
        }
        latestDialog().dismiss();
        fillIn(first);
        // Replaces only the text with one too short; every other answer stays as fillIn left it.
        type(first, R.id.reviewText, "Too short");
        first.findViewById(R.id.submit).performClick();
        assertEquals(first.getString(R.string.please_provide_all_required_info), text(waitForDialog("the short text")));
        // Only the review label is red; the rating label is black because the stars from fillIn
        // count.
        assertEquals(red, ((TextView) first.findViewById(R.id.labelReview)).getCurrentTextColor());
        // Black is the plain label colour once a field is satisfied.
        assertEquals(ContextCompat.getColor(first, R.color.black_000000), ((TextView) first.findViewById(R.id.labelRate)).getCurrentTextColor());
        latestDialog().dismiss();
        // "not sure" on the delivery hides the product question; another answer asks it again
        for (int answer : new int[]{R.id.button2, R.id.no2, R.id.submit}) {
            // button2 and then no2 change the delivery answer so that the product question is
            // asked again, unanswered, and submit is tapped right after.
            first.findViewById(answer).performClick();
        }
        waitForDialog("the unanswered question").dismiss();
        // The product question now counts as missing, so its label turns red; the next fillIn
        // answers it.
        assertEquals(red, ((TextView) first.findViewById(R.id.labelProductAsDescribed)).getCurrentTextColor());
        fillIn(first);
        first.findViewById(R.id.submit).performClick();
        waitForDialog("the server's answer").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(first.isFinishing());

        // the same store again this month: the form refuses it
        AddReviewActivity_ second = addReviewFromStorePage(home.get(), store);
        // Opening the form for the same store again brings the refusal at once, and the preset
        // store name is cleared.
        MaterialDialog refused = waitForDialog("the refusal");
        assertEquals(second.getString(R.string.you_are_allowed_to_review), text(refused));
        assertEquals("", textOf(second, R.id.storeName));
        refused.dismiss();
        fillIn(second);
        second.findViewById(R.id.submit).performClick();
        // With no store, even a fully filled form is refused as incomplete.
        assertEquals(second.getString(R.string.please_provide_all_required_info), text(waitForDialog("no store")));
    }

    /** Drawer "My reviews" while logged out: sign in (a new Twitter account with an e-mail), then My reviews opens. */
    private static ReviewsActivity_ signInToMyReviews(MainActivity_ home) {
        // While logged out, this drawer entry starts the login screen instead of My reviews.
        drawer(home, R.id.reviews);
        LoginSignUpActivity_ choice = open(LoginSignUpActivity_.class, next(home, LoginSignUpActivity_.class));
        // nanoTime makes the account id and e-mail differ on every call, so each sign-in is a new
        // account with no reviews.
        long id = System.nanoTime();
        // The session is set before the Twitter button is clicked, and it carries the e-mail that
        // the sign-up uses.
        TwitterAuthClient.setSignInSession(new TwitterSession(new TwitterAuthToken("t", "s"), id, "reviewer", "rv" + id + "@example.com"));
        choice.findViewById(R.id.login_twitter).performClick();
        // The login screen finishes when sign-in ends, and the activity it starts next is My
        // reviews.
        waitFor("the sign-in", choice::isFinishing);
        ReviewsActivity_ reviews = open(ReviewsActivity_.class, next(choice, ReviewsActivity_.class));
        return reviews;
    }

    private static AddReviewActivity_ addReviewFromStorePage(MainActivity_ home, StoreItem store) {
        // Opens the given store's page directly by its id, without going through home.
        Intent page = StoreReviewActivity_.intent(home).storeId(store.StoreID).get();
        StoreReviewActivity_ storePage = open(StoreReviewActivity_.class, page);
        storePage.findViewById(R.id.addReview).performClick();
        Intent form = next(storePage, AddReviewActivity_.class);
        // The store page passes its id to the form as defaultStoreId, which is how the store comes
        // preset.
        assertEquals(store.StoreID, form.getStringExtra("defaultStoreId"));
        return open(AddReviewActivity_.class, form);
    }

    /** Every question answered, four stars, a name, an order number and a text long enough. */
    private static void fillIn(AddReviewActivity_ add) {
        type(add, R.id.orderNumber, "A-1001");
        type(add, R.id.mobileNumber, "Phone case");
        // One tap per question plus star4 for the rating; each id is tapped once.
        for (int answer : new int[]{R.id.no2, R.id.yes3, R.id.yes1, R.id.yes4, R.id.yes5, R.id.star4}) {
            add.findViewById(answer).performClick();
        }
        type(add, R.id.reviewText, "Quick delivery and the item was as described.");
    }
}
