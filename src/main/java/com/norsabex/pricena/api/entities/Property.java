/*
 * Holds a single property name and its value, both as text.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class Property implements Serializable
{

	public String propertyName;

	public String propertyValue;

}
