/*
 * Reads the text of one list item belonging to a registry field from a cursor row in PROJECTION
 * order.
 */
package app.registry2;

import android.database.Cursor;

public class RegistryFieldItem {


    /**
     * The text is read from index 2, so this order must stay as it is.
     */
    public static final String[] PROJECTION = {
            "_id",
            "registryField",
            "itemText"

    };

    private String itemText;

    public RegistryFieldItem(Cursor cursor) {


        long id = cursor.getLong( 0 );
        long registryField = cursor.getLong(1);
        itemText = cursor.getString( 2 );
    }

    public String getItemText() {
        return itemText;
    }
}
