/*
 * Gson target for autocomplete responses, wrapping one Hit that holds the matched entries.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class AutocompleteResponse implements Serializable {

    public Hit hits;
}
