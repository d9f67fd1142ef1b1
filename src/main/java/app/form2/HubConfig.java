/*
 * Serializable key/value row with its hubConfigField number, filled from a cursor by column index.
 */
package app.form2;

import android.database.Cursor;

import java.io.Serializable;

public class HubConfig implements Serializable{
    //Columns for HUBCONFIGS SQLite table
    public static final String[] COLUMNS = {"_id",
            "hubConfigField", "key", "value"};

    private String key;
    private String value;
    private long hubConfigField;

    public HubConfig (Cursor c) {
        // The _id value is read and dropped; the fields come from indices 1 to 3 in COLUMNS order.
        c.getLong(0);
        this.hubConfigField = c.getLong(1);
        this.key = c.getString(2);
        this.value = c.getString(3);
    }


    public long getHubConfigField() {
        return hubConfigField;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
