/*
 * Holds the descriptive header of a product page: identifiers, names and brands in two forms,
 * category data, description texts, rating counts and price trend. All of these are strings except
 * the translated flag.
 */
package com.norsabex.pricena.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductHeader implements Serializable
{

	public String UPC;

	public String InternationalStoresLookup;

	public String id;

	public String isactive;

	/**
	 * Read from the JSON key Ratings_score; ProductResponse trims this text and parses it as a
	 * number.
	 */
	@SerializedName("Ratings_score")
	public String RatingsScore;

	public String brand;

	public String ProductName;

	public String NumberOfRatings;

	public String subcatid;

	public String brand_en;

	public String ProductName_en;

	public String ProductDescription;

	public String ParentCatID;

	public String ParentCatName;

	public String SubcatName;

	public String SubcatSEOValue;

	public String MappedCategory_Amazon;

	public String MappedCategory_Ebay;

	public String OneLineDescription;

	public String DescriptionStore;

	public String DescriptionSEO;

	public String GoogleIndex;

	public String IsModel;

	public String Price_trend;

	public String Price_trend_percent;

	public String slug;

	public boolean translated;

}
