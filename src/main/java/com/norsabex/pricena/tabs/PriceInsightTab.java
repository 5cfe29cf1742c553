/*
 * Shows a product's price-insights tab: up to three text summaries and a price-history chart drawn
 * in a WebView. When the fragment is both started and visible, viewDidAppear creates the WebView
 * if there is none yet and logs the page path. It then renders data already cached on the host
 * ProductDetailsActivity, or requests that data; the two callbacks store each response on the
 * activity before rendering through initSummary or setGraphData. The chart is an HTML page built
 * from strings: library scripts, a container div, the JSON as a JavaScript variable, and an
 * AmCharts configuration. Touching the chart turns off the activity's swiping, and touching a text
 * block turns it back on.
 */
package com.norsabex.pricena.tabs;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.GraphValue;
import com.norsabex.pricena.api.entities.PriceSummary;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by a ProductDetailsActivity, because every data path casts getActivity() to it.
 * Its slug, pid, cached summary and cached graph JSON decide what is fetched and shown.
 */
@EFragment(R.layout.fragment_price_insight_tab)
public class PriceInsightTab extends BaseFragment {
    /**
     * The bound views are filled in after the view is created and set back to null when it is
     * destroyed. Callbacks check progressBar and the text views for null for that reason.
     */
    @ViewById
    ProgressBar progressBar;
    @ViewById
    FontTextView txtDescription;
    @ViewById
    FontTextView txtPriceChange;
    @ViewById
    FontTextView txtAdditional;
    @ViewById
    LinearLayout txtDescriptionLayout;
    @ViewById
    LinearLayout txtPriceChangeLayout;
    @ViewById
    LinearLayout txtAdditionalLayout;
    @ViewById
    RelativeLayout webViewContainer;
    /**
     * Built in code by viewDidAppear and added to webViewContainer, not declared in the layout. If
     * construction throws it stays null, and the chart fetch and setGraphData are then skipped.
     */
    WebView webView;
    /**
     * isVisible mirrors the last setUserVisibleHint value and isStarted becomes true in onStart.
     * Whichever of the two events comes second calls viewDidAppear.
     */
    private boolean isVisible;
    private boolean isStarted;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Covers the case where the tab was made visible before the fragment had started.
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;
        // The progressBar check waits until views are bound, because viewDidAppear uses
        // webViewContainer and the text views. If the hint arrives earlier, onStart makes the call
        // instead.
        if (isStarted && this.isVisible && progressBar!=null) {
            viewDidAppear();
        }
    }

    /**
     * Runs on every visible-and-started event, so it must tolerate repeat calls. The WebView is
     * built only when absent, and each data set is requested only while the activity holds no
     * cached copy.
     */
    private void viewDidAppear() {
        if (webView == null) {
            try {
                // The WebView gets a context made from an empty Configuration. If that throws,
                // only the progress bar is hidden and the rest of the method still runs without a
                // chart.
                webView = new WebView(getActivity().createConfigurationContext(new Configuration()));
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                webViewContainer.addView(webView);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        }
        ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
        if (productDetailsActivity != null) {
            // Example: slug "tv" with pid 42 gives "/product/tv-42"; with pid 0 the suffix is left
            // off. The logged string prefixes country code and locale and appends "#insights".
            String url = "/product/" + productDetailsActivity.slug;
            if (productDetailsActivity.getPid() != 0) {
                url += "-" + productDetailsActivity.getPid();
            }
            logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + url + "#insights");
            // The summary is fetched once per activity. After getSummaryCallback stores it, later
            // visits render straight from productSummary.
            if (productDetailsActivity.productSummary == null) {
                setApiCall(getApi().getSummaryOld(String.valueOf(productDetailsActivity.getPid()), getToken(),productDetailsActivity.getEncryptedTimestamp()),
                        getSummaryCallback);
            } else {
                initSummary();
            }
            if (productDetailsActivity.graphJson == null) {
                // The chart is requested only when there is a WebView to show it and
                // ScreenHelpers.getScreenHeight reports more than 960. Otherwise nothing is
                // fetched and the chart area stays empty.
                if (webView != null) {
                    if (ScreenHelpers.getScreenHeight(getContext()) > 960) {
                        progressBar.setVisibility(View.VISIBLE);
                        setApiCall(getApi().getGraphData(getToken(), productDetailsActivity.getPid(),productDetailsActivity.getEncryptedTimestamp(), productDetailsActivity.productResponse.noProductIDSent), graphDataCallback);
                    }
                }
            } else {
                setGraphData();
            }
        }
    }

    /**
     * Caches the raw JSON body on the activity, so revisiting the tab calls setGraphData without a
     * new request. A response that arrives after the fragment is detached finds no activity and is
     * dropped.
     */
    private final Callback<String> graphDataCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
                if (productDetailsActivity != null) {
                    productDetailsActivity.graphJson = response.body();
                    setGraphData();
                }
            } else {
                // On an error status or a failure, the progress bar is hidden if the view still
                // exists. The code or throwable is then passed to handleApiError together with
                // this callback.
                if (progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            handleApiError(t, this);
        }
    };

    /**
     * Configures the WebView and loads a chart page built from the JSON cached on the activity.
     * JavaScript must be enabled, because the chart is drawn by scripts inside the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setGraphData() {
        if (webView != null) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            // Hides the progress bar on the page's first progress report, whatever its value, not
            // when loading completes.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressBar!=null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Touching the chart turns off the activity's swiping so horizontal drags reach the
            // chart scroller. Every listener returns false, so the touched view still handles the
            // event itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setSwipingEnabled(false);
                    return false;
                }
            });
            // These three listeners turn swiping back on after a chart touch has turned it off.
            txtAdditionalLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setSwipingEnabled(true);
                    return false;
                }
            });
            txtDescriptionLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setSwipingEnabled(true);
                    return false;
                }
            });
            txtPriceChangeLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setSwipingEnabled(true);
                    return false;
                }
            });
            // With "[]" no page is built at all. makeChart reads the first entry of the series, so
            // it would fail on an empty array.
            if (!((ProductDetailsActivity) getActivity()).graphJson.equals("[]")) {
                // loadData reads the content as URL data, so "%" and "#" are percent-encoded;
                // an unencoded "#" would cut the page off there.
                webView.loadData(getHtml(((ProductDetailsActivity) getActivity()).graphJson).replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
            }
        }
    }

    /**
     * Forwards to the host activity. Does nothing once the fragment is detached and getActivity()
     * returns null.
     */
    void setSwipingEnabled(boolean enabled) {
        ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
        if (productDetailsActivity != null) {
            productDetailsActivity.setSwipingEnabled(enabled);
        }
    }

    private String getChartData(String graphJson) {
        String chartData;
        Gson gson = new Gson();
        chartData = "var chartData =" + gson.toJson(gson.fromJson(graphJson, JsonElement.class)) + ";";
        return chartData;
    }

    /**
     * Order matters: the library scripts in the head load before the body script calls
     * AmCharts.makeChart, and the div exists before that call targets 'chartdiv'. The style rule
     * hides any links the chart places inside the div.
     */
    private String getHtml(String graphJson) {
        return "<html><head>" +
                "<style>" +
                "#chartdiv a {display:none !important;}" +
                "</style>" +
                getIncludeLibrariesText() +
                "</head><body>" +
                getChartDiv(graphJson) +
                buildChart(graphJson) +
                "</body></html>";
    }

    /**
     * Returns the chart script: a serial chart config that reads the chartData variable, followed
     * by an optional zoom to recent data. The keys are tied to the JSON: 'price_date' is the
     * category and is parsed as dates, 'MinPrice' is the plotted value, and the scrollbar previews
     * the graph whose id is 'g2'.
     */
    private String makeChart(String graphJson) {
        StringBuilder chart = new StringBuilder();
        chart.append("var chart=AmCharts.makeChart('chartdiv', {");
                chart.append("'type': 'serial',");
                chart.append("'zoomOutText': '',");
                chart.append("'theme': 'light',");
                chart.append("'fontSize':14,");
                chart.append("'valueAxes': [{ ");
                    chart.append("'axisAlpha':0.2,");
                    chart.append("'dashLength':1,");
                    chart.append("'position':'left',");
                    chart.append("'labelOffset':0");
                chart.append("}],");

                chart.append("'dataProvider': chartData,");
                chart.append("'categoryField': 'price_date',");

                // GRAPHS
                chart.append("'graphs': [");
                // 1st graph
                    chart.append("{");
                        chart.append("'id':'g2',");
                        chart.append("'valueField': 'MinPrice',");
                        chart.append("'balloonText': ' <b>[[value]]</b>', ");
                        chart.append("'bullet': 'round',");
                        chart.append("'bulletSize': 8,");
                        chart.append("'lineColor': '#0077ab', ");
                        chart.append("'lineThickness': 2,");
                        // The localized title string is placed between single quotes as it is, so
                        // it must not contain a single quote.
                        chart.append("'title':'" + this.getString(R.string.lowest_price) + "'");
                    chart.append("},");

                chart.append("],");

                // SCROLLBAR
                chart.append("'chartScrollbar': { ");
                    chart.append("'dragIcon':'https://www.amcharts.com/lib/3/images/dragIconRoundBig.svg',");
                    chart.append("'dragIconHeight':28,");
                    chart.append("'graph': 'g2',");
                    chart.append("'scrollbarHeight': 27,");
                    chart.append("'backgroundAlpha': 0, ");
                    chart.append("'selectedBackgroundAlpha': 0.1,");
                    chart.append("'selectedBackgroundColor': '#888888', ");
                    chart.append("'graphFillAlpha': 0,");
                    chart.append("'graphLineAlpha': 0.5,");
                    chart.append("'selectedGraphFillAlpha': 0, ");
                    chart.append("'selectedGraphLineAlpha': 1,");
                    chart.append("'autoGridCount': true, ");
                    chart.append("'color': '#AAAAAA', ");
                    chart.append("'selectedGraphFillColor': '#0000ff'");
                chart.append("},");

                // CURSOR
                chart.append("'chartCursor': {");
                    chart.append("'selectWithoutZooming': false");
                chart.append("},");
                chart.append("'categoryAxis': {");
                    chart.append("'parseDates': true, ");
                    chart.append("'gridThickness': 0,");
                    chart.append("'axisColor':'#000'");
                chart.append("},");
                chart.append("'legend': {");
                    chart.append("'useGraphSettings': true, ");
                    chart.append("'textClickEnabled':false,");
                    chart.append("'markerLabelGap':5, ");
                    chart.append("'labelWidth':110,");
                    chart.append("'valueText':''");
                chart.append("},");
                chart.append("'export': {'enabled':false}");
            chart.append("});");


        // The JSON is parsed a second time, into GraphValue entries, only to compute the zoom
        // range; price_date must be in yyyy-MM-dd form. start is the first index, scanning up from
        // 0, whose month is at most six calendar months before the current month.
        GraphValue[] graphValues = new Gson().fromJson(graphJson, GraphValue[].class);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int end = graphValues.length-1;
        int start = 0;
        Date now = new Date();
        try {
            // Find the first index that lies within the last 6 months
            if(differenceInMonths(dateFormat.parse(graphValues[0].price_date), now)<=6){
                start = 0;
            }else{
                // Example: with ten entries where indexes 0 to 3 are seven or more months back and
                // index 4 is within six, start becomes 4. If no entry qualifies, start stays 0.
                for(int i=1; i<graphValues.length; ++i){
                    if(differenceInMonths(dateFormat.parse(graphValues[i].price_date), now)<=6){
                        start = i;
                        break;
                    }
                }
            }
            // Set visibility range of graph
            if(start!=0||(end+1)!=graphValues.length){
                // The zoom waits for the 'rendered' event so zoomToIndexes acts on a drawn chart.
                // With start 4 and end 9, indexes 4 through 9 are shown and the older points stay
                // reachable through the scrollbar. With start 0, no listener is added.
                chart.append("chart.addListener('rendered', zoomChart);");
                // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale, since
                // the result is JavaScript source.
                chart.append(String.format(Locale.ENGLISH, "function zoomChart() { chart.zoomToIndexes(%d, %d);}", start, end));
            }
        }catch (ParseException ignored){}

        return chart.toString();
    }

    /**
     * If either date is null the result is 0, which the caller treats as within the six-month
     * range.
     */
    private static int differenceInMonths(Date d1, Date d2) {
        if(d1!=null&&d2!= null){
            Calendar c1 = new GregorianCalendar();
            c1.setTime(d1);
            Calendar c2 = new GregorianCalendar();
            c2.setTime(d2);
            return differenceInMonths(c1, c2);
        }else{
            return 0;
        }
    }

    /**
     * Counts calendar-month boundaries and ignores days: year*12 plus the zero-based MONTH,
     * subtracted. Example: December of year Y against January of Y+1 gives (Y+1)*12+0 minus
     * (Y*12+11) = 1, even if the dates are a day apart. The result is negative when c1 is the
     * later date.
     */
    private static int differenceInMonths(Calendar c1, Calendar c2) {
        if(c1!=null&&c2!=null){
            final int m1 = c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH);
            final int m2 = c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH);
            return m2 - m1;
        }else{
            return 0;
        }
    }

    /**
     * getChartData must come before makeChart, because the chart config refers to chartData by
     * name.
     */
    private String buildChart(String graphJson) {
        return "<script>" +
                getChartData(graphJson) +
                makeChart(graphJson) +
                "</script>";
    }

    private String getChartDiv(String graphJson) {
        return "<div id='chartdiv' style='overflow: hidden;'></div>";
    }

    /**
     * Both scripts are fetched over the network when the page loads, so the chart appears only
     * with connectivity.
     */
    private String getIncludeLibrariesText() {
        return "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/amcharts/3.21.11/amcharts.js\"></script> <script src=\"https://cdnjs.cloudflare.com/ajax/libs/amcharts/3.21.11/serial.js\"></script>";
    }

    /**
     * Parses the body with ResponseParser into the activity's productSummary and then renders it.
     * Errors go to handleApiError without touching the progress bar, which the summary path never
     * shows.
     */
    private final Callback<String> getSummaryCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
                if (productDetailsActivity != null) {
                    productDetailsActivity.productSummary = ResponseParser.parseSummary(response.body());
                    initSummary();
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Each entry's SummaryType, parsed as an integer, picks a block: 1 is the description, 2 is
     * the price change, 3 is the additional text. Other values are ignored, and a non-numeric type
     * throws NumberFormatException. A block is made visible only when its text is non-empty and
     * its view is still bound.
     */
    private void initSummary() {
        ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
        if (productDetailsActivity != null) {
            ArrayList<PriceSummary> priceSummary = productDetailsActivity.productSummary;
            for (int i = 0; i < priceSummary.size(); i++) {
                PriceSummary summary = priceSummary.get(i);
                switch (Integer.parseInt(summary.SummaryType)) {
                    case 1:
                        if (!TextUtils.isEmpty(summary.Description) && txtDescription != null) {
                            txtDescriptionLayout.setVisibility(View.VISIBLE);
                            txtDescription.setText(Html.fromHtml(summary.Description));
                            // In right-to-left layouts the icon goes in the right-hand slot, so it
                            // still leads the text.
                            if (SystemHelpers.isRTL()) {
                                txtDescription.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_cheapest), null);
                            } else {
                                txtDescription.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_cheapest), null, null, null);
                            }
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(summary.Description) && txtPriceChange != null) {
                            txtPriceChangeLayout.setVisibility(View.VISIBLE);
                            txtPriceChange.setText(Html.fromHtml(summary.Description));
                            // Price_trend picks the icon: "0" stable, "2" up, "1" down. Any other
                            // value sets no icon.
                            String price_trend = productDetailsActivity.productResponse.productHeader.Price_trend;
                            if (price_trend.equals("0")) {
                                if (SystemHelpers.isRTL()) {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_stable), null);
                                } else {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_stable), null, null, null);
                                }
                            }
                            if (price_trend.equals("2")) {
                                if (SystemHelpers.isRTL()) {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_up), null);
                                } else {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_up), null, null, null);
                                }
                            }
                            if (price_trend.equals("1")) {
                                if (SystemHelpers.isRTL()) {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_down), null);
                                } else {
                                    txtPriceChange.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_price_down), null, null, null);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(summary.Description) && txtAdditional != null) {
                            txtAdditionalLayout.setVisibility(View.VISIBLE);
                            txtAdditional.setText(Html.fromHtml(summary.Description));
                            if (SystemHelpers.isRTL()) {
                                txtAdditional.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_stats), null);
                            } else {
                                txtAdditional.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(productDetailsActivity, R.drawable.insights_stats), null, null, null);
                            }
                        }
                        break;
                }
            }
        }
    }

}
