/*
 * Shows a product's online-store prices and, when the product qualifies, international-store
 * offers as a list, reading product data cached on the hosting ProductDetailsActivity and writing
 * fetched results back to it. Work starts in viewDidAppear, which runs once the fragment is both
 * started and visible to the user, whichever of onStart or setUserVisibleHint happens second. It
 * builds the adapter and, if related products are not cached yet, fetches them. The
 * related-products callback then decides whether to call loadInternationalProducts, whose callback
 * fills the adapter. The loadingInter flag keeps two international requests from being in flight
 * at once.
 */
package com.norsabex.pricena.tabs;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.adapters.OnlineStoresAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.InternationalStoresResponse;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.helpers.EncryptionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_online_stores_tab)
public class OnlineStoresTab extends BaseFragment {

    @ViewById
    RecyclerView list;

    @ViewById
    RelativeLayout tooltip;

    /**
     * Set while an international-products request is outstanding and cleared in that request's
     * onResponse. It is saved with the instance state, so the guard survives recreation.
     */
    @InstanceState
    boolean loadingInter;

    /**
     * Loaded when the offline tooltip is shown, and used to animate it in.
     */
    private Animation mShowAnimation;

    private Animation mHideAnimation;

    /**
     * Parses the international-stores reply and caches the results on the activity. The activity's
     * internationalProductsLoaded flag makes later visits skip the request. Error codes and
     * transport failures go to handleApiError.
     */
    @SuppressWarnings("Convert2Diamond")
    private final Callback<String> getInterStoresCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                InternationalStoresResponse internationalStoresResponse = ResponseParser.parseInternationalStores(response.body());

                ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
                if (productDetailsActivity != null) {
                    // The activity may be gone by the time the reply arrives. Caching is then
                    // skipped, but the adapter is still updated.
                    productDetailsActivity.internationalStoreProducts = internationalStoresResponse.results;
                    productDetailsActivity.internationalProductsLoaded = true;
                }

                onlineStoresAdapter.setInternationalStoreProducts(internationalStoresResponse.results);
            } else {
                handleApiError(response.code(), this);
            }

            // Reached on both success and error codes, so a later call can request again.
            loadingInter = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    /**
     * Receives related products. It caches them on the activity, then creates the adapter or
     * passes it the new list. Last, it checks whether international offers should be loaded as
     * well.
     */
    @SuppressWarnings("Convert2Diamond")
    private final Callback<String> getRelatedCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
                if (productDetailsActivity != null) {
                    productDetailsActivity.relatedProducts = ResponseParser.parseProductGroups(response.body());

                    // The adapter is null when this reply arrives before viewDidAppear has built
                    // one. It is then created here from the activity's cached data.
                    if (onlineStoresAdapter == null) {
                        onlineStoresAdapter = new OnlineStoresAdapter(productDetailsActivity.productResponse,
                                productDetailsActivity.relatedProducts, productDetailsActivity.internationalStoreProducts);
                        list.setAdapter(onlineStoresAdapter);
                    } else {
                        onlineStoresAdapter.setSimilarProducts(productDetailsActivity.relatedProducts);
                    }

                    // International lookup needs all of these: a loaded product with a non-zero
                    // minimum price, the lookup flag equal to "1", no international results yet,
                    // and at least one available store.
                    if (productDetailsActivity.productResponse != null && productDetailsActivity.productResponse.minPrice != 0
                            && productDetailsActivity.productResponse.productHeader.InternationalStoresLookup.equals("1")
                            && !productDetailsActivity.internationalProductsLoaded
                            && productDetailsActivity.productResponse.availablestores>0) {
                        loadInternationalProducts();
                    }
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

    private OnlineStoresAdapter onlineStoresAdapter;

    /**
     * Together with isStarted, this lets viewDidAppear run only once both conditions hold,
     * whichever callback sets the second one.
     */
    private boolean isVisible;
    private boolean isStarted;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        if (isVisible) {
            viewDidAppear();
        }
    }

    void setSwipingEnabled(boolean swipingEnabled) {
        ((ProductDetailsActivity) getActivity()).setSwipingEnabled(swipingEnabled);
    }

    @Click(R.id.tooltip)
    void hideTooltip() {
        tooltip.setVisibility(View.GONE);
    }

    /**
     * Builds the query map for the international-products request from the activity's product
     * header and prices. It adds up to three variation name/value pairs for products described by
     * model variations, then a timestamp and the stored token. The request is sent only when none
     * is already loading. Any exception while building the map ends the method without sending a
     * request.
     */
    private void loadInternationalProducts() {
        try {
            ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
            HashMap<String, String> params = new HashMap<>();
            params.put("productName", productDetailsActivity.productResponse.productHeader.ProductName_en);
            params.put("brand", productDetailsActivity.productResponse.productHeader.brand_en);
            params.put("minPrice", String.valueOf(productDetailsActivity.productResponse.minPrice));
            params.put("maxPrice", String.valueOf(productDetailsActivity.productResponse.maxPrice));
            params.put("productID", String.valueOf(productDetailsActivity.getPid()));
            params.put("subcatID", productDetailsActivity.productResponse.productHeader.subcatid);
            params.put("isModel", productDetailsActivity.productResponse.productHeader.IsModel);
            params.put("model", productDetailsActivity.productResponse.productHeader.ProductName);
            params.put("upc", productDetailsActivity.productResponse.productHeader.UPC);

            // Property pairs are used only for products that have no plain variations but do have
            // model variations. Otherwise the map gets IsModel set to "0" and no pairs.
            if (productDetailsActivity.productResponse.productsVariations.size() <= 0 && productDetailsActivity.productResponse.productsModelVariations.size() > 0) {
                StringBuilder variationStringBuilder = null;
                StringBuilder variationValuesStringBuilder = null;
                ArrayList<ProductModelVariation> modelVariations = productDetailsActivity.productResponse.productsModelVariations;
                for (int i = 0; i < modelVariations.size(); i++) {
                    // When the page has no product id (getPid() is 0), a group matches if its
                    // productids contain the header id. Otherwise the group must also have
                    // IncludeInAllOptionsMenu equal to "1". The null check means only the first
                    // matching group is used.
                    if ((productDetailsActivity.getPid() == 0 ? modelVariations.get(i).productids.contains(productDetailsActivity.productResponse.productHeader.id) :
                            modelVariations.get(i).productids.contains(productDetailsActivity.productResponse.productHeader.id) && modelVariations.get(i).IncludeInAllOptionsMenu.equals("1")) && variationStringBuilder == null) {
                        variationStringBuilder = new StringBuilder();
                        variationValuesStringBuilder = new StringBuilder();
                        // Joins the group's names and English values in the same order with ", ".
                        // For example, Color/Red and Storage/64GB give "Color, Storage" and "Red,
                        // 64GB".
                        for (int j = 0; j < modelVariations.get(i).model_variations.size(); j++) {
                            String variationName = modelVariations.get(i).model_variations.get(j).name;
                            String variationValue = modelVariations.get(i).model_variations.get(j).value_en;

                            if (variationStringBuilder.length() > 0) {
                                variationStringBuilder.append(", ");
                                variationValuesStringBuilder.append(", ");
                            }

                            variationStringBuilder.append(variationName);
                            variationValuesStringBuilder.append(variationValue);
                        }
                    }
                }

                // No group matched. The values start as an empty string so the split below still
                // has something to work on.
                if (variationValuesStringBuilder == null) {
                    variationValuesStringBuilder = new StringBuilder("");
                }

                String[] variation;
                // A variation string the activity already holds takes priority over the values
                // from the matched group. It is split on ", " so its positions line up with the
                // names.
                if (productDetailsActivity.variationString == null) {
                    variation = variationValuesStringBuilder.toString().split("[,][\\\\s]?");
                } else {
                    variation = productDetailsActivity.variationString.split(", ");
                }

                // If no group matched, variationStringBuilder is still null here, and no property
                // is sent.
                String[] variationName = variationStringBuilder == null ? new String[0] : variationStringBuilder.toString().split("[,][\\\\s]?");
                // Only the first three names become parameters, and any more are ignored.
                // Continuing the example: property1Name=Color, property1Value=Red,
                // property2Name=Storage, property2Value=64GB.
                for (int i = 0; i < variationName.length; i++) {
                    if (i == 0) {
                        params.put("property1Name", variationName[0].trim());
                        params.put("property1Value", variation[0].trim());
                    }
                    if (i == 1) {
                        params.put("property2Name", variationName[1].trim());
                        params.put("property2Value", variation[1].trim());
                    }
                    if (i == 2) {
                        params.put("property3Name", variationName[2].trim());
                        params.put("property3Value", variation[2].trim());
                    }
                }
            } else {
                params.put("IsModel", "0");
            }

            params.put("mappedCat", productDetailsActivity.productResponse.productHeader.MappedCategory_Amazon);
            params.put("mappedCatEbay", productDetailsActivity.productResponse.productHeader.MappedCategory_Ebay);
            // Seconds since the epoch, made by whole-number division of the milliseconds (12345 ms
            // gives "12"). The result is passed through EncryptionHelpers before sending.
            params.put("ts", EncryptionHelpers.generateEncodedString(String.valueOf(System.currentTimeMillis() / 1000)));
            params.put("token", getPreferences().token().get());

            // The map is built either way, but only one international call is started while
            // loadingInter is set.
            if (!loadingInter) {
                setApiCall(getApi().getInterProducts(params), getInterStoresCallback);
                loadingInter = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The pager calls this as the tab gains or loses focus. If the fragment has already started,
     * becoming visible runs viewDidAppear right away.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;

        if (isStarted && isVisible) {
            viewDidAppear();
            // The tooltip view is null before the view exists or after it is destroyed. Any
            // showing tooltip is hidden when the tab reappears, although viewDidAppear may post a
            // new one.
            if (tooltip != null) {
                tooltip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs each time the tab appears. It sets a fresh layout manager and adapter from the
     * activity's current cache, then loads whatever is missing. It may schedule the one-time
     * offline tooltip and reports a page path to analytics.
     */
    private void viewDidAppear() {
        ProductDetailsActivity productDetailsActivity = (ProductDetailsActivity) getActivity();
        if (productDetailsActivity != null) {
            list.setLayoutManager(new LinearLayoutManager(productDetailsActivity));

            onlineStoresAdapter = new OnlineStoresAdapter(productDetailsActivity.productResponse,
                    productDetailsActivity.relatedProducts, productDetailsActivity.internationalStoreProducts);
            list.setAdapter(onlineStoresAdapter);

            // Related products missing means the first load. Their callback handles the
            // international check, so that check runs here only when related products are already
            // cached.
            if (productDetailsActivity.relatedProducts == null) {
                setApiCall(getApi().getRelatedProducts(productDetailsActivity.getToken(), productDetailsActivity.getPid(),
                        productDetailsActivity.getEncryptedTimestamp()), getRelatedCallback);
            } else if (productDetailsActivity.productResponse.minPrice > 0
                    && productDetailsActivity.productResponse.productHeader.InternationalStoresLookup.equals("1")
                    && !productDetailsActivity.internationalProductsLoaded
                    && productDetailsActivity.productResponse.availablestores>0) {
                loadInternationalProducts();
            }

            // The offline tooltip appears once: only if it has not been shown, the product has
            // offline entries, and the alert tooltip has already been shown. The flag is stored
            // once it appears.
            if (!getPreferences().offlineTooltipShown().get() && productDetailsActivity.productResponse.productDetailsOffline.size() > 0 && getPreferences().alertTooltipShown().get()) {
                OnlineStoresTab productDetailsTab = this;
                new Handler().postDelayed(() -> {
                    // The 2000 ms delay can outlast the fragment. A null context means it has been
                    // detached, so nothing is shown.
                    if (productDetailsTab.getContext() != null) {
                        mShowAnimation = AnimationUtils.loadAnimation(productDetailsTab.getContext(), R.anim.fab_scale_up);
                        mHideAnimation = AnimationUtils.loadAnimation(productDetailsTab.getContext(), R.anim.fab_scale_down);

                        tooltip.startAnimation(mShowAnimation);
                        tooltip.setVisibility(View.VISIBLE);
                        getPreferences().offlineTooltipShown().put(true);
                    }
                }, 2000);
            }

            // Path example: slug "phone-x", pid 42, country "us", locale "en", opened from a push
            // gives "us/en/product/phone-x-42#Prices?ref=push". With pid 0 the "-42" part is left
            // out.
            String url = "/product/" + productDetailsActivity.slug;

            if (productDetailsActivity.getPid() != 0) {
                url += "-" + productDetailsActivity.getPid();
            }

            logStringToGA(getPreferences().countryCode().get() + '/' + getPreferences().appLocale().get() + url + "#Prices" + (getPreferences().openingPush().get() ? "?ref=push" : ""));
        }
    }
}
