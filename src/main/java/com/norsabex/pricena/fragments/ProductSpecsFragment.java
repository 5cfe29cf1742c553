/*
 * Loads and shows a product's specification list inside a ProductActivity. Once the fragment is
 * both resumed and visible, loadSpecs reuses properties already cached on the activity or requests
 * them from the API. The JSON groups are flattened into one list, with each group name as a header
 * Property followed by that group's properties. That list is stored on the activity and bound to a
 * PropertiesAdapter, and the activity may then be asked to load translations.
 */
package com.norsabex.pricena.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.adapters.PropertiesAdapter;
import com.norsabex.pricena.api.entities.Property;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductSpecsFragment extends ApiFragment {

    /**
     * Both views are assigned by a subclass after its view exists and can be null, which is why
     * progressView is checked before use.
     */
    RecyclerView list;

    RelativeLayout progressView;

    /**
     * Loading starts only when both flags are true; whichever of onResume or setUserVisibleHint
     * sets the second flag triggers it.
     */
    private boolean resumed;
    private boolean userVisible;

    /**
     * This slug is sent to the properties endpoint and comes from the fragment arguments, unlike
     * the activity slug used for the title.
     */
    String slug;

    private final Callback<String> responseCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if(response.isSuccessful()) {
                try {
                    ProductActivity activity = (ProductActivity) getActivity();

                    // The body is expected to be an array of groups, each with a name and a
                    // properties array of propertyName/propertyValue objects; a missing key or
                    // malformed JSON throws and leaves the list unbound.
                    JSONArray groups = new JSONArray(response.body());

                    ArrayList<String> groupNames = new ArrayList<>();

                    ArrayList<ArrayList<Property>> propertyGroups = new ArrayList<>();
                    for (int groupCount = 0; groupCount < groups.length(); groupCount++) {
                        JSONObject group = groups.getJSONObject(groupCount);
                        groupNames.add(group.getString("name"));
                        JSONArray propertiesArray = group.getJSONArray("properties");
                        ArrayList<Property> propertyList = new ArrayList<>();
                        for (int propCount = 0; propCount < propertiesArray.length(); propCount++) {
                            JSONObject property = propertiesArray.getJSONObject(propCount);
                            Property prop = new Property();
                            prop.propertyName = property.getString("propertyName");
                            prop.propertyValue = property.getString("propertyValue");
                            propertyList.add(prop);
                        }
                        propertyGroups.add(propertyList);
                    }
                    // Flatten: each group becomes a header entry followed by its properties
                    ArrayList<Property> allProperties = new ArrayList<>();
                    for (int groupIndex = 0; groupIndex < groupNames.size(); groupIndex++) {
                        ArrayList<Property> propertyList = propertyGroups.get(groupIndex);
                        // Example: groups Display [Size] and Battery [Capacity, Type] become
                        // Display, Size, Battery, Capacity, Type, where the header entries have a
                        // name but no value set.
                        Property header = new Property();
                        header.propertyName = groupNames.get(groupIndex);
                        allProperties.add(header);
                        allProperties.addAll(propertyList);
                    }
                    // Caching the list on the activity lets later calls to loadSpecs bind directly
                    // without another request.
                    activity.properties = allProperties;
                    bindProductSpecs();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            handleError(t, this);
        }
    };

    private void bindProductSpecs() {
        ProductActivity activity = (ProductActivity) getActivity();
        if(activity != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new PropertiesAdapter(activity.properties, activity.productResponse.productHeader.DescriptionStore, activity.productResponse.productHeader.DescriptionSEO));
            translateDescriptionIfNeeded();
        }
    }

    /**
     * Acts only for languages other than English. It calls loadProductTranslation when the
     * response asks for translation and the store description is non-empty and not yet translated,
     * and in that branch it then calls loadProperties.
     */
    private void translateDescriptionIfNeeded() {
        ProductActivity activity = (ProductActivity) getActivity();
        if(activity != null) {
            if (!"en".equals(getSettings().getLanguage())) {
                if (activity.productResponse.translateDescription) {
                    if (!TextUtils.isEmpty(activity.productResponse.productHeader.DescriptionStore)) {
                        if (!activity.productResponse.productHeader.translated) {
                            activity.loadProductTranslation();
                        }
                    }
                }

                activity.loadProperties();
            }
        }
    }

    private void loadSpecs() {
        ProductActivity activity = (ProductActivity) getActivity();
        // This local slug only builds the title: activity slug phone with id 42 gives
        // /product/phone-42, and an id of 0 leaves the suffix off.
        String slug = "/product/" + activity.slug;
        if (activity.getProductId() != 0) {
            slug += "-" + activity.getProductId();
        }
        // The title is a full page address made of the base URL, the language code, the product
        // path and #specs.
        setActionBarTitle(getSettings().getBaseUrl() + "/" + getSettings().getLanguage() + slug + "#specs");
        if (activity.properties == null) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            enqueueRequest(getApi().getProperties(getCountryCode(), this.slug, activity.getProductId(), activity.getPropertiesParameter()), responseCallback);
        } else {
            bindProductSpecs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if(userVisible && resumed) {
            loadSpecs();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if(resumed && userVisible) {
            loadSpecs();
        }
    }

    /**
     * Rebuilds the adapter from the activity's current properties and descriptions, and is skipped
     * when the fragment is detached or the list is gone.
     */
    public void refreshAdapter() {
        ProductActivity activity = (ProductActivity) getActivity();
        if(activity != null && list != null) {
            list.setAdapter(new PropertiesAdapter(activity.properties, activity.productResponse.productHeader.DescriptionStore, activity.productResponse.productHeader.DescriptionSEO));
        }
    }
}
