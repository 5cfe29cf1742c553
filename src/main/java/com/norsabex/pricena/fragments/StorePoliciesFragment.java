/*
 * Turns the StoreInfo from a StoreDetailActivity's storeResponse into a flat list of rows for
 * StoreReturnsAdapter. The returns section and the warranties section each start with a type 0
 * heading row. Each then adds a type 1 question-and-answer row for every answer that is not empty,
 * and a type 2 link row when a policy URL is present. A type 3 row always ends the list.
 * populatePolicies runs once resumed and visibleHint are both true, from Y() or j(), and builds a
 * new adapter each time.
 */
package com.norsabex.pricena.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreDetailActivity;
import com.norsabex.pricena.adapters.StoreReturnsAdapter;
import com.norsabex.pricena.api.entities.StoreInfo;
import com.norsabex.pricena.locale.LocaleUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class StorePoliciesFragment extends Fragment {
    /**
     * Assigned by PoliciesTabFragment's view binding; populatePolicies needs it to be set.
     */
    RecyclerView list;

    /**
     * Set by Y() and j(); together they gate populatePolicies.
     */
    private boolean resumed, visibleHint;

    private void populatePolicies() {
        StoreDetailActivity activity = (StoreDetailActivity) h();
        // Without the activity or store data nothing is shown; a later Y() or j(true) tries again.
        if (activity == null || activity.storeResponse == null) {
            return;
        }

        StoreInfo storeInfo = activity.storeResponse.store_info;

        // The order of this list is the display order: the returns heading and its rows, then the
        // warranties heading and its rows, then the closing row.
        ArrayList<StoreReturnsAdapter.ReturnItem> returns = new ArrayList<>();

        StoreReturnsAdapter.ReturnItem returnItem = new StoreReturnsAdapter.ReturnItem();
        // Heading rows are added even when none of their section's answers is present.
        returnItem.type = 0;
        returnItem.title = b(R.string.returns);
        returns.add(returnItem);

        StoreReturnsAdapter.ReturnItem returnPermitted, returnPayment, returnShipping, returnDuration, returnMoreInfo;
        // Only the answer is checked for emptiness; the matching Q_ field is copied as the
        // question unchecked.
        if (!TextUtils.isEmpty(storeInfo.Returns_Permitted)) {
            returnPermitted = new StoreReturnsAdapter.ReturnItem();
            returnPermitted.type = 1;
            returnPermitted.question = storeInfo.Q_Returns_Permitted;
            returnPermitted.answer = storeInfo.Returns_Permitted;
            returns.add(returnPermitted);
        }

        if (!TextUtils.isEmpty(storeInfo.Returns_RefundedVsCredit)) {
            returnPayment = new StoreReturnsAdapter.ReturnItem();
            returnPayment.type = 1;
            returnPayment.question = storeInfo.Q_Returns_RefundedVsCredit;
            returnPayment.answer = storeInfo.Returns_RefundedVsCredit;
            returns.add(returnPayment);
        }

        if (!TextUtils.isEmpty(storeInfo.Returns_WhoPaysShipping)) {
            returnShipping = new StoreReturnsAdapter.ReturnItem();
            returnShipping.type = 1;
            returnShipping.question = storeInfo.Q_Returns_WhoPaysShipping;
            returnShipping.answer = storeInfo.Returns_WhoPaysShipping;
            returns.add(returnShipping);
        }

        if (!TextUtils.isEmpty(storeInfo.Returns_RefundDuration)) {
            returnDuration = new StoreReturnsAdapter.ReturnItem();
            returnDuration.type = 1;
            returnDuration.question = storeInfo.Q_Returns_RefundDuration;
            returnDuration.answer = storeInfo.Returns_RefundDuration;
            returns.add(returnDuration);
        }

        if (!TextUtils.isEmpty(storeInfo.Returns_URL)) {
            returnMoreInfo = new StoreReturnsAdapter.ReturnItem();
            returnMoreInfo.type = 2;
            returnMoreInfo.url = storeInfo.Returns_URL;
            // The link text is the more_info_on string, a space and the URL's host, formatted with
            // the app locale. For example, a URL with no protocol yields an empty host, so the
            // text ends with a space.
            returnMoreInfo.html = String.format(LocaleUtils.getLocale(), "%s %s", b(R.string.more_info_on), extractHost(returnMoreInfo.url));
            String str = storeInfo.Name;
            returns.add(returnMoreInfo);
        }

        StoreReturnsAdapter.ReturnItem warranties = new StoreReturnsAdapter.ReturnItem();
        warranties.type = 0;
        warranties.title = b(R.string.warranties);
        returns.add(warranties);

        StoreReturnsAdapter.ReturnItem warrantyCoverAge, warrantyDuration, warrantyShipping, warrantyReturns, warrantyNetStock, warrantyMoreInfo;

        // Warranty rows follow the same rule as the return rows: one row per non-empty answer, in
        // this fixed order.
        if (!TextUtils.isEmpty(storeInfo.Warranties_Coverage)) {
            warrantyCoverAge = new StoreReturnsAdapter.ReturnItem();
            warrantyCoverAge.type = 1;
            warrantyCoverAge.question = storeInfo.Q_Warranties_Coverage;
            warrantyCoverAge.answer = storeInfo.Warranties_Coverage;
            returns.add(warrantyCoverAge);
        }

        if (!TextUtils.isEmpty(storeInfo.Warranties_Duration)) {
            warrantyDuration = new StoreReturnsAdapter.ReturnItem();
            warrantyDuration.type = 1;
            warrantyDuration.question = storeInfo.Q_Warranties_Duration;
            warrantyDuration.answer = storeInfo.Warranties_Duration;
            returns.add(warrantyDuration);
        }

        if (!TextUtils.isEmpty(storeInfo.Warranties_WhoPaysShipping)) {
            warrantyShipping = new StoreReturnsAdapter.ReturnItem();
            warrantyShipping.type = 1;
            warrantyShipping.question = storeInfo.Q_Warranties_WhoPaysShipping;
            warrantyShipping.answer = storeInfo.Warranties_WhoPaysShipping;
            returns.add(warrantyShipping);
        }

        if (!TextUtils.isEmpty(storeInfo.Warranties_ReturnsPermitted)) {
            warrantyReturns = new StoreReturnsAdapter.ReturnItem();
            warrantyReturns.type = 1;
            warrantyReturns.question = storeInfo.Q_Warranties_ReturnsPermitted;
            warrantyReturns.answer = storeInfo.Warranties_ReturnsPermitted;
            returns.add(warrantyReturns);
        }

        if (!TextUtils.isEmpty(storeInfo.Warranties_NoStock)) {
            warrantyNetStock = new StoreReturnsAdapter.ReturnItem();
            warrantyNetStock.type = 1;
            warrantyNetStock.question = storeInfo.Q_Warranties_NoStock;
            warrantyNetStock.answer = storeInfo.Warranties_NoStock;
            returns.add(warrantyNetStock);
        }

        if (!TextUtils.isEmpty(storeInfo.Warranties_URL)) {
            warrantyMoreInfo = new StoreReturnsAdapter.ReturnItem();
            warrantyMoreInfo.type = 2;
            warrantyMoreInfo.url = storeInfo.Warranties_URL;
            // Uses the same link text format as the returns link, built from Warranties_URL.
            warrantyMoreInfo.html = String.format(LocaleUtils.getLocale(), "%s %s", b(R.string.more_info_on), extractHost(warrantyMoreInfo.url));
            String str = storeInfo.Name;
            returns.add(warrantyMoreInfo);
        }

        StoreReturnsAdapter.ReturnItem signUp = new StoreReturnsAdapter.ReturnItem();
        // Type 3 rows set no text fields, and this one is added for every store.
        signUp.type = 3;
        returns.add(signUp);

        // A new layout manager and adapter replace any previous ones on each call.
        list.setLayoutManager(new LinearLayoutManager(h()));
        list.setAdapter(new StoreReturnsAdapter(returns));
    }

    /**
     * Returns the host part of url via java.net.URL, or an empty string when the URL is malformed,
     * for example when it has no protocol.
     */
    private String extractHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * resumed is already true at the check, so whether populatePolicies runs depends only on
     * visibleHint.
     */
    @Override
    public void Y() {
        super.Y();

        resumed = true;
        if (visibleHint && resumed) {
            populatePolicies();
        }
    }

    /**
     * Every j(true) after Y() rebuilds the rows from the current store data.
     */
    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);

        visibleHint = isVisibleToUser;
        if (resumed && visibleHint) {
            populatePolicies();
        }
    }
}
