/*
 * Holds one uploaded document's metadata, read from a single database row by indexes that match
 * COLUMNS, and derives display text from it. getFileExtension and getFormattedSize turn the
 * filename and the byte estimate into short labels.
 */
package app.checklist.model;

import android.database.Cursor;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class ChecklistDocument {

	public static final String[] COLUMNS = {
		"_id",
		"checklistId",
		"displayFilename",
		"docFileType",
		"docId",
		"docPartialUrl",
		"docUploadedBy",
		"docUploadedDate",
		"estimatedDocumentSizeBytes"
	};


	private long rowId;

	public long getRowId() {
		return rowId;
	}

	private long checklistId;

	private String displayFilename;

	private String docFileType;

	private String docId;

	private String docPartialUrl;

	private Date docUploadedDate;

	private int estimatedDocumentSizeBytes;

	/**
	 * This constructor uses the current position of the cursor to populate the object
	 * fields. The cursor is not moved.
	 * @param c
	 */
	public ChecklistDocument(Cursor c) {

		// row id
		rowId = c.getLong(0);
		// checklistId
		this.checklistId = c.getLong(1);
		// displayFilename
		this.displayFilename = c.getString(2);
		// docFileType
		this.docFileType = c.getString(3);
		// docId
		this.docId = c.getString(4);
		// docPartialUrl
		this.docPartialUrl = c.getString(5);
		// docUploadedBy
		c.getString(6);
		// docUploadedDate
		this.docUploadedDate =  new Date(c.getLong(7));
		// estimatedDocumentSizeBytes
		this.estimatedDocumentSizeBytes = c.getInt(8);
	}

	public long getChecklistId() {
		return checklistId;
	}

	public String getDisplayFilename() {
		return displayFilename;
	}

	public String getDocFileType() {
		return docFileType;
	}

	public String getDocId() {
		return docId;
	}

	public String getDocPartialUrl() {
		return docPartialUrl;
	}

	/**
	 * The Date is built from the stored long as milliseconds since the epoch. The same mutable
	 * object is returned on each call, so a caller that changes it changes this document's value.
	 */
	public Date getDocUploadedDate() {
		return docUploadedDate;
	}

	public int getEstimatedDocumentSizeBytes() {
		return estimatedDocumentSizeBytes;
	}

	public String getFileExtension() {
		// Falls back to "FILE" when there is no filename. Otherwise the text after the last dot is
		// upper-cased, so "report.final.pdf" gives "PDF", and a name with no dot, like "notes",
		// gives "NOTES".
		String extension = "FILE";
		if (displayFilename != null) {
			String[] values = displayFilename.split("\\.");
			if (values.length > 0) {
				extension = values[values.length-1].toUpperCase(Locale.getDefault());
			}
		}
		return extension ;
	}

	public String getFormattedSize() {
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setGroupingUsed(true);
		// Divides the byte estimate by 1024 and shows at most one decimal place, with grouping. In
		// an English locale, 1536 bytes gives "1.5 Kb" and 2048 gives "2 Kb".
		return numberFormat.format(((double)estimatedDocumentSizeBytes / 1024)) + " Kb";
	}

}
