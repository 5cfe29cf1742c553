/*
 * Groups one product's prices into online, used and offline store lists, together with minimum and
 * maximum prices and the store holding the minimum.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailsResponse implements Serializable
{

	public ArrayList<OnlineStore> online;

	public ArrayList<OnlineStore> used;

	public ArrayList<OfflineStore> offline;

	public double minPrice;

	public double minPriceUsed;

	public double maxPrice;

	public int product_has_price;

	public String minPriceStore;
}
