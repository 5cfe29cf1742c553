/*
 * Describes a spelling suggestion: whether one exists, the suggested keyword in plain and
 * formatted forms, and the old keyword.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class SearchSuggestion implements Serializable
{

	public boolean suggestions;

	public String formatedSuggestedKeyword;

	public String suggestedKeyword;
	
	public String old_keyword;

}
