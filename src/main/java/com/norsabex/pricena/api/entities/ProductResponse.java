/*
 * Holds a full product page payload: header, media, online, used and offline offers, model
 * variations, ratings and price summary, plus helpers that turn them into UI lists. The
 * model-variation helpers share one rule, joining a variation's values with ", ". That lets
 * strings from getAvailableOptionsStrings or getDefaultVariationString be passed back to
 * getPidsInProductModelsVariations to find the matching product ids. The offline helpers build
 * retailer and city pickers, and the chosen pair then filters productDetailsOffline. The list
 * helpers expect their lists to be non-null.
 */
package com.norsabex.pricena.api.entities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norsabex.pricena.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductResponse implements Serializable
{

	public ProductHeader productHeader;

	public ArrayList<VideoDetail> videoDetails;

	public ArrayList<Image> images;

	public ArrayList<OnlineStore> productDetails;

	public ArrayList<OnlineStore> productDetailsUsed;

	public ArrayList<OfflineStore> productDetailsOffline;

	public ArrayList<ProductVariation> productsVariations;

	public ArrayList<ProductModelVariation> productsModelVariations;

	public ArrayList<RatingDetail> ratingsDetails;

	public ArrayList<PriceSummary> productPriceSummary;

	public String productIDs;

	public int isFavoriteProduct;

	public int isAlertProduct;

	public String isAlertGUID;

	public long isAlertPrice;

	public String product_currency;

	public double minPriceUsed;

	public double minPrice;

	public double maxPrice;

	public int product_has_price;

	public String minPriceStore;

	public int showInsightsAndAlerts;

	public int isActiveProduct;

	public int availablestores;

	public int storeCount;

	public int usedStoreCount;

	public int noProductIDSent;

	public String review;

	public boolean translateDescription;

	/**
	 * Trims zeros from the header score: "4.00" loses ".00" and becomes "4", while "4.50" ends in
	 * 0, has every zero character removed and becomes "4.5".
	 */
	public void formatRatingScore()
	{

		if (productHeader.RatingsScore != null)
		{
			if (productHeader.RatingsScore.endsWith(".00"))
				productHeader.RatingsScore = productHeader.RatingsScore.replace(".00", "");

			if (productHeader.RatingsScore.endsWith("0"))
				productHeader.RatingsScore = productHeader.RatingsScore.replace("0", "");
		}

	}

	/**
	 * Ensures at least one image entry exists after the call; images must already be non-null.
	 */
	public void initProductImages()
	{
		if (images.size() == 0)
		{
			Image img = new Image("https://shop.example");
			images.add(img);
		}
	}

	/**
	 * A missing or empty score counts as no rating; otherwise the text is parsed and only values
	 * above zero count.
	 */
	public boolean hasRatingScore()
	{
		if (TextUtils.isEmpty(productHeader.RatingsScore))
			return false;
		else
			return Double.parseDouble(productHeader.RatingsScore) > 0 ? true : false;
	}

	/**
	 * Collects distinct store names in first-seen order, then appends the all-retailers label so
	 * it is always the last choice.
	 */
	public ArrayList<String> getOfflineStoresRetailers(Context context)
	{

		ArrayList<String> storesArray = new ArrayList<String>();

		for (int i = 0; i < productDetailsOffline.size(); i++)
		{

			if (!storesArray.contains(productDetailsOffline.get(i).StoreName))
			{
				storesArray.add(productDetailsOffline.get(i).StoreName);
			}
		}

		storesArray.add(context.getString(R.string.all_retailers));

		return storesArray;
	}

	/**
	 * Works like the retailer list but for cities, ending with the all-cities label.
	 */
	public ArrayList<String> getOfflineStoresCities(Context context)
	{

		ArrayList<String> storesArray = new ArrayList<String>();

		for (int i = 0; i < productDetailsOffline.size(); i++)
		{

			if (!storesArray.contains(productDetailsOffline.get(i).City))
			{
				storesArray.add(productDetailsOffline.get(i).City);
			}
		}

		storesArray.add(context.getString(R.string.all_cities));

		return storesArray;
	}

	/**
	 * Produces one comma-joined string per model variation, in list order; a variation with no
	 * values adds nothing.
	 */
	public ArrayList<String> getAvailableOptionsStrings()
	{

		ArrayList<String> optionsArray = new ArrayList<String>();

		String s = null;

		for (int i = 0; i < productsModelVariations.size(); i++)
		{

			StringBuilder sb = null;

			for (int j = 0; j < productsModelVariations.get(i).model_variations.size(); j++)
			{

				if (sb == null)
				{
					sb = new StringBuilder();
					sb.append(productsModelVariations.get(i).model_variations.get(j).value);
				}
				else
				{
					sb.append(", ");
					sb.append(productsModelVariations.get(i).model_variations.get(j).value);
				}

			}

			if (sb != null)
			{

				s = sb.toString();

				optionsArray.add(s);

			}

		}

		return optionsArray;
	}

	/**
	 * Finds the first variation whose joined values equal variationsString and returns an Intent
	 * carrying its ids under "pid" and the string under "buttonText". With no match, the Intent
	 * has no extras.
	 */
	public Intent getPidsInProductModelsVariations(String variationsString)
	{

		Intent i = new Intent();

		for (int r = 0; r < productsModelVariations.size(); r++)
		{

			StringBuilder sb = null;

			for (int j = 0; j < productsModelVariations.get(r).model_variations.size(); j++)
			{

				if (sb == null)
				{
					sb = new StringBuilder();
					sb.append(productsModelVariations.get(r).model_variations.get(j).value);
				}
				else
				{
					sb.append(", ");
					sb.append(productsModelVariations.get(r).model_variations.get(j).value);
				}

			}

			if (sb.toString().equals(variationsString))
			{

				ArrayList<String> pids = productsModelVariations.get(r).productids;

				if (pids.size() == 1)
				{
					i.putExtra("pid", pids.get(0));
				}
				else
				{
					// Several ids are joined with commas and no trailing comma: ids a, b, c give
					// "a,b,c".
					StringBuilder idsBuilder = new StringBuilder();

					for (int p = 0; p < pids.size(); p++)
					{

						if (p != pids.size() - 1)
						{

							idsBuilder.append(pids.get(p));
							idsBuilder.append(',');

						}
						else
						{

							idsBuilder.append(pids.get(p));

						}

					}

					i.putExtra("pid", idsBuilder.toString());

				}

				i.putExtra("buttonText", variationsString);

				return i;
			}

		}

		return i;
	}

	/**
	 * Keeps only variations flagged with "1", preserving their order.
	 */
	public ArrayList<ProductModelVariation> getAllProductModelVariations()
	{

		ArrayList<ProductModelVariation> pList = new ArrayList<ProductModelVariation>();

		for (int i = 0; i < productsModelVariations.size(); i++)
		{

			if (productsModelVariations.get(i).IncludeInAllOptionsMenu.equals("1"))
			{
				pList.add(productsModelVariations.get(i));
			}

		}

		return pList;
	}

	/**
	 * Returns the joined values of the first variation that lists the header's product id. When
	 * checkAllItems is set, that variation must also carry the all-options flag. Returns null when
	 * none matches.
	 */
	public String getDefaultVariationString(boolean checkAllItems)
	{
		for (ProductModelVariation pmv:productsModelVariations)
		{
			if(checkAllItems)
			{
				if(pmv.isInProductIds(productHeader.id)&&pmv.isIncludeInAllOptionsMenu())
				{
					return pmv.getVariationString();
				}
			}
			else
			{
				if(pmv.isInProductIds(productHeader.id))
				{
					return pmv.getVariationString();
				}
			}


		}

		return null;
	}

	/**
	 * True when no store carries the product or the product is inactive.
	 */
	public boolean isUnluckyProduct()
	{
		return availablestores==0||isActiveProduct==0;
	}

	/**
	 * Filters by city and retailer name, ignoring case; an empty argument means that criterion is
	 * not applied.
	 */
	public ArrayList<OfflineStore> getStoresByCityAndRetailer(String cityName, String retailerName)
	{
		// With no criteria the original list is returned, not a copy, so changes to the result
		// reach this response.
		if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(retailerName)) return productDetailsOffline;

		boolean filterByCity = !TextUtils.isEmpty(cityName);

		boolean filterByRetailer = !TextUtils.isEmpty(retailerName);

		ArrayList<OfflineStore> selectedStores = new ArrayList<OfflineStore>();

		if (filterByCity && filterByRetailer)
		{
			for (OfflineStore s : productDetailsOffline)
			{
				if (s.City.equalsIgnoreCase(cityName) && s.StoreName.equalsIgnoreCase(retailerName))
				{
					selectedStores.add(s);
				}
			}
		}

		if (filterByCity && !filterByRetailer)
		{
			for (OfflineStore s : productDetailsOffline)
			{
				if (s.City.equalsIgnoreCase(cityName))
				{
					selectedStores.add(s);
				}
			}
		}

		if (!filterByCity && filterByRetailer)
		{
			for (OfflineStore s : productDetailsOffline)
			{
				if (s.StoreName.equalsIgnoreCase(retailerName))
				{
					selectedStores.add(s);
				}
			}
		}

		return selectedStores;
	}

	/**
	 * Builds one list per distinct property name, in first-seen order, each holding that name's
	 * distinct values in first-seen order.
	 */
	public ArrayList<ArrayList<String>> getProperties(Context context)
	{

		ArrayList<ArrayList<String>> properties = new ArrayList<ArrayList<String>>();

		ArrayList<ProductModelVariation> productsVariations = productsModelVariations;

		ArrayList<String> propertyNames = new ArrayList<String>();

		for (int i = 0; i < productsVariations.size(); i++)
		{

			for (int j = 0; j < productsVariations.get(i).model_variations.size(); j++)
			{

				ModelVariation mv = productsVariations.get(i).model_variations.get(j);

				if (!propertyNames.contains(mv.name))
				{

					propertyNames.add(mv.name);
				}
			}
		}

		for (int i = 0; i < propertyNames.size(); i++)
		{

			properties.add(new ArrayList<String>());

			for (int j = 0; j < productsVariations.size(); j++)
			{

				for (int k = 0; k < productsVariations.get(j).model_variations.size(); k++)
				{

					ModelVariation mv = productsVariations.get(j).model_variations.get(k);

					if (mv.name.equals(propertyNames.get(i)) && !properties.get(i).contains(mv.value))
					{

						properties.get(i).add(mv.value);
					}
				}
			}
		}

		// Moves the first value containing the all label to the front, then reverses the list so
		// that entry ends last: Red, All colors, Blue becomes All colors, Red, Blue and then Blue,
		// Red, All colors.
		for (int k = 0; k < properties.size(); k++)
		{

			ArrayList<String> vals = properties.get(k);

			for (int l = 0; l < vals.size(); l++)
			{

				if (vals.get(l).contains(context.getString(R.string.all_)))
				{

					String select = vals.get(l);

					// Inserting at 0 shifts the original one place right, so the index is advanced
					// before the original is removed.
					vals.add(0, select);

					l++;

					vals.remove(l);

					break;
				}
			}

			Collections.reverse((List<String>) properties.get(k));
		}

		return properties;

	}

}
