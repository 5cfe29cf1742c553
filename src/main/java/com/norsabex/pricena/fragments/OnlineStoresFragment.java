/*
 * Shows a product's store offers in a RecyclerView and fills in missing data from the server in
 * two stages. setupStoresList builds a ProductDetailsAdapter from data cached on the
 * ProductActivity. If related groups are missing it requests them, and relatedProductsCallback
 * then decides whether to request international stores; otherwise setupStoresList makes that
 * decision itself. Both callbacks write their results back to the activity so later setups reuse
 * them, and hasAlerts and loadingInter keep a second international request from being sent. Setup
 * runs only once resumed and visibleHint are both true, whichever of Y() and j() sets its flag
 * last.
 */
package com.norsabex.pricena.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.adapters.ActionCallback;
import com.norsabex.pricena.adapters.ProductDetailsAdapter;
import com.norsabex.pricena.api.ApiResponseParser;
import com.norsabex.pricena.api.entities.InternationalStoresResponse;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductGroups;
import com.norsabex.pricena.api.entities.ProductModelVariation;
import com.norsabex.pricena.locale.Checksum;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the ActionCallback to every ProductDetailsAdapter it builds. The view fields are
 * package-private so OnlineStoresTabFragment can bind them.
 */
public class OnlineStoresFragment extends ApiFragment implements ActionCallback {
    /**
     * Assigned by OnlineStoresTabFragment's view binding and must be set before setupStoresList or
     * relatedProductsCallback runs.
     */
    RecyclerView storesList;
    RelativeLayout tooltip;

    private Animation tooltipAnimation;

    /**
     * Both flags must be true for setupStoresList to run; see Y() and j().
     */
    private boolean resumed, visibleHint;
    private ProductDetailsAdapter adapter;
    /**
     * Stays true from the first enqueue until internationalStoresCallback.onResponse. It is
     * package-private so OnlineStoresTabFragment can save and restore it.
     */
    boolean loadingInter;

    /**
     * Builds the query map for the international stores endpoint from activity.productResponse and
     * enqueues it unless a request is already pending. Any exception thrown while the map is built
     * is caught, and then nothing is sent.
     */
    private void requestInternationalStores() {
        try {

            ProductActivity activity = (ProductActivity) h();

            HashMap<String, String> params = new HashMap<>();
            params.put("productName", activity.productResponse.productHeader.ProductName_en);
            params.put("brand", activity.productResponse.productHeader.brand_en);
            params.put("minPrice", String.valueOf(activity.productResponse.minPrice));
            params.put("maxPrice", String.valueOf(activity.productResponse.maxPrice));

            params.put("productID", String.valueOf(activity.getProductId()));
            params.put("subcatID", activity.productResponse.productHeader.subcatid);
            params.put("isModel", activity.productResponse.productHeader.IsModel);
            params.put("model", activity.productResponse.productHeader.ProductName);
            params.put("upc", activity.productResponse.productHeader.UPC);


            // Variation properties are sent only for a product with no plain variations and at
            // least one model variation; otherwise IsModel=0 is sent instead.
            if ( activity.productResponse.productsVariations.size() <= 0 && activity.productResponse.productsModelVariations.size() > 0) {
                ArrayList<ProductModelVariation> productModelVars = activity.productResponse.productsModelVariations;
                StringBuilder variationString = null, propertyNames = null;
                // Only the first applicable model variation is used, because the propertyNames
                // null check skips later matches. With product id 0, a variation applies when its
                // productids contain the header id; otherwise it must also have
                // IncludeInAllOptionsMenu equal to "1".
                for (int i = 0; i < productModelVars.size(); i++) {
                        // Check if the model var applies to this product id...
                        boolean productIdFound = activity.getProductId() == 0 ? productModelVars.get(i).productids.contains(activity.productResponse.productHeader.id)
                                : productModelVars.get(i).productids.contains(activity.productResponse.productHeader.id) &&  productModelVars.get(i).IncludeInAllOptionsMenu.equals("1");

                        if (productIdFound && propertyNames == null) {
                            // property names, comma separated
                            propertyNames = new StringBuilder();

                            // property values, comma separated
                            variationString = new StringBuilder();

                            // Names and values are joined in parallel with ", ", so index k in one
                            // list matches index k in the other. For example, color=Red and
                            // size=XL give "color, size" and "Red, XL".
                            for (int k = 0; k < productModelVars.get(i).model_variations.size(); k++) {
                                String upperName = productModelVars.get(i).model_variations.get(k).name;
                                String upperValue = productModelVars.get(i).model_variations.get(k).value_en;

                                if (propertyNames.length() > 0 ) {
                                    propertyNames.append(", ");
                                    variationString.append(", ");
                                }

                                propertyNames.append(upperName);
                                variationString.append(upperValue);
                            }

                        }
                }


                // With no matching variation the string is empty, and its split yields a single
                // empty value.
                if (variationString == null)
                    variationString = new StringBuilder("");


                String[] selectedVariationValues;

                // A defaultVariation on the activity overrides the built values. It is split on ",
                // " and must list its values in the same order as the property names.
                if (activity.defaultVariation == null)
                    selectedVariationValues = variationString.toString().split("[,][\\\\s]?");
                else
                    selectedVariationValues = activity.defaultVariation.split(", ");

                // The split leaves a leading space on the second and later items, which is why
                // each value is trimmed below.
                String[] selectedVariationProperties = propertyNames == null ? new String[0] : propertyNames.toString().split("[,][\\\\s]?");

                // At most three properties are sent, as property1 to property3 name and value
                // pairs; any further ones are ignored. If there are fewer values than properties,
                // an index exception reaches the catch below and no request is sent.
                for (int i = 0; i < selectedVariationProperties.length; i++) {
                    if (i == 0) {
                        params.put("property1Name", selectedVariationProperties[0].trim());
                        params.put("property1Value", selectedVariationValues[0].trim());
                    }
                    if (i == 1) {
                        params.put("property2Name", selectedVariationProperties[1].trim());
                        params.put("property2Value", selectedVariationValues[1].trim());
                    }
                    if (i == 2) {
                        params.put("property3Name", selectedVariationProperties[2].trim());
                        params.put("property3Value", selectedVariationValues[2].trim());
                    }
                }
            } else {
                // HashMap keys are case-sensitive, so this IsModel is a separate parameter from
                // the isModel set above.
                params.put("IsModel", "0");
            }

            params.put("mappedCat", activity.productResponse.productHeader.MappedCategory_Amazon);
            params.put("mappedCatEbay", activity.productResponse.productHeader.MappedCategory_Ebay);
            params.put("ts", Checksum.encode(String.valueOf(System.currentTimeMillis() / 1000L)));
            params.put("token", getSettings().getToken());

            // loadingInter is set to true whether or not the request is enqueued. It is cleared
            // only in internationalStoresCallback.onResponse, so only one request is enqueued from
            // here until then.
            if (!loadingInter)
                enqueueRequest(getApi().getInterProducts(params), internationalStoresCallback);
            loadingInter = true;
        } catch (Exception e) {

        }
    }

    /**
     * Attaches an adapter built from whatever the ProductActivity already holds, then fetches what
     * is missing, schedules the tooltip and sets the action-bar title. Returns early if h() gives
     * null.
     */
    private void setupStoresList() {
        ProductActivity activity = (ProductActivity) h();
        if (activity==null) return;
        storesList.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ProductDetailsAdapter(activity.productResponse, activity.relatedGroups,
                activity.storeGroups, this);
        storesList.setAdapter(adapter);

        // When related groups are absent, relatedProductsCallback fills them and then considers
        // the international request itself.
        if (activity.relatedGroups == null) {
            enqueueRequest(getApi().getRelatedProducts(activity.getRelatedQuery(), activity.getProductId(), activity.getRelatedFilter()),
                    relatedProductsCallback);
        } else {
            // International stores are requested only for a priced product flagged for lookup,
            // with stores available and hasAlerts still false. hasAlerts becomes true once results
            // arrive, which blocks a repeat request.
            if (activity.productResponse.minPrice > 0 && activity.productResponse.productHeader.InternationalStoresLookup.equals("1")
                    && !activity.hasAlerts && activity.productResponse.availablestores > 0) {
                requestInternationalStores();
            }
        }

        // The tooltip scales in after 2000 ms, and setTooltipShown records this so the first check
        // fails on later setups.
        if (!getSettings().isTooltipShown() && activity.productResponse.productDetailsOffline.size() > 0 &&
                getSettings().isTooltipEnabled()) {
            new Handler().postDelayed(() -> {
                // The task runs 2000 ms later, so it checks o() again and does nothing if it
                // returns null.
                if (o() == null) {
                    return;
                }
                tooltipAnimation = AnimationUtils.loadAnimation(o(),
                        R.anim.fab_scale_up);
                Animation fabScaleDown = AnimationUtils.loadAnimation(o(),
                        R.anim.fab_scale_down);
                tooltip.startAnimation(tooltipAnimation);
                tooltip.setVisibility(View.VISIBLE);
                getSettings().setTooltipShown(Boolean.TRUE.booleanValue());
            }, 2000l);
        }

        // For example, slug "phone" with product id 42 gives "/product/phone-42"; with id 0 the
        // suffix is left off. "#Prices" is appended, followed by "?ref=push" when isFromPush is
        // true.
        String slug = "/product/" + activity.slug;
        if (activity.getProductId() != 0) {
            slug += "-" + activity.getProductId();
        }
        setActionBarTitle(getSettings().getBaseUrl() + '/' + getSettings().getCountry() + slug + "#Prices" + (getSettings().isFromPush() ? "?ref=push" : ""));
    }

    /**
     * Marks the fragment as resumed and sets up the list only if j(true) has already been seen.
     */
    @Override
    public void Y() {
        super.Y();

        resumed = true;
        if (visibleHint) setupStoresList();
    }

    /**
     * Scans adapter positions in order. At the first position where b(i) returns 8, it calls f(i,
     * 10) on the LinearLayoutManager and stops. Nothing happens if no position matches or the
     * layout manager is of another type.
     */
    @Override
    public void onAction() {
        if (this.storesList.getLayoutManager() instanceof LinearLayoutManager) {
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                if (this.adapter.b(i) == 8) {
                    ((LinearLayoutManager) this.storesList.getLayoutManager()).f(i, 10);
                    return;
                }
            }
        }
    }

    /**
     * Every j(true) after Y() rebuilds the adapter and hides the tooltip.
     */
    @Override
    public void j(boolean isVisibleToUser) {
        super.j(isVisibleToUser);

        visibleHint = isVisibleToUser;
        if (resumed && visibleHint) {
            setupStoresList();
            if (tooltip != null)
                tooltip.setVisibility(View.GONE);

        }
    }

    void hideTooltip() {
        tooltip.setVisibility(View.GONE);
    }

    /**
     * The parsed results go both to the activity, for later setups, and to the current adapter.
     */
    private final Callback<String> internationalStoresCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // When e() is true, the text from a() is parsed; otherwise the request is enqueued
            // again by the id from b(), with this same callback.
            if (response.e()) {
                InternationalStoresResponse internationalStoresResponse = ApiResponseParser.parseInternationalStores(response.a());
                ProductActivity activity = (ProductActivity) h();
                if (activity != null) {
                    activity.storeGroups = internationalStoresResponse.results;
                    // Setting hasAlerts blocks further international requests from both
                    // setupStoresList and relatedProductsCallback.
                    activity.hasAlerts = true;
                }
                adapter.setInternationalStores(internationalStoresResponse.results);
            } else {
                enqueueRequestById(response.b(), this);
            }
            // Cleared in both branches, including the one that enqueues the request again.
            loadingInter = false;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };

    private final Callback<String> relatedProductsCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.e()) {
                ProductActivity activity = (ProductActivity) h();
                if (activity != null) {
                    ProductGroups productGroups = ApiResponseParser.parseProductGroups(response.a());
                    // The ads group is flagged as ads, appended as the last related group, and
                    // each of its products takes the current product header's slug.
                    if (productGroups.ads != null) {
                        productGroups.ads.ads = true;
                        productGroups.related.add(productGroups.ads);

                        for (int i = 0; i < productGroups.ads.products.size(); i++) {
                            productGroups.ads.products.get(i).slug = activity.productResponse.productHeader.slug;
                        }
                    }
                    activity.relatedGroups = productGroups.related;
                    // Every product in every related group, the ads group included, is marked
                    // related.
                    for (int i = 0; i < activity.relatedGroups.size(); i++) {
                        ProductGroup group = activity.relatedGroups.get(i);
                        for (int j = 0; j < group.products.size(); j++) {
                            group.products.get(j).related = true;
                        }
                    }
                    // Builds the adapter here if none exists yet; otherwise only its product
                    // groups are replaced.
                    if (adapter == null) {
                        adapter = new ProductDetailsAdapter(activity.productResponse,
                                activity.relatedGroups, activity.storeGroups, OnlineStoresFragment.this);
                        storesList.setAdapter(adapter);
                    } else {
                        adapter.setProductGroups(activity.relatedGroups);
                    }

                    // Uses the same conditions as setupStoresList, except that minPrice only has
                    // to be non-zero and productResponse is null-checked first.
                    if (activity.productResponse != null && activity.productResponse.minPrice != 0 && activity.productResponse.productHeader.InternationalStoresLookup.equals("1")
                            && !activity.hasAlerts && activity.productResponse.availablestores > 0)
                        requestInternationalStores();
                }
            } else {
                enqueueRequestById(response.b(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t, this);
        }
    };
}
