package com.norsabex.pricena.views.tagview;

/**
 * One chip of a ChipView: its text, whether it can be removed, and the row of the list it belongs
 * to.
 */
public class Tag {

    /**
     * Only carried for the owner; ChipView never reads it.
     */
    private int rowNumber;
    private String text;
    /**
     * Adds the clear mark. Removing is up to the click listener.
     */
    private boolean removable;

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
