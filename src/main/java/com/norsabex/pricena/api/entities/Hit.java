/*
 * Wrapper whose hits list holds the HitEntity matches of an autocomplete result.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Hit implements Serializable {

    public ArrayList<HitEntity> hits;
}
