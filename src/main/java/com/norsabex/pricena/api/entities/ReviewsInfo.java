/*
 * Holds a review with its reply text, a score kept as a string, and an expanded flag.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ReviewsInfo implements Serializable {

	public String Name;
	
	public String ReviewText;
	
	public String OverAllScore;
	
	public String CreatedTS;
	
	public String ReplyText;

	public boolean isExpanded;
}
