/*
 * Holds the signee name for one form, read from a cursor in COLUMNS order; the form-field id at
 * position 2 is read but not kept, leaving row id, form id and name.
 */
package app.form3;

import android.database.Cursor;

import java.io.Serializable;

public class Signee implements Serializable {

    public static final String[] COLUMNS = {
        "_id",
        "dalroTraForm",
        "dalroTraFormField",
        "signee"
    };

    private long rowId;
    private long formId;
    private String signee;

    public Signee(Cursor cursor) {
        rowId = cursor.getLong(0);
        formId = cursor.getLong(1);
        cursor.getLong(2);
        signee = cursor.getString(3);
    }

    public long getFormId() {
        return formId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getSignee() {
        return signee;
    }

}
