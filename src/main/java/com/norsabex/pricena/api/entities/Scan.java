/*
 * Holds one scan history entry: session id, name, store count, price, image path, timestamp and
 * barcode.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Scan implements Serializable
{
	public String sessionguid;

	public String NAME;

	public String NumberOfStores;

	public String Price;

	public String ImagePath;

	public String Timestamp;
	
	public String barcode;
}
