/*
 * Turns the store's general details from StoreReviewActivity into a list of content items shown by
 * StoreGeneralInfoAdapter. Each time the tab is both started and visible, viewDidAppear reads
 * storeInfoResponse.store_info and adds an item for each non-empty field in a fixed order:
 * website, payment methods, delivery, shipping, warranty, notes, contact. It then sets a new
 * adapter, so the list is rebuilt from scratch on every appearance. getHostFromUrl shortens
 * optional detail links to their host for the link text.
 */
package com.norsabex.pricena.tabs;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreReviewActivity;
import com.norsabex.pricena.adapters.StoreGeneralInfoAdapter;
import com.norsabex.pricena.api.entities.StoreInfo;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_store_general_info_tab)
public class StoreGeneralInfoTab extends Fragment {
    @ViewById
    RecyclerView list;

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

    private void viewDidAppear() {
        StoreReviewActivity activity = (StoreReviewActivity) getActivity();
        // Nothing is shown until the activity holds a storeInfoResponse; the store_info inside it
        // is then used without a null check.
        if (activity != null && activity.storeInfoResponse != null) {
            StoreInfo storeInfo = activity.storeInfoResponse.store_info;
            ArrayList<StoreGeneralInfoAdapter.ContentItem> items = new ArrayList<>();
            // TextUtils.isEmpty treats both null and an empty string as absent, so either one
            // skips the item.
            if (!TextUtils.isEmpty(storeInfo.URL)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                // itemType is passed through to the adapter: payment methods use 1, contact uses
                // 2, and every other item uses 0.
                item.itemType = 0;
                item.title = getString(R.string.Website);
                item.url = storeInfo.URL;
                // Formatting with a single %s yields the URL text unchanged.
                item.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s", item.url);
                items.add(item);
            }
            if (!TextUtils.isEmpty(storeInfo.PaymentMethods)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 1;
                item.title = getString(R.string.payment_methods);
                item.description = storeInfo.PaymentMethods;
                // The more-info link is optional: without Payments_URL the item keeps only its
                // title and description.
                if (!TextUtils.isEmpty(storeInfo.Payments_URL)) {
                    item.url = storeInfo.Payments_URL;
                    item.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.more_info_on), getHostFromUrl(item.url));
                }
                items.add(item);
            }
            if (!TextUtils.isEmpty(storeInfo.DeliveryInfo)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 0;
                item.title = getString(R.string.delivery_info);
                item.description = storeInfo.DeliveryInfo;
                if (!TextUtils.isEmpty(storeInfo.Delivery_URL)) {
                    item.url = storeInfo.Delivery_URL;
                    item.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.more_info_on), getHostFromUrl(item.url));
                }
                items.add(item);
            }
            if (!TextUtils.isEmpty(storeInfo.ShippingCost)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 0;
                item.title = getString(R.string.shipping_info);
                item.description = storeInfo.ShippingCost;
                items.add(item);
            }
            if (!TextUtils.isEmpty(storeInfo.Warranty)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 0;
                item.title = getString(R.string.warranty);
                item.description = storeInfo.Warranty;
                if (!TextUtils.isEmpty(storeInfo.Warranties_URL)) {
                    item.url = storeInfo.Warranties_URL;
                    item.urlText = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", getString(R.string.more_info_on), getHostFromUrl(item.url));
                }
                items.add(item);
            }
            if (!TextUtils.isEmpty(storeInfo.Notes)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 0;
                item.title = getString(R.string.other_notes);
                item.description = storeInfo.Notes;
                items.add(item);
            }
            // Included only when ContactAddress is non-empty, yet the item carries
            // CustomerSupportEmail and CustomerSupportPhone rather than the address.
            if (!TextUtils.isEmpty(storeInfo.ContactAddress)) {
                StoreGeneralInfoAdapter.ContentItem item = new StoreGeneralInfoAdapter.ContentItem();
                item.itemType = 2;
                item.title = getString(R.string.contact);
                item.email = storeInfo.CustomerSupportEmail;
                item.phone = storeInfo.CustomerSupportPhone;
                items.add(item);
            }
            // A new layout manager and adapter are set on every appearance, replacing any previous
            // ones.
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            StoreGeneralInfoAdapter adapter = new StoreGeneralInfoAdapter(items);
            list.setAdapter(adapter);
        }
    }

    /**
     * Returns the host part of an absolute URL, or an empty string when java.net.URL rejects it,
     * for instance a string without a protocol; in that case the link text is the more_info_on
     * string followed by a space and nothing else.
     */
    private String getHostFromUrl(String url) {
        String host = "";
        try {
            URL finalUrl = new URL(url);
            host = finalUrl.getHost();
        } catch (MalformedURLException ignore) {
        }
        return host;
    }
}
