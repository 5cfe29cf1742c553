/*
 * Name, image and id of one video, kept serializable so it can be passed whole.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class VideoDetail implements Serializable {

    public String name;

    public String img;

    public String id;
}
