/*
 * Describes where a snag is: four location levels A to D with matching codes, a floor plan and
 * lookup location reference, x and y coordinates, a status and a BIM code. Instances come from a
 * cursor by position in COLUMNS order or from the no-argument constructor and setters. Several
 * methods pick a level by the strings "locationA" to "locationD", and others build display text
 * from the levels.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnagLocation implements Serializable {
	
	/**
	 * The cursor constructor reads these by index: 0 id, 1 floorplan, 2 lookupLocation, 3 to 6 the
	 * codes, 7 to 10 the locations, 11 and 12 x and y, 13 status and 14 bimCode.
	 */
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"floorplan",
		"lookupLocation",
		"codeA","codeB","codeC","codeD",
		"locationA","locationB","locationC","locationD",
		"x","y","locationStatus",
		"bimCode"};
	
	private long id;
	private long floorplan;
	private long lookupLocation;
	private String codeA, codeB, codeC, codeD;
	private String locationA, locationB, locationC, locationD;
	private int x, y;
	private int locationStatus;
	private String bimCode;
	
	public SnagLocation() {
		super();
	}

	public void setLookupLocation(long lookupLocation) {
		this.lookupLocation = lookupLocation;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getBimCode() {
		return bimCode;
	}

	public String getCodeA() {
		return codeA;
	}

	public String getCodeB() {
		return codeB;
	}

	public String getCodeC() {
		return codeC;
	}

	public String getCodeD() {
		return codeD;
	}

	public long getFloorplan() {
		return floorplan;
	}

    /**
     * Returns the locations A to D that are set (not null and not "-"), joined with " - ".
     */
	public String getLocationSummary() {
		// For example levels "Block 1", "-", null and "Room 4" give "Block 1 - Room 4", and four
		// unset levels give the empty string.
		final List<String> list = new ArrayList<String>();
		if (locationA != null && !locationA.equals("-")) list.add(locationA);
		if (locationB != null && !locationB.equals("-")) list.add(locationB);
		if (locationC != null && !locationC.equals("-")) list.add(locationC);
		if (locationD != null && !locationD.equals("-")) list.add(locationD);
		String s = "";
		// The separator is added only between items, never after the last one.
		for (int i = 0; i < list.size(); i++) {
			s += list.get(i);
			if (i+1 < list.size()) s += " - ";
		}
		return s;
	}

    /**
     * Describes the range from one location type to another as "from: to".
     *
     * @param locTypeFrom the location type that designates the from-range
     * @param locTypeTo the location type that designates the to-range
     * @return a description of the range for these two location types
     */
    public String describeRange(String locTypeFrom, String locTypeTo) {
        // A from-type other than A, B or D, including null, falls back to C, while a to-type other
        // than A, B or C falls back to D; for example ("locationA", "x") gives the A value, ": "
        // and the D value, and a null level is appended as "null".
        final StringBuilder b = new StringBuilder();
        if ("locationA".equals(locTypeFrom)) b.append(getLocationA());
        else if ("locationB".equals(locTypeFrom)) b.append(getLocationB());
        else if ("locationD".equals(locTypeFrom)) b.append(getLocationD());
        else b.append(getLocationC());
        b.append(": ");
        if ("locationA".equals(locTypeTo)) b.append(getLocationA());
        else if ("locationB".equals(locTypeTo)) b.append(getLocationB());
        else if ("locationC".equals(locTypeTo)) b.append(getLocationC());
        else  b.append(getLocationD());
        return b.toString();
    }

	public long getId() {
		return id;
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

    public String getLocationFor(String locationType) {
        // A null locationType throws NullPointerException from the string switch, and any other
        // unknown string returns null.
        switch (locationType) {
            case "locationA": return locationA; 
            case "locationB": return locationB;
            case "locationC": return locationC;
            case "locationD": return locationD;
        }
        return null;
    }

	public int getLocationStatus() {
		return locationStatus;
	}
	
	/**
	 * Unlike getLocationSummary, this keeps "-" and null levels as they are; for example levels
	 * "1", "-", null and "4" give "1---null-4".
	 */
	public String getLocationCode() {
		return locationA + "-" + locationB + "-" + locationC + "-" + locationD;
	}

	public long getLookupLocation() {
		return lookupLocation;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	
	/**
	 * Only status 1 counts as located; any other value, including the default 0 of an instance
	 * made with the no-argument constructor, does not.
	 */
	public boolean isLocated() {
		return locationStatus == 1;
	}

	public void setFloorplan(long floorplan) {
		this.floorplan = floorplan;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocationA(String locationA) {
		this.locationA = locationA;
	}

	public void setLocationB(String locationB) {
		this.locationB = locationB;
	}

	public void setLocationC(String locationC) {
		this.locationC = locationC;
	}

	public void setLocationD(String locationD) {
		this.locationD = locationD;
	}

	/**
	 * The cursor must be positioned on a row of a query that used COLUMNS as its projection, since
	 * every field is read by index.
	 */
	public SnagLocation(Cursor c) {
		id = c.getLong(0);
		floorplan = c.getLong(1);
		lookupLocation = c.getLong(2);
		codeA = c.getString(3);
		codeB = c.getString(4);
		codeC = c.getString(5);
		codeD = c.getString(6);
		locationA = c.getString(7);
		locationB = c.getString(8);
		locationC = c.getString(9);
		locationD = c.getString(10);
		x = c.getInt(11);
		y = c.getInt(12);
		locationStatus = c.getInt(13);
		bimCode = c.getString(14);
	}

}
