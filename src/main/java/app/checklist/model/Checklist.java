/*
 * Holds one checklist's settings copied from a single database row. The constructor reads the
 * cursor's current row by fixed column index, and the getters then return those copied values
 * without touching the cursor again. COLUMNS is the projection whose order those indexes rely on,
 * so a query built from it lines each field up with its position. The object is Serializable and
 * keeps only strings, longs and booleans.
 */
package app.checklist.model;

import android.database.Cursor;

import java.io.Serializable;

public class Checklist implements Serializable {

	/**
	 * Position in this array is the index the constructor reads: for example, projectId is entry
	 * 11 and is read with c.getString(11). Inserting or reordering a name shifts every later
	 * field, so the constructor's indexes must change with it.
	 */
	public static final String[] COLUMNS = {
		"_id",
		"ACTIVE",
		"checklistGroup",
		"checklistId",
		"checklistName",
		"gpsCaptureEnabled",
		"locationEnabled",
		"mangerEnabled",
		"shortName",
		"signDec1",
		"signDec2",
		"projectId",
		"signDec3",
		"signDec4",
		"signDec5",
		"signDec6",
		"signEnabled1",
		"signEnabled2",
		"signEnabled3",
		"signEnabled4",
		"signEnabled5",
		"signEnabled6",
		"packageCode",
		"subcontractorCode",
		"mandatoryPinpoint",
		"closeoutAlertEnabled",

	};

	private String checklistGroup;
	private long checklistId;
	private String checklistName;

	private boolean locationEnabled;
	private String shortName;
	private String signDec1;
	private String signDec2;
	private String projectId;
	private String signDec3;
	private String signDec4;
	private String signDec5;
	private String signDec6;
	private boolean signEnabled1;
	private boolean signEnabled2;
	private boolean signEnabled3;
	private boolean signEnabled4;
	private boolean signEnabled5;
	private boolean signEnabled6;
	private String packageCode;

	private boolean mandatoryPinpoint;
	private boolean closeoutAlertEnabled;


	/**
	 * This constructor uses the current position of the cursor to populate the object
	 * fields. The cursor is not moved.
	 * @param c
	 */
	public Checklist(Cursor c)  {

		// The row id, active flag, gpsCaptureEnabled, the column at index 7 and subcontractorCode
		// are read but never stored, so no getter exposes them.
		c.getLong(0); // row id
		c.getInt(1); // active
		this.checklistGroup = c.getString(2);
		this.checklistId = c.getLong(3);
		this.checklistName = c.getString(4);
		c.getInt(5); // gpsCaptureEnabled
		// A flag is true only when the column holds exactly 1, so a stored 0 or 2 both give false.
		// The signEnabled flags, mandatoryPinpoint and closeoutAlertEnabled follow the same rule.
		this.locationEnabled = (c.getInt(6) == 1);
		c.getInt(7); // managerEnabled
		this.shortName =  c.getString(8);
		this.signDec1 = c.getString(9);
		this.signDec2 = c.getString(10);
		this.projectId = c.getString(11);
		this.signDec3 =  c.getString(12);
		this.signDec4 =  c.getString(13);
		this.signDec5 = c.getString(14);
		this.signDec6 = c.getString(15);
		this.signEnabled1 = c.getInt(16) == 1;
		this.signEnabled2 = c.getInt(17) == 1;
		this.signEnabled3 = c.getInt(18) == 1;
		this.signEnabled4 = c.getInt(19) == 1;
		this.signEnabled5 = c.getInt(20) == 1;
		this.signEnabled6 = c.getInt(21) == 1;

		this.packageCode = c.getString(22);
		c.getString(23); // subcontractorCode

		this.mandatoryPinpoint = (c.getInt(24) == 1);
		this.closeoutAlertEnabled = (c.getInt(25) == 1);

	}


	public String getChecklistGroup() {
		return checklistGroup;
	}


	public long getChecklistId() {
		return checklistId;
	}


	public String getChecklistName() {
		return checklistName;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getShortName() {
		return shortName;
	}
	public String getSignDec1() {
		return signDec1;
	}
	public String getSignDec2() {
		return signDec2;
	}

	public String getSignDec3() {
		return signDec3;
	}
	public String getSignDec4() {
		return signDec4;
	}
	public String getSignDec5() {
		return signDec5;
	}

	public String getSignDec6() {
		return signDec6;
	}


	public boolean isCloseoutAlertEnabled() {
		return closeoutAlertEnabled;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public boolean isMandatoryPinpoint() {
		return mandatoryPinpoint;
	}

	public boolean isSignEnabled1() {
		return signEnabled1;
	}

	public boolean isSignEnabled2() {
		return signEnabled2;
	}

	public boolean isSignEnabled3() {
		return signEnabled3;
	}

	public boolean isSignEnabled4() {
		return signEnabled4;
	}

	public boolean isSignEnabled5() {
		return signEnabled5;
	}

	public boolean isSignEnabled6() {
		return signEnabled6;
	}

}
