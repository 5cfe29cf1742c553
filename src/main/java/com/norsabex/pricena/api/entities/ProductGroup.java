/*
 * Describes a titled group of products with its type, order, ad flag and search parameters.
 */
package com.norsabex.pricena.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductGroup implements Serializable
{
	public String title;

	public String type;

	public String order;

	/**
	 * Read from the JSON key id.
	 */
	@SerializedName("id")
	public String groupId;

	public boolean ads;

	public ArrayList<Product> products;
	public SearchParams params;
	public String name;
}
