/*
 * Carries only whether a profile is active.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class ProfileStatus implements Serializable
{

    public boolean active;
}
