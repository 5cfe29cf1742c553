/*
 * Shows a product's price insights as text summaries plus a step chart of lowest prices over time,
 * drawn in a WebView. Work starts only when both resumed and userVisible are true. loadInsights
 * then reuses summaries and graph JSON already cached on the ProductActivity, or requests them.
 * summaryCallback and graphCallback store their results back on the activity and then call
 * updateSummaries or loadChart. The chart page is one HTML string assembled by buildPageHtml,
 * which embeds the graph JSON as a script variable. Touching the chart turns off the activity's
 * pager swiping, and touching a text layout turns it back on.
 */
package com.norsabex.pricena.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.GraphValue;
import com.norsabex.pricena.api.entities.PriceSummary;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.ScreenUtils;
import com.norsabex.pricena.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceInsightsFragment extends ApiFragment {

    /**
     * These view fields are package-private so that PriceInsightsTabFragment can fill them in
     * onViewChanged and null them in U(), which means any of them can be null while no view
     * exists.
     */
    ProgressBar progressBar;
    FontTextView descriptionText;
    FontTextView priceChangeText;
    FontTextView additionalText;
    LinearLayout descriptionLayout;
    LinearLayout priceChangeLayout;
    LinearLayout additionalLayout;
    ViewGroup webViewContainer;
    /**
     * resumed is set in Y() and nothing in this class sets it back to false, while userVisible
     * follows the flag passed to j(boolean); loadInsights runs only once both are true.
     */
    private boolean resumed;
    private boolean userVisible;
    /**
     * Created lazily by loadInsights and added to webViewContainer; it stays null if creating it
     * threw, and then the graph request and chart are skipped.
     */
    WebView chartWebView;

    /**
     * Parsing into a JsonElement and serializing again makes Gson emit compact JSON, so values "[
     * {\"MinPrice\": 5} ]" becomes "var chartData =[{\"MinPrice\":5}];"; malformed input makes
     * fromJson throw.
     */
    private String buildChartData(String values) {
        Gson gson = new Gson();
        return "var chartData =" + gson.toJson(gson.fromJson(values, JsonElement.class)) + ";";
    }

    /**
     * Order matters: the library scripts in the head load before the body script calls
     * AmCharts.makeChart, and the chartdiv element must exist before the script that targets it
     * runs; the style rule hides links rendered inside the chart div.
     */
    private String buildPageHtml(String values) {
        return "<html><head><style>#chartdiv a {display:none !important;}</style>"
                + amChartsScripts()
                + "</head><body style='margin-left:0px!important;margin-top:0px!important; padding-left:0px!important;padding-top:0px!important;'>"
                + buildChartContainer(values)
                + buildScripts(values) + "</body></html>";
    }

    /**
     * chartData is declared before the chart script because the chart config names it as its
     * dataProvider.
     */
    private String buildScripts(String values) {
        return "<script>" + buildChartData(values) + buildChartScript(values)
                + "</script>";
    }

    /**
     * The id 'chartdiv' must match both the id passed to makeChart and the selector in the head
     * style.
     */
    private String buildChartContainer(String values) {
        return "<div id='chartdiv' style='overflow: hidden; margin-left:0px!important;margin-top:0px!important; padding-left:0px!important;padding-top:0px!important;'></div>";
    }

    /**
     * Builds a serial chart whose category axis parses price_date as dates and whose one step
     * graph plots MinPrice, titled with the string from R.string.lowest_price; once rendered,
     * zoomChart shows the whole series, so 30 points give zoomToIndexes(0, 29), formatted with
     * Locale.ENGLISH to keep ASCII digits.
     */
    private String buildChartScript(String values) {
        String lowest = b(R.string.lowest_price);
        GraphValue[] valuesObj = new Gson().fromJson(values, GraphValue[].class);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int firstIndex = 0;
        int lastIndex = valuesObj.length - 1;
        return  "var chart=AmCharts.makeChart('chartdiv', {"+
                "'type': 'serial',"+
                "'zoomOutText': '',"+
                "'theme': 'light',"+
                "'fontSize':14,"+
                "'valueAxes': [{ 'axisAlpha':0.2,'dashLength':1,'position':'left','labelOffset':0, 'fontSize':12}],"+
                "'dataProvider': chartData,"+
                "'categoryField': 'price_date',"+
                "'graphs': [{'id':'g2', 'type': 'step', 'valueField': 'MinPrice','balloonText': ' <b>[[value]]</b>', 'bullet': 'none','bulletSize': 8,'lineColor': '#0077ab', 'lineThickness': 2,'title':'"+lowest+"'},],"+
                "'chartScrollbar': { 'dragIcon':'https://www.amcharts.com/lib/3/images/dragIconRoundBig.svg','dragIconHeight':28,'graph': 'g2','scrollbarHeight': 27,'backgroundAlpha': 0, 'selectedBackgroundAlpha': 0.1,'selectedBackgroundColor': '#888888', 'graphFillAlpha': 0,'graphLineAlpha': 0.5,'selectedGraphFillAlpha': 0, 'selectedGraphLineAlpha': 1,'autoGridCount': true, 'color': '#AAAAAA', 'selectedGraphFillColor': '#0000ff'},"+
                "'chartCursor': {'selectWithoutZooming': false},"+
                "'categoryAxis': {'parseDates': true, 'gridThickness': 0,'axisColor':'#000', 'fontSize':12},"+
                "'legend': {'useGraphSettings': true, 'textClickEnabled':false,'markerLabelGap':5, 'labelWidth':110,'valueText':''},"+
                "'export': {'enabled':false}"+
                "});"+
                "chart.addListener('rendered', zoomChart);"+
        String.format(Locale.ENGLISH,"function zoomChart() { chart.zoomToIndexes(%d, %d);}", firstIndex, lastIndex);
    }

    /**
     * serial.js builds on amcharts.js, so the core script is listed first; the chart can only draw
     * when the WebView can fetch both scripts over the network.
     */
    private String amChartsScripts() {
        return "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/amcharts/3.21.11/amcharts.js\"></script> <script src=\"https://cdnjs.cloudflare.com/ajax/libs/amcharts/3.21.11/serial.js\"></script>";
    }

    /**
     * When response.e() is true, the raw body from response.a() is cached on activity.variations
     * and drawn; otherwise the progress bar is hidden and response.b() goes to
     * handleErrorResponse.
     */
    private final Callback<String> graphCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                // If the cast result is null, nothing is cached and the chart is not drawn.
                ProductActivity activity = (ProductActivity) h();
                if (activity != null) {
                    activity.variations = response.a();
                    loadChart();
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                handleErrorResponse(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            handleError(t, this);
        }
    };

    /**
     * Parsed summaries are cached on activity.priceSummaries, so later loadInsights calls skip
     * this request; the progress bar is left to the graph flow.
     */
    private final Callback<String> summaryCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                ProductActivity activity = (ProductActivity) h();
                if (activity != null) {
                    activity.priceSummaries = ApiResponseParser.parsePriceSummaries(response.a());
                    updateSummaries();
                }
            } else {
                handleErrorResponse(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };

    /**
     * Maps each summary's numeric SummaryType to a text row: 1 is the cheapest-price row, 2 the
     * price-change row, and 3 and 4 share the additional row, so a later one of those overwrites
     * the earlier text; other types are ignored. A row is only ever made visible here and never
     * hidden, and an empty Description leaves its row as it was.
     */
    private void updateSummaries() {
        ProductActivity activity = (ProductActivity) h();
        if (activity != null) {
            ArrayList<PriceSummary> summaries = activity.priceSummaries;
            for (int i = 0; i < summaries.size(); ++i) {
                PriceSummary summary = summaries.get(i);
                switch (Integer.parseInt(summary.SummaryType)) {
                    case 1:
                        //Lowest Price
                        if (!TextUtils.isEmpty(summary.Description) && descriptionText != null) {
                            descriptionLayout.setVisibility(View.VISIBLE);
                            descriptionText.setText(Html.fromHtml(summary.Description));
                            // In RTL the icon goes in the right slot of
                            // setCompoundDrawablesWithIntrinsicBounds so that it sits at the start
                            // of the text.
                            if (LocaleUtils.isRtl()) {
                                descriptionText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.c(activity, R.drawable.insights_cheapest), null);
                            } else {
                                descriptionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.c(activity, R.drawable.insights_cheapest), null, null, null);
                            }
                        }
                        break;
                    case 2:
                        //Price Change
                        if (!TextUtils.isEmpty(summary.Description) && priceChangeText != null) {
                            priceChangeLayout.setVisibility(View.VISIBLE);
                            priceChangeText.setText(Html.fromHtml(summary.Description));
                            // The icon follows productHeader.Price_trend: "0" stable, "2" up, "1"
                            // down; any other value leaves the current drawable unchanged.
                            String trend = activity.productResponse.productHeader.Price_trend;

                            if (trend.equals("0")) {
                                if (LocaleUtils.isRtl()) {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.c(activity, R.drawable.insights_price_stable), null);
                                } else {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.c(activity, R.drawable.insights_price_stable), null, null, null);
                                }
                            }
                            if (trend.equals("2")) {
                                if (LocaleUtils.isRtl()) {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.c(activity, R.drawable.insights_price_up), null);
                                } else {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.c(activity, R.drawable.insights_price_up), null, null, null);
                                }
                            }
                            if (trend.equals("1")) {
                                if (LocaleUtils.isRtl()) {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.c(activity, R.drawable.insights_price_down), null);
                                } else {
                                    priceChangeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.c(activity, R.drawable.insights_price_down), null, null, null);
                                }
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        if (!TextUtils.isEmpty(summary.Description) && additionalText != null) {
                            additionalLayout.setVisibility(View.VISIBLE);
                            additionalText.setText(Html.fromHtml(summary.Description));
                        }
                        break;
                }
            }
        }
    }

    /**
     * JavaScript must be on for the chart script to run. The page is loaded only when variations
     * is not exactly "[]", so an empty series leaves the WebView visible with no page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadChart() {
        if (chartWebView != null) {
            progressBar.setVisibility(View.VISIBLE);
            chartWebView.setVisibility(View.VISIBLE);
            chartWebView.getSettings().setJavaScriptEnabled(true);
            chartWebView.setHorizontalScrollBarEnabled(true);
            chartWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Hidden on the first progress callback, whatever its value, not only at 100.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Turning pager swiping off while the chart is touched lets horizontal drags scroll
            // the chart; each listener returns false, so the touch still reaches the view.
            chartWebView.setOnTouchListener((view, motionEvent) -> {
                setPagingEnabled(false);
                return false;
            });
            additionalLayout.setOnTouchListener((view, motionEvent) -> {
                setPagingEnabled(true);
                return false;
            });
            descriptionLayout.setOnTouchListener((view, motionEvent) -> {
                setPagingEnabled(true);
                return false;
            });
            priceChangeLayout.setOnTouchListener((view, motionEvent) -> {
                setPagingEnabled(true);
                return false;
            });
            if (!((ProductActivity) h()).variations.equals("[]")) {
                String webData = buildPageHtml(((ProductActivity) h()).variations);
                chartWebView.loadDataWithBaseURL("https://ae.shop.example", webData, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Builds the WebView once from a context made with createConfigurationContext(new
     * Configuration()); if that throws, the progress bar is hidden and chartWebView stays null.
     */
    private void loadInsights() {
        if (chartWebView == null) {
            try {
                chartWebView = new WebView(h().createConfigurationContext(new Configuration()));
                chartWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebView.setWebContentsDebuggingEnabled(true);
                webViewContainer.addView(chartWebView);

            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
            }

        }
        ProductActivity activity = (ProductActivity) h();
        if (activity != null) {
            // For example, slug "tv" with product id 42 gives "/product/tv-42"; a zero id leaves
            // just "/product/tv", and "#insights" is appended to the title.
            String url = "/product/" + activity.slug;
            if (activity.getProductId() != 0) {
                url += "-" + activity.getProductId();
            }
            setActionBarTitle(getSettings().getBaseUrl() + "/" + getSettings().getPathSegment() + url + "#insights");
            // Summaries are requested only while nothing is cached; otherwise the cached list is
            // rendered again.
            if (activity.priceSummaries == null) {
                enqueueRequest(getApi().getSummary(activity.productResponse.productHeader.ProductName, activity.productResponse.productHeader.Price_trend, activity.productResponse.productHeader.Price_trend_percent, activity.productResponse.minPriceStore, String.valueOf(activity.productResponse.minPrice), getCountryCode(), activity.getLanguage()), summaryCallback);
            } else {
                updateSummaries();
            }
            // When variations is already cached, or the WebView could not be created, the else
            // branch calls loadChart, which returns at once if chartWebView is null.
            if (activity.variations == null && chartWebView != null) {
                // On screens 960 or narrower by ScreenUtils.getScreenWidth, no graph request is
                // made and the progress bar is not shown.
                if (ScreenUtils.getScreenWidth(o()) > 960) {
                    progressBar.setVisibility(View.VISIBLE);
                    enqueueRequest(getApi().getGraphData(getCountryCode(), activity.getProductId(), activity.getLanguage(), activity.productResponse.noProductIDSent), graphCallback);
                }
            } else {
                loadChart();
            }
        }
    }

    /**
     * Marks the fragment resumed and loads at once if it is already visible; unlike j(boolean),
     * this path does not check progressBar.
     */
    @Override
    public void Y() {
        super.Y();
        resumed = true;
        if (userVisible && resumed) {
            loadInsights();
        }
    }

    /**
     * The progressBar check keeps loadInsights from running before the views are bound or after
     * U() has cleared them.
     */
    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (resumed && this.userVisible && progressBar != null) {
            loadInsights();
        }
    }

    /**
     * Does nothing when the cast result is null.
     */
    void setPagingEnabled(boolean enabled) {
        ProductActivity activity = (ProductActivity) h();
        if (activity != null) {
            activity.setPagerSwipeEnabled(enabled);
        }
    }
}
