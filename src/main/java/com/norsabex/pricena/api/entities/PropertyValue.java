/*
 * Holds one filter value with its slug, item count and a selection flag stored as an int.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class PropertyValue implements Serializable
{

	public String FilterValue;

	public String Slug;

	public int ValueCount;

	public int isSelected;

}
