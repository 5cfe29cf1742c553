/*
 * Minimal reply that carries a message text and an integer status code.
 */
package com.norsabex.pricena.api.entities;

public class StatusMsg extends BaseEntity {
    public String msg;

    public int status;
}
