/*
 * Supplies the view setup for PricenaReviewTab. It keeps the view returned by the parent,
 * inflating fragment_pricena_review only when that is null, and notifies the view-changed notifier
 * once the view exists. No fields are bound by id, so init_ registers nothing. Instances come from
 * builder(), which passes the arguments to setArguments.
 */
package com.norsabex.pricena.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PricenaReviewTab_ extends PricenaReviewTab implements HasViews {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Any listener registered during init_ would attach to this fragment's own notifier. The
    // previous notifier is restored afterward.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent returns its NestedWebView, so this inflation runs only when the parent returns
    // null.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_pricena_review, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Reaches only listeners registered on this fragment's private notifier during onCreate, and
    // init_ registers none.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PricenaReviewTab> {

    @Override
    public PricenaReviewTab build() {
      PricenaReviewTab_ fragment_ = new PricenaReviewTab_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
