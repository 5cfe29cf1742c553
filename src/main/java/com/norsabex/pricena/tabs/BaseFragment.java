/*
 * Base for tab fragments that reads the saved token, preferences and API client from the
 * application object and hands analytics logging, API call setup and API error handling to the
 * host activity. The host is cast to BaseActivity, so subclasses only work inside such an
 * activity.
 */
package com.norsabex.pricena.tabs;

import android.support.v4.app.Fragment;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.PricenaApi;
import com.norsabex.pricena.properties.AppSettings_;

import retrofit2.Call;
import retrofit2.Callback;

public class BaseFragment extends Fragment {

    protected AppSettings_ getPreferences() {
        return PricenaApplication.getPreferences();
    }

    protected String getToken() {
        return getPreferences().token().get();
    }

    protected void logStringToGA(String str) {
        // No null check here, so the fragment must be attached to a BaseActivity when this is
        // called.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.logStringToGA(str);
    }

    protected PricenaApi getApi() {
        return PricenaApplication.getApi();
    }

    public void setApiCall(Call<String> apiCallType, Callback<String> theMethodDescribed) {
        BaseActivity activity = (BaseActivity) getActivity();
        // With no activity, for example after detach, the call or error is dropped without any
        // callback.
        if (activity != null){
            activity.setApiCall(apiCallType, theMethodDescribed);
        }
    }

    public void handleApiError(int code, Callback<String> theMethodDescribed) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.handleApiError(code, theMethodDescribed);
        }
    }

    public void handleApiError(Throwable error, Callback<String> theMethodDescribed) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.handleApiError(error, theMethodDescribed);
        }
    }
}
