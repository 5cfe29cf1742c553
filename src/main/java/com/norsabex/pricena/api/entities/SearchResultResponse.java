/*
 * Holds a page of search results with sponsored items, grouped results, a text total and a share
 * URL. Results and groups start as empty lists and total starts at "0".
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultResponse implements Serializable
{

	public ArrayList<Product> results = new ArrayList<Product>();

	public ArrayList<Product> sponsoredProducts;

	public ArrayList<ArrayList<Product>> productGroups = new ArrayList<ArrayList<Product>>();

	public String total="0";

	public int groups;

	public String shareUrl;
	
	public int internationalProductsCount;

	/**
	 * Comma-joins each result's id2, falling back to id when id2 is null: ids x then y give "x,y",
	 * and no results give an empty string.
	 */
	public String getPidStrForFavRequest() {

		String pids = "";

		for (int i = 0; i < results.size(); i++) {

			Product p = results.get(i);

			if (i == 0) {
				pids = pids + (p.id2 != null ? p.id2 : p.id);
			} else {
				pids = pids + "," + (p.id2 != null ? p.id2 : p.id);
			}

		}

		return pids;
	}

}
