package model2;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A project's LocationName row: the labels of its four location fields A to D. The locationX
 * columns hold the server's locationXLabel values, so getLocationX and getLocationXLabel give the
 * same text.
 */
public class CustomFieldLabels implements Serializable {
    private long id;
    private long project;
    private String locationA;
    private String locationB;
    private String locationC;
    private String locationD;

    /**
     * Column order must match COLUMNS.
     */
    public CustomFieldLabels(Cursor cursor) {
        id        = cursor.getLong(0);
        project   = cursor.getLong(1);
        locationA = cursor.getString(2);
        locationB = cursor.getString(3);
        locationC = cursor.getString(4);
        locationD = cursor.getString(5);
    }

    public long getId() {
        return id;
    }

    public long getProject() {
        return project;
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

    public String getLocationALabel() {
        return locationA;
    }

    public String getLocationBLabel() {
        return locationB;
    }

    public String getLocationCLabel() {
        return locationC;
    }

    public String getLocationDLabel() {
        return locationD;
    }

    public static final String[] COLUMNS = new String[] {
        "_id",
        "project",
        "locationA",
        "locationB",
        "locationC",
        "locationD"
    };
}
