/*
 * Reply that holds a status code plus target, store and deep-link URLs.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class StoreResponse implements Serializable {
    public int status;
    public String TargetURL;
    public String StoreURL;
    public String DeepLink;
}
