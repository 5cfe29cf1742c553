/*
 * Shows a product's Disqus comment thread in a WebView, loading it once per view lifetime and
 * logging an analytics page string on every appearance. onStart and setUserVisibleHint each set a
 * flag, and viewDidAppear runs when both hold. Loading builds an HTML page around the Disqus embed
 * script. The page is shown after a fixed delay, not when loading finishes. onDestroyView clears
 * the loaded flag, so a recreated view loads again.
 */
package com.norsabex.pricena.tabs;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.utils.PreferencesManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_comments_tab)
public class CommentsTab extends BaseFragment {

    /**
     * Created in init rather than injected, and added into root by hand.
     */
    WebView webView;
    @FragmentArg
    String url;
    @ViewById
    RelativeLayout progressBarLayout;
    @ViewById
    RelativeLayout root;
    private boolean isVisible;
    private boolean isStarted;
    /**
     * Set only after the delayed reveal succeeds, so an appearance during the 4 s wait can start a
     * second load.
     */
    private boolean commentsLoaded;

    @AfterViews
    void init() {
        // The WebView is built from a context made from an empty Configuration rather than from
        // the fragment's own context.
        webView = new WebView(getContext().createConfigurationContext(new Configuration()));
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // onStart and setUserVisibleHint can arrive in either order, so each one checks the
        // other's flag and the later of the two triggers viewDidAppear.
        if (isVisible) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisible = visible;
        // Runs on each switch to visible while started, so the page string is logged again even
        // when comments are already loaded.
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void viewDidAppear() {
        // Views are null before injection and after CommentsTab_ clears them in onDestroyView, and
        // a visibility hint can arrive at either time.
        if (!commentsLoaded && progressBarLayout != null && webView != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            url = url.replace("/en", "").replace("/ar", "");
            String encodedHtml = getHtmlComment();
            String shortName = PreferencesManager.getCurrentCountryConfigs().disqusShortName;
            String mimeType = "text/html";
            String encoding = "UTF-8";
            String baseUrl = "http://" + shortName + ".disqus.com/";
            webView.loadDataWithBaseURL(baseUrl, encodedHtml, mimeType, encoding, "");
            // Show the comments once the Disqus embed has had time to load
            new Handler().postDelayed(() -> {
                // If the view was destroyed during the wait, the reveal is skipped and
                // commentsLoaded stays false.
                if (progressBarLayout != null) {
                    progressBarLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    commentsLoaded = true;
                }
            }, 4000);
        }
        // The host must be a ProductDetailsActivity. For country "xx", locale "en", slug "tv" and
        // pid 7, the string is "xx/en/product/tv-7#comments".
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        String extraTag = "/product/" + activity.slug;
        // A pid of 0 leaves off the "-pid" suffix, giving "xx/en/product/tv#comments".
        if (activity.getPid() != 0) {
            extraTag = extraTag + "-" + activity.getPid();
        }
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + extraTag + "#comments");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view gets a new, empty WebView from init, so the thread must load again.
        commentsLoaded = false;
    }

    private String getHtmlComment() {
        // Escaped url and short name go into JS string literals. The embed script is added to
        // head. The timers remove the second iframe inside disqus_thread at 1, 2 and 3 s, using
        // the jQuery loaded above.
        return "<html><head></head><body>" +
                "<div id='disqus_thread'></div>" +
                "</body>" +
                "<script src='https://ajax.googleapis.com/ajax/libs/jquery/3.2.1/jquery.min.js'></script>" +
                "<script>" +
                "var disqus_identifier = '" + escapeJsString(url) + "';" +
                "var disqus_shortname = '" + escapeJsString(PreferencesManager.getCurrentCountryConfigs().disqusShortName) + "'; " +
                "(function() { var dsq = document.createElement('script'); dsq.type = 'text/javascript'; dsq.async = true;" +
                "dsq.src = '/embed.js';" +
                "(document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]).appendChild(dsq); " +
                "})();" +
                "window.setTimeout(function( ) {\n" +
                "        $('#disqus_thread iframe:eq(1)').remove();\n" +
                "    }, 1000);\n" +
                "    window.setTimeout(function( ) {\n" +
                "        $('#disqus_thread iframe:eq(1)').remove();\n" +
                "    }, 2000);\n" +
                "    window.setTimeout(function( ) {\n" +
                "        $('#disqus_thread iframe:eq(1)').remove();\n" +
                "    }, 3000);" +
                "</script>" +
                "</html>";
    }

    private static String escapeJsString(String value) {
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Quotes and backslashes would end the JS literal, and '<', '>' and '&' could close
            // the script tag. Control characters, U+2028 and U+2029 act as line breaks inside a JS
            // string.
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
