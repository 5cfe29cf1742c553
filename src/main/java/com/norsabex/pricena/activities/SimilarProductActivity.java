/*
 * Reuses ProductDetailsActivity's behaviour and product details layout unchanged, as its own
 * activity class.
 */
package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;

import com.norsabex.pricena.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_product_details)
@SuppressLint("Registered")
public class SimilarProductActivity extends ProductDetailsActivity {}
