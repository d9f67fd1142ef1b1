/*
 * Describes an image attached to a snag: its size in bytes, creation date, author, file and
 * thumbnail names, project and snag ids and an int image type. Values come from a cursor by
 * position in COLUMNS order, with the display name column skipped. getFileSizeDisplay formats the
 * byte size as text, and buildFileName derives a file name from the project and snag ids.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class SnagImage implements Serializable {
	
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"fileSize", 
		"dateCreated", 
		"by", 
		"displayName", 
		"imageFileName", 
		"imageThumbnail", 
		"projectId",
		"snagId",
		"utcDates",
		"imageType"
		};


	private long id;
	private int fileSize;
	private Date dateCreated;
	private String by, imageFileName, imageThumbnail, projectId, snagId, utcDates;
	/**
	 * Kept as the raw int read from column 10.
	 */
	private int imageType;
	
	public SnagImage() {
		super();
	}

	public String getBy() {
		return by;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Divides the byte count by 1024 and formats the result with at most one decimal and grouping
	 * in the default locale; for example 1126 bytes give 1.0996, shown as "1.1 Kb", and 1536000
	 * bytes give "1,500 Kb" in an English locale.
	 */
	public String getFileSizeDisplay() {

		NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
		format.setMaximumFractionDigits(1);
		format.setGroupingUsed(true);

		return format.format(fileSize / 1024.) + " Kb";
	}

	public long getId() {
		return id;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public String getImageThumbnail() {
		return imageThumbnail;
	}

	public int getImageType() {
		return imageType;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getSnagId() {
		return snagId;
	}

	/**
	 * For project "P1", snag "7" and fname "a.jpg" this gives "snag-P1-7-a.jpg"; a null id appears
	 * in the name as "null".
	 */
	public String buildFileName(String fname) {
		return "snag-" + projectId + "-" + snagId + "-" + fname;
	}

	public String getUtcDates() {
		return utcDates;
	}

	public SnagImage(Cursor c) {
		id = 					c.getLong(0);
		fileSize = 				c.getInt(1);
		dateCreated = 			new Date(c.getLong(2));
		by = 					c.getString(3);
		// The display name is read but not kept
		c.getString(4);
		imageFileName = 		c.getString(5);
		imageThumbnail =		c.getString(6);
		projectId = 			c.getString(7);
		snagId =				c.getString(8);
		utcDates =				c.getString(9);
		imageType =				c.getInt(10);
	}
}
