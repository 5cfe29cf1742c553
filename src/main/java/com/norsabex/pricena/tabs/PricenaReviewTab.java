/*
 * Shows the product's review HTML in a web view, loading it once the tab is both started and
 * visible. The host must be a ProductDetailsActivity: its productResponse.review is wrapped in a
 * styled page, and its slug and pid form the logged page path. A finished page sets webpageLoaded,
 * after which later visits neither reload the page nor log again.
 */
package com.norsabex.pricena.tabs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.NestedWebView;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_pricena_review)
public class PricenaReviewTab extends BaseFragment {
    WebView webView;
    private boolean isVisible;
    private boolean isStarted;
    /**
     * Set by onPageFinished. Until then, each viewDidAppear call builds and loads the page again
     * and logs again.
     */
    private boolean webpageLoaded;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Only isVisible needs checking here, since isStarted was just set.
        if (isVisible) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;
        if (isStarted && this.isVisible) {
            viewDidAppear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Always ends up using a NestedWebView built from a fresh configuration context
        try {
            webView = (WebView) inflater.inflate(R.layout.fragment_pricena_review, container, false);
            throw new InflateException("");
        } catch (InflateException e) {
            // The NestedWebView is the whole fragment view, so the subclass's onCreateView returns
            // it instead of inflating the layout.
            webView = new NestedWebView(getContext().createConfigurationContext(new Configuration()));
            return webView;
        }
    }

    private void viewDidAppear() {
        if (webView != null && !webpageLoaded) {
            webView.getSettings().setJavaScriptEnabled(true);
            StringBuilder data = new StringBuilder();
            // The font comes from the app's assets, and the styles set margins, sizes and image
            // scaling for the review markup. The body gets dir="rtl" when SystemHelpers.isRTL() is
            // true, and the review is inserted as raw HTML.
            data.append("<html><head><style>")
                    .append("@font-face {font-family: Proxima Nova; src: url('file:///android_asset/ProximaRegular.otf');}")
                    .append("\n")
                    .append("p,li {color: #69696a; margin:0px 24px 0px 24px; font-family: Proxima Nova; font-size:12pt;} strong{font-size: 12pt; line-height:30px; font-weight: bold;}  img {max-width: 100%; height: auto; vertical-align: middle; border: 0;}" +
                            " h1,h2,h3,h4,h5,h6 {font-size: 14pt; font-weight: normal; padding-bottom: 8px;border-bottom: 2px solid #bebebe;} ul, ol {padding:0; margin: 0 0 10px 25px;} li { line-height: 20pt;} p {display: block; line-height:23px; }" +
                            " h1,h2,h3,h4,h5,h6 {margin-left: 24px; color: #69696a; margin-right: 21px;}")
                    .append("</style></head>")
                    .append(SystemHelpers.isRTL() ? "<body dir=\"rtl\">" : "<body>")
                    .append(((ProductDetailsActivity) getActivity()).productResponse.review)
                    .append("</body></html>");
            // A null base URL gives the page no origin of its own. The WebViewClient that records
            // completion is attached just after this call.
            webView.loadDataWithBaseURL(null, data.toString(), "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webpageLoaded = true;
                }
            });
            ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
            // Uses the same path form as the insights tab but ends in "#review". Example: slug
            // "tv" with pid 42 gives "/product/tv-42".
            String url = "/product/" + productDetailsActivity.slug;
            if (productDetailsActivity.getPid() != 0) {
                url += "-" + productDetailsActivity.getPid();
            }
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + url + "#review");
        }
    }
}
