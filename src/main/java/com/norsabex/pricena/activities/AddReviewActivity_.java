/*
 * Wires the review form screen to its base class. onCreate makes its own view-change notifier
 * current, reads the "defaultStoreId" extra and any saved answers into inherited fields, runs the
 * base onCreate, then inflates activity_add_review. Each setContentView call fires onViewChanged,
 * which looks up the form views and attaches click handlers that call the base class's select,
 * rating and submit methods. Answers, star ratings, the chosen store position and the review flag
 * go into the instance-state bundle and come back on recreation. IntentBuilder_ builds the launch
 * intent and starts the screen from a context or from either kind of fragment.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Concrete subclass that binds views, reads the "defaultStoreId" extra and saves screen state;
 * launch it through intent so the extra is set.
 */
@SuppressLint("Registered")
public final class AddReviewActivity_ extends AddReviewActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Holds this activity's view-change listeners. Each of the three setContentView overloads calls
   * notifyViewChanged on it, so onViewChanged runs again on every layout change, not only the
   * first.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  /**
   * Backs getBean and putBean and is keyed by the exact Class object. It holds one entry per type,
   * and a later put for the same type replaces the earlier one.
   */
  private final java.util.Map<Class<?>, Object> componentsMap = new HashMap<Class<?>, Object>();

  /**
   * Changes storeId only when the extra is present, so a missing key keeps the current
   * value instead of setting it to null.
   */
  private void readDefaultStoreIdFromIntent() {
    // getExtras is null for an intent with no extras at all, so the null check must come before
    // containsKey.
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("defaultStoreId")) {
      storeId = extras.getString("defaultStoreId");
    }
  }

  /**
   * Runs before super.onCreate, so the subclass onCreate already sees the intent extra and any
   * restored state. The extra is read first, but restoreState never writes storeId, so the
   * order between the two has no effect on it.
   */
  private void initialize(Bundle savedInstanceState) {
    // Adds this activity to whichever notifier is current. onCreate has just made that the
    // injector, so this registration is what lets notifyViewChanged reach onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readDefaultStoreIdFromIntent();
    restoreState(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes injector the current notifier and returns the one it replaced.
    // Registrations made in initialize and during super.onCreate therefore land on this activity's
    // injector.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts the earlier notifier back so that later registrations elsewhere don't attach to this
    // activity's injector.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflated only after super.onCreate returns, so every view field is still null during the
    // base onCreate. This call triggers onViewChanged and the bindings it makes.
    setContentView(com.norsabex.pricena.R.layout.activity_add_review);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // The notify comes after the super call because views must exist before listeners look them
    // up. The two overloads below keep the same order.
    super.setContentView(layoutResID);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int viewId) {
    // Unchecked cast where T comes from the field being assigned. An id whose view has another
    // type fails with ClassCastException at that assignment, and an id absent from the layout
    // gives null.
    return (T) findViewById(viewId);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Every key here must match the one read in restoreState. Several keys differ from their field
    // names: rating is stored under "score", selectedStoreIndex under "selectedStorePosition", and
    // serviceRatingAnswer under "customerServiceRating".
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("like", like);
    savedInstanceState.putInt("rate", rate);
    savedInstanceState.putString("communication", communicationAnswer);
    savedInstanceState.putString("deliveryRating", deliveryRatingAnswer);
    savedInstanceState.putString("productAsDescribed", productAsDescribedAnswer);
    savedInstanceState.putString("customerServiceRating", serviceRatingAnswer);
    savedInstanceState.putString("wouldYouBuyAgain", buyAgainAnswer);
    savedInstanceState.putInt("selectedStorePosition", selectedStoreIndex);
    savedInstanceState.putInt("score", rating);
    savedInstanceState.putBoolean("reviewAllowed", allowedToReview);
  }

  private void restoreState(Bundle savedInstanceState) {
    // There is no bundle on a first launch, so the inherited fields keep their initial values.
    if (savedInstanceState == null) {
      return;
    }

    // Bundle getters fall back to 0, null or false for absent keys. A bundle missing one of these
    // keys therefore resets that field instead of leaving it unchanged.
    like = savedInstanceState.getInt("like");
    rate = savedInstanceState.getInt("rate");
    communicationAnswer = savedInstanceState.getString("communication");
    deliveryRatingAnswer = savedInstanceState.getString("deliveryRating");
    productAsDescribedAnswer = savedInstanceState.getString("productAsDescribed");
    serviceRatingAnswer = savedInstanceState.getString("customerServiceRating");
    buyAgainAnswer = savedInstanceState.getString("wouldYouBuyAgain");
    selectedStoreIndex = savedInstanceState.getInt("selectedStorePosition");
    rating = savedInstanceState.getInt("score");
    allowedToReview = savedInstanceState.getBoolean("reviewAllowed");
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the extra so a replacement intent updates storeId. If the new intent lacks
    // the key, the old id stays.
    super.setIntent(newIntent);
    readDefaultStoreIdFromIntent();
  }

  /**
   * Binds the views of the layout and attaches their click listeners.
   * @param finder the views holder, the activity in this case
   */
  @Override
  public void onViewChanged(HasViews finder) {
    // Each lookup yields null when the layout lacks that id, and the field is assigned as found.
    // The listener blocks below check for null before attaching.
    this.toolbar = finder.internalFindViewById(com.norsabex.pricena.R.id.toolbar);
    this.storeNameText = finder.internalFindViewById(com.norsabex.pricena.R.id.storeName);
    this.communicationNoButton = finder.internalFindViewById(com.norsabex.pricena.R.id.no1);
    this.deliveryRatingYesButton = finder.internalFindViewById(com.norsabex.pricena.R.id.yes2);
    this.productAsDescribedYesButton = finder.internalFindViewById(com.norsabex.pricena.R.id.yes3);
    this.serviceRatingYesButton = finder.internalFindViewById(com.norsabex.pricena.R.id.yes4);
    this.buyAgainYesButton = finder.internalFindViewById(com.norsabex.pricena.R.id.yes5);
    this.communicationYesButton = finder.internalFindViewById(com.norsabex.pricena.R.id.yes1);
    this.deliveryRatingNoButton = finder.internalFindViewById(com.norsabex.pricena.R.id.no2);
    this.productAsDescribedNoButton = finder.internalFindViewById(com.norsabex.pricena.R.id.no3);
    this.serviceRatingNoButton = finder.internalFindViewById(com.norsabex.pricena.R.id.no4);
    this.buyAgainNoButton = finder.internalFindViewById(com.norsabex.pricena.R.id.no5);
    this.deliveryRatingUnsureButton = finder.internalFindViewById(com.norsabex.pricena.R.id.button2);
    this.serviceRatingUnsureButton = finder.internalFindViewById(com.norsabex.pricena.R.id.button4);
    this.orderNumberField = finder.internalFindViewById(com.norsabex.pricena.R.id.orderNumber);
    this.mobileNumberField = finder.internalFindViewById(com.norsabex.pricena.R.id.mobileNumber);
    this.productBoughtField = finder.internalFindViewById(com.norsabex.pricena.R.id.productBought);
    this.bodyField = finder.internalFindViewById(com.norsabex.pricena.R.id.reviewText);
    this.rating1Image = finder.internalFindViewById(com.norsabex.pricena.R.id.star1);
    this.rating2Image = finder.internalFindViewById(com.norsabex.pricena.R.id.star2);
    this.rating3Image = finder.internalFindViewById(com.norsabex.pricena.R.id.star3);
    this.rating4Image = finder.internalFindViewById(com.norsabex.pricena.R.id.star4);
    this.rating5Image = finder.internalFindViewById(com.norsabex.pricena.R.id.star5);
    this.submitButton = finder.internalFindViewById(com.norsabex.pricena.R.id.submit);
    this.productBoughtLayout = finder.internalFindViewById(com.norsabex.pricena.R.id.no3Yes3);
    this.selectStoreLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelSelectStore);
    this.orderNumberLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelOrderNumber);
    this.mobileNumberLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelMobileNumber);
    this.deliveryRatingLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelDeliveryRating);
    this.productAsDescribedLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelProductAsDescribed);
    this.communicationLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelCommunication);
    this.serviceRatingLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelServiceRating);
    this.buyAgainLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelWouldYouBuy);
    this.bodyLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelReview);
    this.ratingLabel = finder.internalFindViewById(com.norsabex.pricena.R.id.labelRate);
    
    View view;
    // The store selector is looked up only to attach its click handler and is not kept in a field.
    view = finder.internalFindViewById(com.norsabex.pricena.R.id.selectStore);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.onStoreChangeClicked();
        }
      });
    }
    // Reuses the button fields just assigned, so a missing button gets no listener instead of
    // throwing.
    view = communicationYesButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectCommunicationYes();
        }
      });
    }
    view = communicationNoButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectCommunicationNo();
        }
      });
    }
    view = deliveryRatingNoButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectDeliveryRatingNo();
        }
      });
    }
    view = deliveryRatingYesButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectDeliveryRatingYes();
        }
      });
    }
    // Only delivery and service ratings have an unsure button. Communication, product-as-described
    // and buy-again are bound to yes and no only.
    view = deliveryRatingUnsureButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectDeliveryRatingUnsure();
        }
      });
    }
    view = productAsDescribedNoButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectProductAsDescribedNo();
        }
      });
    }
    view = productAsDescribedYesButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectProductAsDescribedYes();
        }
      });
    }
    view = serviceRatingNoButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectServiceRatingNo();
        }
      });
    }
    view = serviceRatingYesButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectServiceRatingYes();
        }
      });
    }
    view = serviceRatingUnsureButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectServiceRatingUnsure();
        }
      });
    }
    view = buyAgainNoButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectBuyAgainNo();
        }
      });
    }
    view = buyAgainYesButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.selectBuyAgainYes();
        }
      });
    }
    // Each star image calls its own setRatingN; for example, tapping the third star calls
    // setRating3. The value stored is decided in the base class.
    view = rating1Image;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.setRating1();
        }
      });
    }
    view = rating2Image;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.setRating2();
        }
      });
    }
    view = rating3Image;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.setRating3();
        }
      });
    }
    view = rating4Image;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.setRating4();
        }
      });
    }
    view = rating5Image;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.setRating5();
        }
      });
    }
    // Submitting goes through validateAndSubmit, so both the checks and the sending are handled
    // there.
    view = submitButton;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AddReviewActivity_.this.validateAndSubmit();
        }
      });
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> component) {
    // Returns null for a type that was never put.
    return (T) componentsMap.get(component);
  }

  @Override
  public <T> void putBean(Class<T> type, T component) {
    componentsMap.put(type, component);
  }

  /**
   * Launch entry point. For example, intent(ctx).defaultStoreId(id) followed by start or
   * startForResult puts the extra that readDefaultStoreIdFromIntent looks for.
   */
  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  /**
   * Holds at most one fragment, set by the constructor used. Which field is non-null decides the
   * branch startForResult takes.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment;

    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, AddReviewActivity_.class);
    }

    /**
     * The fragment must be attached, because its getActivity() supplies the context the intent is
     * built with.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), AddReviewActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), AddReviewActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * Returns the builder itself so calls can chain. The value goes under the same key the
     * activity reads.
     */
    public IntentBuilder_ defaultStoreId(String defaultStoreId) {
      return super.extra("defaultStoreId", defaultStoreId);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Branches are checked in this order: support fragment, platform fragment, activity context,
      // then any other context. The support-fragment call takes no options bundle, so lastOptions
      // is not passed there.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else if (context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
      } else {
        // A plain context cannot receive a result, so requestCode is dropped and the screen is
        // only started.
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }
  }

}
