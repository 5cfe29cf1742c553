/*
 * Opens a link either in another app or in the in-app WebViewActivity. On Lollipop and later,
 * openTab first picks a handler package through findCustomTabsPackage and reads a stored deep link
 * from preferences. With a deep link it tries, in order, any app that claims that link, a Custom
 * Tab on it, and then the WebView with the original uri. Without one it tries a Custom Tab on the
 * uri and then the WebView. canHandleIntent is used only inside the package search.
 */
package com.norsabex.pricena.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.WebViewActivity_;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {

    /**
     * Returns the package of the first activity the system lists for a VIEW intent on uri, or null
     * when none is listed. The Custom Tabs list is built only from those same activities, so with
     * no activities it is empty as well and the result stays null.
     */
    private static String findCustomTabsPackage(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo resolvedActivity = pm.resolveActivity(intent, 0);
        String defaultViewHandlerPackageName;
        if (resolvedActivity != null) {
            defaultViewHandlerPackageName = resolvedActivity.activityInfo.packageName;
        } else {
            defaultViewHandlerPackageName = null;
        }
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(intent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        Intent serviceIntent = new Intent();
        //noinspection SpellCheckingInspection
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        for (ResolveInfo info : resolvedActivityList) {
            // The one service intent is reused, and setting its package limits each service lookup
            // to the activity's own package.
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        String selectedPackage = null;

        if (resolvedActivityList.size()>=1){
            selectedPackage = resolvedActivityList.get(0).activityInfo.packageName;
        }
        else if (!packagesSupportingCustomTabs.isEmpty()) {
            if (packagesSupportingCustomTabs.size() >= 1) {
                selectedPackage = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !canHandleIntent(context, intent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                selectedPackage = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                selectedPackage = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                selectedPackage = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                selectedPackage = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                selectedPackage = "com.google.android.apps.chrome";
            }
        }
        return selectedPackage;
    }


    public static void openTab(Activity context, Uri uri) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.green_43a047));
        builder.setShowTitle(true);
        builder.setShowTitle(true);
        final CustomTabsIntent customTabsIntent = builder.build();
        // Below Lollipop the package stays null, so those devices always get the WebView.
        final String packageName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                findCustomTabsPackage(context, uri) : null;
        final Uri fallbackUri;
        // The fallback is the store deep link that the last goToStore answer stored.
        final String fallbackUrl = PricenaApplication.getPreferences().targetDeepLink().get();
        if (!TextUtils.isEmpty(fallbackUrl)) {
            fallbackUri = Uri.parse(fallbackUrl);
        } else {
            fallbackUri = null;
        }
        if (packageName == null) {
            WebViewActivity_.intent(context).url(uri).start();
        } else if (fallbackUri != null) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(fallbackUri);
                context.startActivity(i);
            } catch (Exception e) {
                try {
                    customTabsIntent.intent.setPackage(packageName);
                    customTabsIntent.launchUrl(context, fallbackUri);
                } catch (ActivityNotFoundException e2) {
                    WebViewActivity_.intent(context).url(uri).start();
                } catch (SecurityException e2) {
                    WebViewActivity_.intent(context).url(uri).start();
                }
            }
        } else {
            try {
                customTabsIntent.intent.setPackage(packageName);
                customTabsIntent.launchUrl(context, uri);
            } catch (ActivityNotFoundException e) {
                WebViewActivity_.intent(context).url(uri).start();
            } catch (SecurityException e) {
                WebViewActivity_.intent(context).url(uri).start();
            }
        }
    }


    /**
     * True when at least one resolved activity has a filter naming both a data authority and a
     * data path, that is, an app registered for specific links; an empty result or a
     * RuntimeException from the package manager gives false.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager
                    .GET_RESOLVED_FILTER);
            if (list == null || list.size() == 0) {
                return false;
            }
            for (ResolveInfo info : list) {
                IntentFilter filter = info.filter;
                if (filter == null) {
                    continue;
                }
                if ((filter.countDataAuthorities() == 0) || (filter.countDataPaths() == 0)) {
                    continue;
                }
                if (info.activityInfo == null) {
                    continue;
                }
                return true;
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }
}
