/*
 * Keeps the package and subcontractor codes of one row, read from a cursor in COLUMNS order. The
 * form and form-field id columns at positions 1 and 2 are read but not stored, so only the row id
 * stays with the codes.
 */
package app.form3;

import android.database.Cursor;

import java.io.Serializable;

public class PackageSubcontractor implements Serializable {

    public static final String[] COLUMNS = {
        "_id",
        "dalroTraForm",
        "dalroTraFormField",
        "packageCode",
        "subcontractorCode"
    };

    private long rowId;
    private String packageCode;
    private String subcontractorCode;

    public PackageSubcontractor(Cursor cursor) {
        rowId = cursor.getLong(0);
        cursor.getLong(1);
        cursor.getLong(2);
        packageCode = cursor.getString(3);
        subcontractorCode = cursor.getString(4);
    }

    public long getRowId() {
        return rowId;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getSubcontractorCode() {
        return subcontractorCode;
    }

}
