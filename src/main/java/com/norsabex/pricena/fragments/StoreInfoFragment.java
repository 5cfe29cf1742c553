/*
 * Builds the store-details list for a StoreDetailActivity from its loaded store response. Once the
 * fragment is both resumed and visible, bindStoreInfo turns each non-empty StoreInfo field into an
 * InfoItem in a fixed order and shows them through a StoreInfoAdapter. onPause clears the resumed
 * flag, so a visibility change while paused does not bind.
 */
package com.norsabex.pricena.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.StoreDetailActivity;
import com.norsabex.pricena.adapters.StoreInfoAdapter;
import com.norsabex.pricena.adapters.StoreInfoAdapter.InfoItem;
import com.norsabex.pricena.api.entities.StoreInfo;
import com.norsabex.pricena.locale.LocaleUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class StoreInfoFragment extends Fragment {

    /**
     * Set by a subclass once the view exists; bindStoreInfo dereferences it, so the view must be
     * created before binding.
     */
    RecyclerView list;

    private boolean resumed;
    private boolean userVisible;

    /**
     * Reduces a URL to its host name for the "more info on" text; a malformed URL, such as one
     * without a scheme, yields an empty string.
     */
    private String getHostName(String url) {
        try {
            URL urlObject = new URL(url);
            return urlObject.getHost();
        } catch (MalformedURLException e) {
        }

        return "";
    }

    private void bindStoreInfo() {
        StoreDetailActivity activity = (StoreDetailActivity) getActivity();
        // Nothing is bound until the activity holds a store response.
        if(activity != null && activity.storeResponse != null) {
            StoreInfo storeInfo = activity.storeResponse.store_info;

            ArrayList<InfoItem> infoItems = new ArrayList<>();
            // Each item's type value is passed unchanged to StoreInfoAdapter; here type 1 is used
            // only for payment methods and type 2 only for contact.
            if(!TextUtils.isEmpty(storeInfo.URL)) {
                InfoItem item1 = new InfoItem();
                item1.type = 0;
                item1.title = getString(R.string.Website);
                item1.url = storeInfo.URL;
                // The %s format only copies the URL, so the link text is the full website address.
                item1.html = String.format(LocaleUtils.getLocale(), "%s", item1.url);
                infoItems.add(item1);
            }

            if(!TextUtils.isEmpty(storeInfo.PaymentMethods)) {
                InfoItem item1 = new InfoItem();
                item1.type = 1;
                item1.title = getString(R.string.payment_methods);
                item1.subtitle = storeInfo.PaymentMethods;
                // The link is added only when a payments URL exists; its text is the "more info
                // on" string followed by the host, or by an empty host if the URL is malformed.
                if(!TextUtils.isEmpty(storeInfo.Payments_URL)) {
                    item1.url = storeInfo.Payments_URL;
                    item1.html = String.format(LocaleUtils.getLocale(), "%s %s", getString(R.string.more_info_on), getHostName(item1.url));
                }
                infoItems.add(item1);
            }

            if(!TextUtils.isEmpty(storeInfo.DeliveryInfo)) {
                InfoItem item1 = new InfoItem();
                item1.type = 0;
                item1.title = getString(R.string.delivery_info);
                item1.subtitle = storeInfo.DeliveryInfo;
                if(!TextUtils.isEmpty(storeInfo.Delivery_URL)) {
                    item1.url = storeInfo.Delivery_URL;
                    item1.html = String.format(LocaleUtils.getLocale(), "%s %s", getString(R.string.more_info_on), getHostName(item1.url));
                }
                infoItems.add(item1);
            }

            if(!TextUtils.isEmpty(storeInfo.ShippingCost)) {
                InfoItem item1 = new InfoItem();
                item1.type = 0;
                item1.title = getString(R.string.shipping_info);
                item1.subtitle = storeInfo.ShippingCost;
                infoItems.add(item1);
            }

            if(!TextUtils.isEmpty(storeInfo.Warranty)) {
                InfoItem item1 = new InfoItem();
                item1.type = 0;
                item1.title = getString(R.string.warranty);
                item1.subtitle = storeInfo.Warranty;
                if(!TextUtils.isEmpty(storeInfo.Warranties_URL)) {
                    item1.url = storeInfo.Warranties_URL;
                    item1.html = String.format(LocaleUtils.getLocale(), "%s %s", getString(R.string.more_info_on), getHostName(item1.url));
                }
                infoItems.add(item1);
            }

            if(!TextUtils.isEmpty(storeInfo.Notes)) {
                InfoItem item1 = new InfoItem();
                item1.type = 0;
                item1.title = getString(R.string.other_notes);
                item1.subtitle = storeInfo.Notes;
                infoItems.add(item1);
            }

            // The presence of ContactAddress decides whether this row appears; the row carries the
            // support email and phone, not the address.
            if(!TextUtils.isEmpty(storeInfo.ContactAddress)) {
                InfoItem item1 = new InfoItem();
                item1.type = 2;
                item1.title = getString(R.string.contact);
                item1.email = storeInfo.CustomerSupportEmail;
                item1.phone = storeInfo.CustomerSupportPhone;
                infoItems.add(item1);
            }

            // A new layout manager and adapter are set on every bind, so each resume or visibility
            // change rebuilds the list from scratch.
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new StoreInfoAdapter(infoItems));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if(userVisible && resumed) {
            bindStoreInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the flag is cleared, setUserVisibleHint(true) while paused waits until the next
        // onResume to bind.
        resumed = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if(resumed && userVisible) {
            bindStoreInfo();
        }
    }


}
