/*
 * Row object for the table whose columns COLUMNS names; it keeps only the item text.
 */
package app.form2;

import android.database.Cursor;

public class DalroTraItem {
    //Columns for hub registry items SQLite table
    public static final String[] COLUMNS = {"_id",
            "dalroTraField", "itemText"};

    private String itemText;

    public DalroTraItem(Cursor c) {
        // Columns 0 and 1 are read and dropped.
        c.getLong(0);
        c.getLong(1);
        this.itemText = c.getString(2);
    }

    public String getItemText() {
        return itemText;
    }

}
