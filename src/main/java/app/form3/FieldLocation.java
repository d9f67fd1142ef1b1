/*
 * Holds a field location's four location strings and floor-plan id together with its row and form
 * ids. It is filled either from a cursor row in COLUMNS order or through setters after the
 * no-argument constructor, and formatLocation joins two chosen parts into one display line.
 */
package app.form3;

import android.database.Cursor;

public class FieldLocation {

    /**
     * Read by position in the cursor constructor; the field id and transient display columns are
     * selected but not kept.
     */
    public static final String[] COLUMNS = {
        "_id",
            "dalroTraForm",
            "fieldId",
            "fieldLocationA",
            "fieldLocationB",
            "fieldLocationC",
            "fieldLocationD",
            "floorPlanId",
            "transientLocationFormattedForDisplay"
    };

    private long rowId;
    private long formId;
    private String locationA;
    private String locationB;
    private String locationC;
    private String locationD;
    private String floorPlanId;

    public FieldLocation() {

    }

    public String getLocationA() {
        return locationA;
    }

    public String getLocationB() {
        return locationB;
    }

    public String getLocationC() {
        return locationC;
    }

    public String getLocationD() {
        return locationD;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    /**
     * fieldA picks the first part and fieldB the second, joined by " : ". Names must match
     * exactly: an unmatched fieldA falls back to locationC and an unmatched fieldB to locationD.
     * With A "Level 2" and B "Room 5", ("locationA", "locationB") gives "Level 2 : Room 5", and
     * (null, null) gives C then D. A null part appears as "null".
     */
    public String formatLocation(String fieldA, String fieldB) {
        StringBuilder builder = new StringBuilder();
        if ("locationA".equals(fieldA)) {
            builder.append(getLocationA());
        } else if ("locationB".equals(fieldA)) {
            builder.append(getLocationB());
        } else if ("locationD".equals(fieldA)) {
            builder.append(getLocationD());
        }
        else {
            builder.append(getLocationC());
        }
        builder.append(" : ");
        if ("locationA".equals(fieldB)) {
            builder.append(getLocationA());
        } else if ("locationB".equals(fieldB)) {
            builder.append(getLocationB());
        } else if ("locationC".equals(fieldB)) {
            builder.append(getLocationC());
        }
        else {
            builder.append(getLocationD());
        }
        return builder.toString();
    }

    public long getFormId() {
        return formId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setLocationA(String locationStringA) {
        locationA = locationStringA;
    }

    public void setLocationB(String locationStringB) {
        locationB = locationStringB;
    }

    public void setLocationC(String locationStringC) {
        locationC = locationStringC;
    }

    public void setLocationD(String locationStringD) {
        locationD = locationStringD;
    }

    public void setFloorPlanId(String floorPlanId_) {
        floorPlanId = floorPlanId_;
    }

    public void setFormId(long formId_) {
        formId = formId_;
    }

    public void setRowId(long rowId_) {
        rowId = rowId_;
    }

    /**
     * Columns 2 and 8 are read and discarded, so formId comes from position 1 and the location
     * parts and floor-plan id from positions 3 to 7.
     */
    public FieldLocation(Cursor cursor) {
        rowId = cursor.getLong(0);
        formId = cursor.getLong(1);
        cursor.getString(2);
        locationA = cursor.getString(3);
        locationB = cursor.getString(4);
        locationC = cursor.getString(5);
        locationD = cursor.getString(6);
        floorPlanId = cursor.getString(7);
        cursor.getString(8);
    }

}
