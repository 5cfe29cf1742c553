/*
 * Stores grouped by source: each inner list is one group of international stores.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class InternationalStoresResponse implements Serializable {

    public ArrayList<ArrayList<InternationalStore>> results;
}
