/*
 * Describes a package-private search request whose price bounds, property ids, category, special
 * query and offset are boxed Integers, so each can stay null when unset. It has six property slots
 * where SearchParams has ten, and it carries paging through offset and pageSize.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

class SearchRequest implements Serializable {

	public String keyword;

	public Integer minprice;

	public Integer maxprice;

	public Integer Property1;

	public Integer Property2;

	public Integer Property3;

	public Integer Property4;

	public Integer Property5;
	
	public Integer Property6;

	public String Property1Values;

	public String Property2Values;

	public String Property3Values;

	public String Property4Values;

	public String Property5Values;
	
	public String Property6Values;

	public String stores;

	public String brands;

	public String Model;

	public String sortOption;

	public Integer selectedCatid;
	
	public Integer specialQueryID;
	
	public String RefineKeywords;
	
	public Integer offset;
	
	public String pageSize;
	
}
