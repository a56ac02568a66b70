/*
 * Pairs a list of items with an int position; the list given is stored as is, not copied.
 */
package us.syvitro.marine.model;

import java.util.ArrayList;
import java.util.List;

public final class ItemsPage {

    public List<Object> items;
    public int position = 0;

    public ItemsPage(ArrayList<Object> items, int position) {
        this.items = items;
        this.position = position;
    }
}
