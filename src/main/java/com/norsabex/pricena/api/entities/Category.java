/*
 * Category tree node; children holds nested categories of the same type, so the tree can nest to
 * any depth.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    public String id;
    public String name;
    public String slug;

    public ArrayList<Category> children;
}
