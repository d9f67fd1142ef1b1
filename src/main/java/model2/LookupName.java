/*
 * Holds a single name read from the third column (index 2) of a cursor row; the no-arg constructor
 * leaves it null.
 */
package model2;

import android.database.Cursor;

import java.io.Serializable;

public class LookupName implements Serializable {
    private String name;

    public LookupName() {

    }

    public String getName() {
        return name;
    }

    public LookupName(Cursor cursor) {
        long lookupNameId        = cursor.getLong(0);
        long project             = cursor.getLong(1);
        name             = cursor.getString(2);
    }
}
