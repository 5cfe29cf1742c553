/*
 * Holds user profile data: name, email, join date, and flags for an active account and a set
 * password.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ProfileResponse implements Serializable {

	public String name;

	public String email;

	public String joined;
	
	public boolean isActive;
	
	public boolean hasPassword;
	
}
