/*
 * One notification setting with its id, name, description and status, as sent by the API.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class FeedSetting implements Serializable {

    public String ID;
    public String name;
    public String notification_status;
    public String Description;
}
