/*
 * Holds one comment made on a snag: who made it, when, the text, the project and snag identifiers
 * and a utcDates string. Values come from a cursor by column position in COLUMNS order, one column
 * per field.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

public class SnagComment implements Serializable {
	
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"dateCommentMade",
		"by",
		"comment",
		"projectId",
		"snagId",
		"utcDates"};
	
	private long id;
	private Date dateCommentMade;
	private String by;
	private String comment;
	private String projectId;
	/**
	 * The snag this comment belongs to, read as a string from column 5.
	 */
	private String snagId;
	private String utcDates;
	
	public SnagComment() {
		super();
	}

	public String getBy() {
		return by;
	}

	public String getComment() {
		return comment;
	}

	public Date getDateCommentMade() {
		return dateCommentMade;
	}

	public long getId() {
		return id;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getSnagId() {
		return snagId;
	}

	public String getUtcDates() {
		return utcDates;
	}

	public SnagComment(Cursor c) {
		
		id = c.getLong(0);
		// Column 1 is read as milliseconds since the epoch, so a value of 0 gives the epoch
		// instant.
		dateCommentMade = new Date(c.getLong(1));
		by = c.getString(2);
		comment = c.getString(3);
		projectId = c.getString(4);
		snagId = c.getString(5);
		utcDates = c.getString(6);
	}

    private String uniqueKey;

    public String getUniqueKey() {
        return uniqueKey;
    }
}
