package com.norsavio.online.events;

/**
 * Posted when another row of a horizontal date list is selected.
 */
public class RecyclerViewItemChange {

    public int position;

    public RecyclerViewItemChange(int position) {
        this.position = position;
    }
}
