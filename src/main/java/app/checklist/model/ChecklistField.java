package app.checklist.model;

import android.database.Cursor;

import java.io.Serializable;

public class ChecklistField implements Serializable {

	/**
	 * Order must match the indexes in the constructor; "fieldFormat" is column 2 and "label"
	 * column 5.
	 */
	public static final String[] COLUMNS = {
		"_id",
		"enabled",
		"fieldFormat",
		"inspectionsFieldDefId",
		"inspectionsFieldTypeDefId",
		"label",
		"name",
		"placeHolder",
		"sortNumber",
		"checklistId"
	};
	
	private long inspectionsFieldDefId;
	private long inspectionsFieldTypeDefId;
	private String label;
	private String placeHolder;

	private long fieldFormat;
	/**
	 * This constructor uses the current position of the cursor to populate the object
	 * fields. The cursor is not moved.
	 * @param c
	 */
	public ChecklistField(Cursor c) {
		// _id
		c.getLong(0);
		// enabled
		c.getInt(1);
		// fieldFormat
		this.fieldFormat = c.getLong(2);
		// inspectionsFieldDefId
		this.inspectionsFieldDefId = c.getLong(3);
		// inspectionsFieldTypeDefId
		this.inspectionsFieldTypeDefId = c.getLong(4);
		// label
		this.label = c.getString(5);
		// name
		c.getString(6);
		// placeHolder
		this.placeHolder = c.getString(7);
		// sortNumber
		c.getLong(8);
		// checklistId
		c.getLong(9);

	}

	/**
	 * This gets the field format
	 * @return
	 */
	public long getFieldFormat() {
		return fieldFormat;
	}
	
	/**
	 * This gets the field id
	 * @return
	 */
	public long getInspectionsFieldDefId() {
		return inspectionsFieldDefId;
	}
	/**
	 * This gets the type id
	 * @return
	 */
	public long getInspectionsFieldTypeDefId() {
		return inspectionsFieldTypeDefId;
	}
	
	public String getLabel() {
		return label;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}


	
}
