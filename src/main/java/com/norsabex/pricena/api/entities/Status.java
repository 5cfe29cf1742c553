/*
 * Status payload in which the JSON key GUID fills guid, while status and Status stay separate
 * fields.
 */
package com.norsabex.pricena.api.entities;

import com.google.gson.annotations.SerializedName;

public class Status extends BaseEntity {
    @SerializedName("GUID")
    public String guid;
    public int status;
    public int Status;
    public int success;
}
