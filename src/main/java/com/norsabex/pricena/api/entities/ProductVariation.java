/*
 * Describes one product variation with its starting price, slug, variation label,
 * current-variation marker and product id.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ProductVariation implements Serializable
{

	public String FromPrice;

	public String ProductSlug;

	public String variationstring;

	public String CurrentProductvariation;
	
	public String ProductID;
}
