/*
 * Does the view wiring for PriceInsightTab. It keeps the parent's view or inflates
 * fragment_price_insight_tab, finds each bound field by id once the view is created, and sets
 * those fields to null when the view is destroyed. Instances come from builder(), which passes the
 * arguments to setArguments.
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PriceInsightTab_ extends PriceInsightTab
      implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle bundle) {
    // The notifier is swapped in around init_ so registerOnViewChangedListener attaches this
    // fragment to its own notifier. The previous notifier is put back afterward.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, because contentView_ is unset in
    // those periods.
    return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_price_insight_tab, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these fields is why PriceInsightTab checks progressBar and the text views for null
    // in callbacks that can run after the view is gone.
    contentView_ = null;
    progressBar = null;
    txtDescription = null;
    txtPriceChange = null;
    txtAdditional = null;
    txtDescriptionLayout = null;
    txtPriceChangeLayout = null;
    txtAdditionalLayout = null;
    webViewContainer = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which fills the fields. This runs before onStart, so the
    // viewDidAppear call made from onStart sees bound views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
    txtDescription = (FontTextView) hasViews.internalFindViewById(R.id.txtDescription);
    txtPriceChange = (FontTextView) hasViews.internalFindViewById(R.id.txtPriceChange);
    txtAdditional = (FontTextView) hasViews.internalFindViewById(R.id.txtAdditional);
    txtDescriptionLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtDescriptionLayout);
    txtPriceChangeLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtPriceChangeLayout);
    txtAdditionalLayout = (LinearLayout) hasViews.internalFindViewById(R.id.txtAdditionalLayout);
    webViewContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.webViewContainer);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PriceInsightTab> {

    @Override
    public PriceInsightTab build() {
      PriceInsightTab_ fragment_ = new PriceInsightTab_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
