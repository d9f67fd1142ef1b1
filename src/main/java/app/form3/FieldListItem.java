/*
 * Holds one text entry of a form field's list, read from a cursor in COLUMNS order as row id,
 * owning field id and item text; the no-argument constructor leaves these at defaults until
 * setItemText fills the text.
 */
package app.form3;

import android.database.Cursor;

import java.io.Serializable;

public class FieldListItem implements Serializable {

    public static final String[] COLUMNS = {
        "_id",
        "dalroTraFormField",
        "itemText"
    };

    private long rowId;
    private long formFieldId;
    private String itemText;

    public FieldListItem() {

    }

    public long getFormFieldId() {
        return formFieldId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String text) {
        itemText = text;
    }

    public FieldListItem(Cursor cursor) {
        rowId = cursor.getLong(0);
        formFieldId = cursor.getLong(1);
        itemText = cursor.getString(2);
    }
}
