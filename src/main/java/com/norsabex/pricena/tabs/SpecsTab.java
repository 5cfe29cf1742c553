/*
 * Shows a product's grouped specifications when the tab is started and visible. viewDidAppear logs
 * an analytics path and then either reuses the properties cached on ProductDetailsActivity or
 * shows the progress bar and requests them for the slug argument. The callback parses the JSON
 * reply into one flat list, caches it on the activity and calls setProperties. setProperties
 * builds a SpecsAdapter from the cached list plus the product description, so it must run only
 * after productProperties is filled.
 */
package com.norsabex.pricena.tabs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.adapters.SpecsAdapter;
import com.norsabex.pricena.api.entities.Property;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_specs_tab)
public class SpecsTab extends BaseFragment {
    @ViewById
    RecyclerView list;
    @FragmentArg
    String slug;
    @ViewById
    RelativeLayout progressBar;
    private boolean isVisible;
    private boolean isStarted;

    /**
     * Views are checked for null because the reply can arrive after the view is destroyed and
     * these fields are cleared.
     */
    private final Callback<String> getPropertiesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // A response that is not successful only hides the progress bar; no list is set.
            if (response.isSuccessful()) {
                try {
                    // Expects an array of groups, each with a name and a properties array of
                    // objects holding propertyName and propertyValue; a missing key or bad JSON
                    // throws into the empty catch below, leaving the list unset.
                    JSONArray propertyGroups = new JSONArray(response.body());
                    ArrayList<String> propertyNames = new ArrayList<>();
                    ArrayList<ArrayList<Property>> groupProperties = new ArrayList<>();
                    for (int i = 0; i < propertyGroups.length(); i++) {
                        JSONObject propertyGroup = propertyGroups.getJSONObject(i);
                        propertyNames.add(propertyGroup.getString("name"));
                        JSONArray properties = propertyGroup.getJSONArray("properties");
                        ArrayList<Property> properties1 = new ArrayList<>();
                        for (int j = 0; j < properties.length(); j++) {
                            JSONObject property = properties.getJSONObject(j);
                            Property property1 = new Property();
                            property1.propertyName = property.getString("propertyName");
                            property1.propertyValue = property.getString("propertyValue");
                            properties1.add(property1);
                        }
                        groupProperties.add(properties1);
                    }

                    // Flattens the groups into one list where each group is preceded by a header
                    // Property carrying only its name: groups Display [size, type] and Battery
                    // [capacity] become Display, size, type, Battery, capacity.
                    ArrayList<Property> tempProperties = new ArrayList<>();
                    for (int i = 0; i < propertyNames.size(); i++) {
                        ArrayList<Property> properties = groupProperties.get(i);
                        Property property = new Property();
                        property.propertyName = propertyNames.get(i);
                        tempProperties.add(property);
                        tempProperties.addAll(properties);
                    }

                    ((ProductDetailsActivity) getActivity()).productProperties = tempProperties;

                    setProperties();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            handleApiError(t, this);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }

    private void viewDidAppear() {
        ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        //region Google analytics
        String url = "/product/" + activity.slug;
        // Path example: slug phone with pid 12 gives /product/phone-12#specs, and a pid of 0 omits
        // the suffix.
        if (activity.getPid() != 0) {
            url += "-" + activity.getPid();
        }
        url += "#specs";
        String countryCode = getPreferences().countryCode().get();
        String lang = getPreferences().appLocale().get();
        logStringToGA(countryCode + "/" + lang + url);
        //endregion
        if (activity.productProperties == null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The request uses this fragment's slug argument, while the analytics path above uses
            // the activity's slug.
            setApiCall(getApi().getProperties(getToken(), slug, activity.getPid(), activity.getEncryptedTimestamp()), getPropertiesCallback);
        } else {
            setProperties();
        }
    }

    private void setProperties() {
        final ProductDetailsActivity activity = (ProductDetailsActivity) getActivity();
        if (activity != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            // Reads productResponse.productHeader from the activity, so the product response must
            // already be loaded.
            SpecsAdapter adapter = new SpecsAdapter(activity.productProperties, activity.productResponse.productHeader.ProductDescription);
            list.setAdapter(adapter);
        }
    }
}
