package app.model;

import android.database.Cursor;

/** Corresponds, locally, to information about the work package the form is for.
 */
public class WelsaZaPackage {
    /**
     * Order matches the positional reads in WelsaZaPackage(Cursor).
     */
    public static final String[] PACKAGE_COLUMNS = new String[] {
            "_id", "welsaZa", "welsaZaField", "packageCode", "subcontractorCode"
    };

    private long packageRowId;
    private String packageCode;
    private String subcontractorCode;

    public long getPackageRowId() {
        return packageRowId;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getSubcontractorCode() {
        return subcontractorCode;
    }

    /**
     * Reads by position. Only the row id and the two codes are kept, and either code may be null.
     */
    public WelsaZaPackage(Cursor c) {
        packageRowId = c.getLong(0);
        c.getLong(1); // registry form, not kept
        c.getLong(2); // registry form field, not kept
        packageCode = c.getString(3);
        subcontractorCode = c.getString(4);
    }
}
