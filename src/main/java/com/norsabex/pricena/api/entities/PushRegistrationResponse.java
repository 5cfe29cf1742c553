/*
 * Holds a push registration result: a success code and two token strings.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class PushRegistrationResponse implements Serializable {

	public int success;
	
	public String token;
	
	public String ptoken;
	
}
