/*
 * Renders the product's review HTML in a WebView. loadReviews wraps productResponse.review in a
 * page with a bundled font face, inline styles and an rtl body direction when the locale needs it.
 * It sets the action bar title to the product path followed by "#review". Loading is triggered
 * from Y() or j(boolean) once the fragment is resumed and visible. pageLoaded is set only in
 * onPageFinished, so calls made before the page finishes build and load it again, and later calls
 * do nothing.
 */
package com.norsabex.pricena.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.NestedWebView;

public class ReviewFragment extends ApiFragment {

    /**
     * Assigned in a(LayoutInflater, ViewGroup, Bundle) and returned from it as the fragment's
     * view.
     */
    WebView webView;
    private boolean pageLoaded;
    private boolean resumed;
    private boolean userVisible;

    private void loadReviews() {
        if (webView != null && !pageLoaded) {
            // Turned on before the review HTML is loaded, so any scripts inside it can run.
            webView.getSettings().setJavaScriptEnabled(true);
            String html = "<html>";
            html += "<head>";
            html += "<style>";
            // add bundled font first
            html += "@font-face {font-family: Proxima Nova; src: url('file:///android_asset/ProximaRegular.otf');}";

            // add some styling
            html += "\n";
            html += "p,li" + " {color: #69696a; margin:0px 24px 0px 24px; font-family: Proxima Nova; font-size:12pt;} strong" + "{font-size: 12pt; line-height:30px; font-weight: bold;}  img {max-width: 100%; height: auto; vertical-align: middle; border: 0;} h1,h2,h3,h4,h5,h6 {font-size: 14pt; font-weight: normal; padding-bottom: 8px;border-bottom: 2px solid #bebebe;} ul, ol {padding:0; margin: 0 0 10px 25px;} li { line-height: 20pt;} p {display: block; line-height:23px; } h1,h2,h3,h4,h5,h6 {margin-left: 24px; color: #69696a; margin-right: 21px;}";
            html += "</style>";
            html += "</head>";
            // dir="rtl" lays out the review text right to left to match the app's locale.
            if (LocaleUtils.isRtl()) {
                html += "<body dir=\"rtl\">";
            } else {
                html += "<body>";
            }

            html += ((ProductActivity) h()).productResponse.review;
            html += "</body>";
            html += "</html>";

            // With a null base URL the HTML is loaded as plain data; the stylesheet reaches the
            // font through the absolute asset path.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    pageLoaded = true;
                }
            });

            ProductActivity activity = (ProductActivity) h();
            // For example, slug "tv" with id 42 gives "/product/tv-42"; a zero id leaves
            // "/product/tv".
            String url = "/product/" + activity.slug;
            if (activity.getProductId() != 0) {
                url += "-" + activity.getProductId();
            }
            setActionBarTitle(getSettings().getBaseUrl() + "/" + getSettings().getPathSegment() + url + "#review");
        }
    }

    @Override
    public void Y() {
        super.Y();
        resumed = true;
        if (userVisible) {
            loadReviews();
        }
    }

    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (resumed && userVisible) {
            loadReviews();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty default Configuration is used to make the context for the NestedWebView.
        Configuration configuration = new Configuration();
        // always ends up with a NestedWebView built from a fresh configuration context
        try {
            webView = (WebView) inflater.inflate(
                    R.layout.fragment_pricena_review, container, false);
            throw new InflateException("");
        } catch (InflateException e) {
            webView = new NestedWebView(o().createConfigurationContext(configuration));
            return webView;
        }
    }

}
