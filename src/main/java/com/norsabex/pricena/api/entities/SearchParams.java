/*
 * Holds search and filter state: keyword, price range, up to ten property name and value slots,
 * store, brand, category and offer filters. It also keeps flags saying which single filter the
 * user is browsing by. initUnselectableFilters derives those flags from the fields already filled
 * in, and setPropertyValues writes one numbered property slot.
 */
package com.norsabex.pricena.api.entities;

import android.text.TextUtils;

import java.io.Serializable;

public class SearchParams implements Serializable
{

	public String keyword;

	public String searchTitle;

	public String minprice;

	public String maxprice;

	public String Property1;

	public String Property2;

	public String Property3;

	public String Property4;

	public String Property5;

	public String Property6;

	public String Property7;
	
	public String Property8;
	
	public String Property9;
	
	public String Property10;
	
	public String Property1Values;

	public String Property2Values;

	public String Property3Values;

	public String Property4Values;

	public String Property5Values;

	public String Property6Values;
	
	public String Property7Values;
	
	public String Property8Values;
	
	public String Property9Values;
	
	public String Property10Values;

	public String stores;

	public String brands;

	public String Model;

	public String sortOption;

	public String selectedCatid;
	
	public String specialQueryID;

	public String instock;
	
	public String offer;
	
	public String categoryName;
	
	public String categoryUrl;
	
	public String slug;
	
	public boolean browsingCategory;
	
	public boolean browsingBrand;
	
	public boolean browsingOffers;
	
	public boolean browsingStore;
	
	public String deepLink;
	
	public String pid;
	
	public String RefineKeywords;
	
	public String offerStoreName;
	
	/**
	 * Resets all four browsing flags. Then, only when neither keyword nor specialQueryID is set,
	 * it raises one flag by priority: offerStoreName, then an offer other than "*", then
	 * selectedCatid, then brands, then stores. Given only brands and stores, browsingBrand wins.
	 */
	public void initUnselectableFilters()
	{
		browsingBrand=false;
		browsingCategory=false;
		browsingOffers=false;
		browsingStore=false;

		if(TextUtils.isEmpty(keyword)&&TextUtils.isEmpty(specialQueryID))
		{
			if(!TextUtils.isEmpty(offerStoreName))
			{
				browsingStore=true;
			}
			else if(!TextUtils.isEmpty(offer)&&!TextUtils.equals(offer, "*"))
			{
				browsingOffers=true;
			}
			else if(!TextUtils.isEmpty(selectedCatid))
			{
				browsingCategory=true;
			}
			else if(!TextUtils.isEmpty(brands))
			{
				browsingBrand=true;
			}
			else if(!TextUtils.isEmpty(stores))
			{
				browsingStore=true;
			}

		}

		// Special query "2" sets browsingStore even when a keyword is present or another flag was
		// already raised.
		if(TextUtils.equals(specialQueryID, "2"))
		{
			browsingStore=true;
		}

	}
	
	/**
	 * Writes name and values into slot propPos; only positions 1 to 10 match a case, and any other
	 * position changes nothing.
	 */
	public void setPropertyValues(int propPos,String name,String values)
	{
		switch(propPos)
		{
			case 1:
				Property1=name;
				Property1Values=values;
			break;
			
			case 2:
				Property2=name;
				Property2Values=values;
			break;	
			
			case 3:
				Property3=name;
				Property3Values=values;
			break;	
			
			case 4:
				Property4=name;
				Property4Values=values;
			break;	
			
			case 5:
				Property5=name;
				Property5Values=values;
			break;	
			
			case 6:
				Property6=name;
				Property6Values=values;
			break;	
			
			case 7:
				Property7=name;
				Property7Values=values;
			break;	
			
			case 8:
				Property8=name;
				Property8Values=values;
			break;	
			
			case 9:
				Property9=name;
				Property9Values=values;
			break;	
			
			case 10:
				Property10=name;
				Property10Values=values;
			break;						
		}
	}

	/**
	 * Leaves every field null or false.
	 */
	public SearchParams()
	{

	}

	/**
	 * Starts a plain keyword search with every filter unset.
	 */
	public SearchParams(String keyword)
	{
		this.keyword=keyword;
	}

}
