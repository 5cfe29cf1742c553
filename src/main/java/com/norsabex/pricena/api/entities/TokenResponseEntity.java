/*
 * Holds the single token string of a token response.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class TokenResponseEntity implements Serializable {
    public String token;
}
