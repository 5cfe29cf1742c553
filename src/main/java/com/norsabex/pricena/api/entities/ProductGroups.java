/*
 * Pairs one ad group with a list of related product groups.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductGroups implements Serializable
{
	public ProductGroup ads;

	public ArrayList<ProductGroup> related;
}
