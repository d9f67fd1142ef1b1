/*
 * Holds a stored lookup checksum row: when it was last checked, the project id, the server and the
 * location type. The cursor constructor reads the seven columns by position in COLUMNS order,
 * keeping five and reading past the checksum and the search field count.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Date;

public class LookupChecksum {
	
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"checksum",
		"dateLastChecked",
		"projectId",
		"server",
		"numLookupSearchFieldsUsed",
		"locationType" };
	
	
	private Date dateLastChecked;
	private long id;
	private String projectId;
	private String server;
	private String locationType;
	
	public LookupChecksum() {
		super();
	}

	public Date getDateLastChecked() {
		return dateLastChecked;
	}

	public long getId() {
		return id;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getServer() {
		return server;
	}

	public String getLocationType() {
		return locationType;
	}
	
	public LookupChecksum(Cursor c) {

		id = c.getLong(0);
		// The checksum column is read but not kept
		c.getString(1);
		// Column 2 is taken as milliseconds since the epoch, so a value of 0 gives the epoch
		// instant.
		dateLastChecked = new Date(c.getLong(2));
		projectId = 		c.getString(3);
		server =			c.getString(4);
		// The number of lookup search fields used is read but not kept
		c.getInt(5);
		locationType =		c.getString(6);
		
	}

}
