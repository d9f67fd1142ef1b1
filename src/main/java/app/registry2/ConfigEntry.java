/*
 * Holds one key/value option row for a configuration field, read from a cursor positioned on a row
 * whose columns follow PROJECTION.
 */
package app.registry2;

import android.database.Cursor;

import java.io.Serializable;

public class ConfigEntry implements Serializable {


    /**
     * The constructor reads columns by index, so this order must match it: index 1 is the owning
     * field id, 2 the key and 3 the value.
     */
    public static final String[] PROJECTION = {
            "_id",
            "configField",
            "key",
            "value"

    };

    private long configFieldId;
    private String key, value;

    public ConfigEntry(Cursor cursor) {

        long id = cursor.getLong( 0 );
        configFieldId = cursor.getLong(1);
        key = cursor.getString( 2 );
        value = cursor.getString( 3 );
    }

    public long getConfigFieldId() {
        return configFieldId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
