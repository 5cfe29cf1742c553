/*
 * Builds the store's returns and warranties policy page as a flat list of items for
 * StoreReturnsAdapter, reading store_info from the hosting StoreReviewActivity. Like the other
 * tabs, it rebuilds the list in viewDidAppear, which runs once the fragment is both started and
 * visible. Each section always has a header. Question/answer rows are added only for non-empty
 * answers, plus an optional "more info" link row. A single footer row closes the list.
 */
package com.norsabex.pricena.tabs;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity;
import com.norsabex.pricena.adapters.StoreReturnsAdapter;
import com.norsabex.pricena.adapters.StoreReturnsAdapter.ContentItem;
import com.norsabex.pricena.adapters.StoreReviewsAdapter;
import com.norsabex.pricena.api.entities.StoreInfo;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_policies_tab)
public class PoliciesTab extends Fragment {
    @ViewById
    RecyclerView list;

    /**
     * Only declared here; the list is bound to a new StoreReturnsAdapter instead.
     */
    private StoreReviewsAdapter storeReviewsAdapter;

    private boolean isVisible;
    private boolean isStarted;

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

    /**
     * Rebuilds the whole item list and a new adapter each time the tab appears. For example, a
     * store with only Returns_Permitted and Warranties_URL set gives five items: header,
     * question/answer, header, link, footer.
     */
    private void viewDidAppear() {
        StoreReviewActivity activity = (StoreReviewActivity) getActivity();

        if (activity != null) {
            // Assumes the activity has already loaded its store info response before the tab is
            // shown.
            StoreInfo storeInfo = activity.storeInfoResponse.store_info;

            ArrayList<ContentItem> contentItems = new ArrayList<>();

            // item types: 0 header, 1 question/answer, 2 link, 3 footer
            ContentItem returnHeader = new ContentItem();
            returnHeader.itemType = 0;
            returnHeader.title = getString(R.string.returns);

            contentItems.add(returnHeader);

            // An empty or null answer drops the row entirely, even if its question text exists.
            if (!TextUtils.isEmpty(storeInfo.Returns_Permitted)) {
                ContentItem returnItem = new ContentItem();
                returnItem.itemType = 1;
                returnItem.question = storeInfo.Q_Returns_Permitted;
                returnItem.answer = storeInfo.Returns_Permitted;
                contentItems.add(returnItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Returns_RefundedVsCredit)) {
                ContentItem returnItem = new ContentItem();
                returnItem.itemType = 1;
                returnItem.question = storeInfo.Q_Returns_RefundedVsCredit;
                returnItem.answer = storeInfo.Returns_RefundedVsCredit;
                contentItems.add(returnItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Returns_WhoPaysShipping)) {
                ContentItem returnItem = new ContentItem();
                returnItem.itemType = 1;
                returnItem.question = storeInfo.Q_Returns_WhoPaysShipping;
                returnItem.answer = storeInfo.Returns_WhoPaysShipping;
                contentItems.add(returnItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Returns_RefundDuration)) {
                ContentItem returnItem = new ContentItem();
                returnItem.itemType = 1;
                returnItem.question = storeInfo.Q_Returns_RefundDuration;
                returnItem.answer = storeInfo.Returns_RefundDuration;
                contentItems.add(returnItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Returns_URL)) {
                ContentItem returnItem = new ContentItem();
                returnItem.itemType = 2;
                returnItem.url = storeInfo.Returns_URL;
                returnItem.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.more_info_on), getHostFromUrl(returnItem.url));
                returnItem.storeName = storeInfo.Name;
                contentItems.add(returnItem);
            }

            ContentItem warrantiesHeader = new ContentItem();
            warrantiesHeader.itemType = 0;
            warrantiesHeader.title = getString(R.string.warranties);

            contentItems.add(warrantiesHeader);

            if (!TextUtils.isEmpty(storeInfo.Warranties_Coverage)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 1;
                warrantiesItem.question = storeInfo.Q_Warranties_Coverage;
                warrantiesItem.answer = storeInfo.Warranties_Coverage;
                contentItems.add(warrantiesItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Warranties_Duration)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 1;
                warrantiesItem.question = storeInfo.Q_Warranties_Duration;
                warrantiesItem.answer = storeInfo.Warranties_Duration;
                contentItems.add(warrantiesItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Warranties_WhoPaysShipping)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 1;
                warrantiesItem.question = storeInfo.Q_Warranties_WhoPaysShipping;
                warrantiesItem.answer = storeInfo.Warranties_WhoPaysShipping;
                contentItems.add(warrantiesItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Warranties_ReturnsPermitted)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 1;
                warrantiesItem.question = storeInfo.Q_Warranties_ReturnsPermitted;
                warrantiesItem.answer = storeInfo.Warranties_ReturnsPermitted;
                contentItems.add(warrantiesItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Warranties_NoStock)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 1;
                warrantiesItem.question = storeInfo.Q_Warranties_NoStock;
                warrantiesItem.answer = storeInfo.Warranties_NoStock;
                contentItems.add(warrantiesItem);
            }

            if (!TextUtils.isEmpty(storeInfo.Warranties_URL)) {
                ContentItem warrantiesItem = new ContentItem();
                warrantiesItem.itemType = 2;
                warrantiesItem.url = storeInfo.Warranties_URL;
                warrantiesItem.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.more_info_on), getHostFromUrl(warrantiesItem.url));
                warrantiesItem.storeName = storeInfo.Name;
                contentItems.add(warrantiesItem);
            }

            ContentItem footer = new ContentItem();
            footer.itemType = 3;
            contentItems.add(footer);

            // The layout manager and adapter are replaced on every appearance, so the list always
            // reflects the activity's current store info.
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(new StoreReturnsAdapter(contentItems));
        }
    }

    /**
     * Returns the host part of the URL. It returns an empty string when the URL cannot be parsed,
     * so the link text then ends with the prefix alone.
     */
    private String getHostFromUrl(String storeUrl) {
        String domain = "";
        try {
            domain = new URL(storeUrl).getHost();
        } catch (MalformedURLException e) {
        }

        return domain;
    }
}
