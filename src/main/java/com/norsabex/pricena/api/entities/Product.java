/*
 * Holds a product summary as parsed from API data, with display helpers for listings. The static
 * round and formatPrice pair turns a raw price into text whose decimal part is shrunk by a span.
 * getImagePath builds an absolute image URL from whichever of ImagePath or img is set. getSoldBy
 * and getStoresCount both read the store count from stores first and fall back to NumberofStores.
 */
package com.norsabex.pricena.api.entities;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.google.gson.annotations.SerializedName;
import com.norsabex.pricena.R;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.helpers.SystemHelpers;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable
{

	public String id;

	public String id2;

	public String name;

	public String ImagePath;

	public String img;

	public String thumb;

	public String offer;

	public String price;

	public String Brand;

	public String rating;

	public String slug;

	public String guid;

	public String CategoryName;

	public String OfferText;

	public String StoreID;

	public String DeliveryCharge;

	public String CategoryURL;

	public String subcatid;

	public String Subcatid2;

	public String header;

	public String StoreLogo;

	public String StoreName;

	public String availability;

	/**
	 * SerializedName maps these underscored JSON keys onto camel-case fields; the other fields
	 * take their JSON key from the field name itself.
	 */
	@SerializedName("nearby_price")
	public String nearbyPrice;

	@SerializedName("used_price")
	public String usedPrice;

	public String Video;

	@SerializedName("show_go_to_store")
	public String showGoToStore;

	@SerializedName("CPCCharge_Featured")
	public String CPCChargeFeatured;

	public boolean isFavorite;

	public String Suggested_Price;

	public String threshold_price;

	public ArrayList<OnlineStore> suggestedOffers;
	public String ProductSlug;

	/**
	 * Store count as text; it is private, so callers read it through getStoresCount or getSoldBy,
	 * which both prefer it over NumberofStores.
	 */
	private String stores;

	private String NumberofStores;

	public String FromPrice;

	public boolean related;

	/**
	 * Rounds half up by scaling: round(3.14159, 2) scales to 314.159, rounds to 314, then divides
	 * back to 3.14. Negative places are rejected.
	 */
	public static double round(double value, int places)
	{
		if (places < 0) throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Rounds to two places before formatting, so 12.0 becomes "12.0" and then "12" once the
	 * trailing zero is stripped.
	 */
	public static SpannableString formatPrice(double price, float ratio)
	{
		return formatPrice(String.valueOf(round(price, 2)), ratio);
	}

	/**
	 * Drops a trailing ".00" or ".0", then scales everything from the first dot to the end by
	 * ratio: "12.50" with 0.6 keeps "12" full size and shows ".50" at 60 percent.
	 */
	public static SpannableString formatPrice(String p,float ratio)
	{
		if (!TextUtils.isEmpty(p))
		{
			if (p.endsWith(".00")) p = p.replace(".00", "");

			if (p.endsWith(".0")) p = p.replace(".0", "");
		}

		if (p.contains("."))
		{
			SpannableString spannable = new SpannableString(p);

			int start = p.indexOf(".");

			RelativeSizeSpan relSpan = new RelativeSizeSpan(ratio);

			spannable.setSpan(relSpan, start, p.length(), 0);

			return spannable;
		}
		else
		{
			return new SpannableString(p);
		}

	}

	public String getImagePath()
	{
		// Values that already carry a scheme are returned unchanged; anything else is treated as a
		// path relative to the application's image base URL.
		if (ImagePath != null && (ImagePath.contains("http://") || ImagePath.contains("https://")))
		{
			return ImagePath;
		}
		else
		{
			// Falls back to img only when ImagePath is null.
			return PricenaApplication.getImageHomeUrl() + '/' + (ImagePath == null ? img : ImagePath);
		}
	}

	/**
	 * Returns "<count> <shop word>" when no StoreName is set, otherwise the from-shop label
	 * followed by the store name.
	 */
	public String getSoldBy(Context context)
	{
		String storeNumber = stores != null ? stores : NumberofStores;

		String retultValue = "";

		if (TextUtils.isEmpty(StoreName))
		{
			int number = Integer.parseInt(storeNumber);

			String shops = "";

			// RTL locales use the plural word for counts 2 through 10 and the singular word
			// otherwise; other locales use the plural resource for any count above 1.
			if (SystemHelpers.isRTL())
			{
				if (number >= 2 && number <= 10)
				{
					shops = "متاجر";
				}
				else
				{
					shops = "متجر";
				}
			}
			else
			{
				shops = context.getString(number > 1 ? R.string.online_shops : R.string.online_shop);
			}

			retultValue = String.format(SystemHelpers.getCurrentAppLocale(), "%d %s", number, shops);
		}
		else
		{
			retultValue = String.format(SystemHelpers.getCurrentAppLocale(), "%s %s",context.getString(R.string.from_shop), StoreName);
		}

		return retultValue;
	}

	public int getStoresCount()
	{
		// A null or empty count yields 0 instead of a parse attempt.
		String storeNumber = stores != null ? stores : NumberofStores;
		if (!TextUtils.isEmpty(storeNumber))
		{
			return Integer.parseInt(storeNumber);
		}

		return 0;
	}

}
