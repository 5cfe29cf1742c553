/*
 * One price summary line with its description and summary type.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class PriceSummary implements Serializable {

    public String Description;
    public String SummaryType;
}
