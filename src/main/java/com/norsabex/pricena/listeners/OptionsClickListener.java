/*
 * Callback delivering a list of InternationalStore objects together with one int price column.
 */
package com.norsabex.pricena.listeners;

import com.norsabex.pricena.api.entities.InternationalStore;

import java.util.ArrayList;

public interface OptionsClickListener {

    void onStoresLoaded(ArrayList<InternationalStore> stores, int priceCol);
}
