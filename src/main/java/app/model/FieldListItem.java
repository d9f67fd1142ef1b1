/*
 * Holds one entry of a form field's list value, either read by position from a cursor or built
 * empty and filled through setItemText.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * Corresponds to each list item a form field may have.
 */
public class FieldListItem implements Serializable {
    /**
     * Order matches the reads in FieldListItem(Cursor).
     */
    public static final String[] LIST_ITEM_COLUMNS = new String[] {
            "_id", "welsaZaField", "itemText"

    };

    private long listItemId, welsaZaFieldId;
    private String itemText;

    public FieldListItem() { }

    public long getListItemId() {
        return listItemId;
    }

    public String getItemText() { return itemText; }

    public long getWelsaZaFieldId() { return welsaZaFieldId; }

    public void setItemText(String theText) { itemText = theText; }

    public FieldListItem(Cursor c) {
        listItemId = c.getLong(0);
        welsaZaFieldId = c.getLong(1);
        itemText = c.getString(2);
    }
}
