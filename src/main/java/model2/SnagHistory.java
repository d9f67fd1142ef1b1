/*
 * Records one change to a snag: the old and updated state, the narrative, the changed category
 * with its previous and new value, and when the change happened. The cursor constructor reads
 * twelve columns by position in COLUMNS order and keeps ten of them.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

public class SnagHistory implements Serializable {
	
	/**
	 * This order fixes the indexes the cursor constructor reads: the date at 1 and the user at 7
	 * are read but not kept, and dateOfChange at 11 is the timestamp that is kept.
	 */
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"date",
		"oldState",
		"projectId",
		"snagId",
		"snagNarrative",
		"updatedState",
		"user",
        "categoryType",
        "existingValue",
        "newValue",
        "dateOfChange"};
	
	private long id;
	private String oldState;
	private String projectId;
	private String snagId;
	private String snagNarrative;
	private String updatedState;
    private String categoryType, existingValue, newValue;
    private Date dateOfChange;
	
	public SnagHistory() {
		super();
	}

	public String getCategoryType() {
		return categoryType;
	}

	public Date getDateOfChange() {
		return dateOfChange;
	}

	public String getExistingValue() {
		return existingValue;
	}

	public long getId() {
		return id;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldState() {
		return oldState;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getSnagId() {
		return snagId;
	}

	public String getSnagNarrative() {
		return snagNarrative;
	}

	public String getUpdatedState() {
		return updatedState;
	}

	public SnagHistory(Cursor c) {
		id = c.getLong(0);
		// The date and user columns are read but not kept
		new Date(c.getLong(1));
		oldState = c.getString(2);
		projectId = c.getString(3);
		snagId = c.getString(4);
		snagNarrative = c.getString(5);
		updatedState = c.getString(6);
		c.getString(7);
        categoryType = c.getString(8);
        existingValue = c.getString(9);
        newValue = c.getString(10);
        // Column 11 is read as milliseconds since the epoch, so a value of 0 gives the epoch
        // instant.
        dateOfChange = new Date(c.getLong(11));
	}

}
