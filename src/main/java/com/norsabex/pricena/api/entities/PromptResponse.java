/*
 * Carries, as text, whether a rating prompt should be shown.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class PromptResponse implements Serializable {

	public String showRatingPrompt;
	
}
