/*
 * Holds one external rating entry with source name and logo, score, total, title, link and
 * excerpt, all as text.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class RatingDetail implements Serializable
{

	public String ID;

	public String title;

	public String url;

	public String srcname;

	public String score;

	public String total;

	public String excerpt;

	public String srclogo;
}
