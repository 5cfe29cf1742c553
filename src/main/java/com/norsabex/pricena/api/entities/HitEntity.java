/*
 * One autocomplete match: its _id and _type, with the data carried in _source.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class HitEntity implements Serializable {

    public String _id;
    public String _type;

    public HitSource _source;
}
