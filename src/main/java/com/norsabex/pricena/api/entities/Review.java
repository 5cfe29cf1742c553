/*
 * Holds one review with author, text, integer score, creation time, status and logo, plus an
 * isExpanded flag for UI state.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Review implements Serializable
{
	public long ID;

	public String Name;

	public String ReviewText;

	public int OverAllScore;

	public String CreatedTS;

	public String Status;

	public int StatusCode;

	public String StoreLogo;

	public boolean isExpanded;
}
