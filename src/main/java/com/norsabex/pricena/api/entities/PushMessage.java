/*
 * Holds the fields of a push notification: several short-named strings, a body text, an optional
 * badge count that may be null, and attached search parameters.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class PushMessage implements Serializable
{
	public String cn;
	
	public String cc;
	
	public String c;
	
	public String p;
	
	public String k;
	
	public String s;
	
	public String t;
	
	public int sd;
	
	public String pt;
	
	public String body;
	
	public Integer badge;
	
	public SearchParams params;
}
