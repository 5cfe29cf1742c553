/*
 * One notification feed entry from the API, with up to three texts, an image, a target URL and
 * optional search params.
 */
package com.norsabex.pricena.api.entities;

import android.content.Context;
import android.text.TextUtils;

import com.norsabex.pricena.R;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.io.Serializable;

public class Feed implements Serializable {

    public String ID;
    public String NotificationTypeID;
    public String URL;
    public String URLType;
    public String Image;
    public String NotificationText1;
    public String NotificationText2;
    public String NotificationText3;
    public String notification_time;
    public String Status;
    public String NumberOfStores;
    public String Price;

    public SearchParams params;

    /**
     * Builds a "<count> <word>" label from NumberOfStores, and returns an empty string when Price
     * is empty. In right-to-left locales it picks one of two Arabic words: the first for counts 2
     * through 10, the second for all others. In other locales it uses the plural resource for
     * counts above 1. NumberOfStores must parse as an integer whenever Price is set.
     */
    public String getSoldBy(Context context) {
        if (TextUtils.isEmpty(Price))
            return "";

        String stores;
        int storesCount = Integer.parseInt(NumberOfStores);

        if (SystemHelpers.isRTL()) {
            if (storesCount >= 2 && storesCount <= 10) {
                stores = "متاجر";
            } else {
                stores = "متجر";
            }
        } else {
            stores = context.getString(storesCount > 1 ? R.string.online_shops : R.string.online_shop);
        }

        return String.format(SystemHelpers.getCurrentAppLocale(), "%d %s", storesCount, stores);
    }
}
