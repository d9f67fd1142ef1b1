/*
 * Holds up to four location text segments for a form field, tied to a row id and a WelsaZa id. It
 * is read by position from a cursor in LOCATION_COLUMNS order, or built empty and filled through
 * setters. Unlike most model types here, it is not Serializable.
 */
package app.model;

import android.database.Cursor;

/**
 * Corresponds, locally, to a form's location information.
 * There can be up to four segments specifying location.
 */
public class FieldLocation  {
    /**
     * Order matches the reads in FieldLocation(Cursor), index 0 to 8.
     */
    public static final String[] LOCATION_COLUMNS = new String[] {
            "_id", "welsaZa", "fieldId", "fieldLocationA",
            "fieldLocationB", "fieldLocationC", "fieldLocationD",
            "floorPlanId", "transientLocationFormattedForDisplay"
    };

    /**
     * welsaZaId comes from the welsaZa column at index 1.
     */
    private long locationRowId, welsaZaId;
    private String fieldLocationA, fieldLocationB, fieldLocationC, fieldLocationD;

    public FieldLocation() { }

    public String getFieldLocationA() {
        return fieldLocationA;
    }

    public String getFieldLocationB() {
        return fieldLocationB;
    }

    public String getFieldLocationC() {
        return fieldLocationC;
    }

    public String getFieldLocationD() {
        return fieldLocationD;
    }

    public long getLocationRowId() {
        return locationRowId;
    }

    public long getWelsaZaId() {
        return welsaZaId;
    }

    public void setFieldLocationA(String fl) {
        fieldLocationA = fl;
    }

    public void setFieldLocationB(String fl) {
        fieldLocationB = fl;
    }
    public void setFieldLocationC(String fl) {
        fieldLocationC = fl;
    }
    public void setFieldLocationD(String fl) {
        fieldLocationD = fl;
    }

    public void setFloorPlanId(String fpi) {
    }

    public void setLocationRowId(long rowId) { locationRowId = rowId; }

    public void setWelsaZaId(long regFrmId) { welsaZaId = regFrmId; }

    /**
     * Indexes 2, 7 and 8 are read but not stored, so an object built here carries no field id,
     * floor plan id or display text.
     */
    public FieldLocation(Cursor c) {
        locationRowId = c.getLong(0);
        welsaZaId = c.getLong(1);
        c.getString(2); // field id, not kept
        fieldLocationA = c.getString(3);
        fieldLocationB = c.getString(4);
        fieldLocationC = c.getString(5);
        fieldLocationD = c.getString(6);
        c.getString(7); // floorPlanId, not kept
        c.getString(8); // transientLocationFormattedForDisplay, not kept
    }
}
