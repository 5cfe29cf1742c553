/*
 * Describes one combination of model options: its named values, the product ids it covers, and its
 * price and store summary.
 */
package com.norsabex.pricena.api.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductModelVariation implements Serializable
{
	public ArrayList<String> productids;

	public String price;

	public String NumberOfStores;

	public String Price_trendint;

	public String Price_trend_percent;

	public String IncludeInAllOptionsMenu;

	public ArrayList<ModelVariation> model_variations;

	/**
	 * Joins each option value with ", ", so values 128GB and Black give "128GB, Black"; an empty
	 * list gives an empty string.
	 */
	public String getVariationString()
	{
		StringBuilder sb=new StringBuilder("");

		for (int i = 0; i < model_variations.size(); i++)
		{
			String value = model_variations.get(i).value;

			if(sb.length()>0) sb.append(", ");

			sb.append(value);
		}

		return sb.toString();
	}

	/**
	 * Compares pid exactly against each id and returns false when none matches.
	 */
	public boolean isInProductIds(String pid)
	{
		for (String p:productids)
		{
			if(TextUtils.equals(pid, p)) return true;
		}

		return false;
	}

	/**
	 * Only the exact text "1" counts as included.
	 */
	public boolean isIncludeInAllOptionsMenu()
	{
		return TextUtils.equals(IncludeInAllOptionsMenu, "1");
	}
}
