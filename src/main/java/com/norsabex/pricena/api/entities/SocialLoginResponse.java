/*
 * Social sign-in result: a message, a numeric status, a joined value and an active flag.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class SocialLoginResponse implements Serializable {
    public String msg;
    public int status;
    public String joined;
    public boolean isActive;
}
