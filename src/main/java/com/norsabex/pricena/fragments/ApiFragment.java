/*
 * Base fragment that passes network calls, error handling and action-bar titles on to the hosting
 * BaseActivity, and gives subclasses the application-wide API client and settings. The request and
 * error helpers do nothing when the fragment is detached, because getActivity() then returns null.
 */
package com.norsabex.pricena.fragments;

import androidx.fragment.app.Fragment;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.PricenaApi;
import com.norsabex.pricena.prefs.AppSettings;

import retrofit2.Call;
import retrofit2.Callback;

public class ApiFragment extends Fragment {

    /**
     * The cast requires the host to be a BaseActivity; any other host type throws
     * ClassCastException here.
     */
    public void enqueueRequest(Call<String> call, Callback<String> callback) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.enqueueRequest(call, callback);
        }
    }

    protected void setActionBarTitle(String title) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setActionBarTitle(title);
    }

    protected PricenaApi getApi() {
        return PricenaApplication.getApi();
    }

    protected AppSettings getSettings() {
        return PricenaApplication.getSettings();
    }

    /**
     * The country code is read from the shared settings, so every subclass requests data for the
     * same country.
     */
    protected String getCountryCode() {
        return getSettings().getCountryCode();
    }

    public void enqueueRequestById(int id, Callback<String> callback) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.enqueueRequestById(id, callback);
        }
    }

    public void handleError(Throwable throwable, Callback<String> callback) {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.handleError(throwable, callback);
        }
    }
}
