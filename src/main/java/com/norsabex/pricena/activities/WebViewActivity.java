/*
 * Shows a web page in a WebView that createWebView adds to the container at runtime; if creating
 * it throws, the activity finishes. onStart sets up the client and settings. It loads pageUri
 * unless pageLoaded is already true, and titles the screen with the URI, replaced by pageTitle
 * when one is given. Page events and onPause update pageLoaded, so coming back to the screen does
 * not reload the page.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import android.support.v7.widget.Toolbar;

@SuppressLint("Registered")
public class WebViewActivity extends BaseActivity {

    LinearLayout container;

    Toolbar toolbar;

    Uri pageUri;

    String pageTitle;

    boolean pageLoaded;

    WebView webView;

    void goBack() {
        onBackPressed();
    }

    void createWebView() {
        try {
            // The WebView is built with a context made by createConfigurationContext with an empty
            // Configuration rather than with the activity itself.
            webView = new WebView(createConfigurationContext(new Configuration()));
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(webView);

        } catch (Exception e) {
            // If construction fails before webView is assigned, it stays null and onStart skips
            // all WebView setup.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks the page as loaded so the next onStart does not load pageUri again.
        pageLoaded = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (webView != null) {

            webView.setWebViewClient(new WebViewClient() {
                // Set when a link is followed before the current page has finished loading. After
                // that, onPageFinished no longer sets pageLoaded.
                boolean userNavigated;

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!userNavigated) {
                        pageLoaded = true;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The loader is hidden 2 seconds after each page starts, not when it finishes.
                    new Handler().postDelayed(WebViewActivity.this::hideLoader, 2000);
                    pageLoaded = false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!pageLoaded) {
                        userNavigated = true;
                    }

                    pageLoaded = false;
                    // Each followed link is loaded explicitly, and pageLoaded is cleared first.
                    view.loadUrl(url);
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            if(pageUri != null) {
                // The URI is the default title. pageTitle below replaces it when set.
                setTitle(pageUri.toString());

                if (!pageLoaded) {
                    webView.loadUrl(pageUri.toString());
                    showLoader();
                }
            }

            if(pageTitle != null) {
                setTitle(pageTitle);
            }
        }
    }

}
