/*
 * Holds one inspection field value row: its field definition and field type definition ids, upload
 * and edit flags, and five typed value slots (boolean, date, decimal, integer, text). It is only
 * built from a Cursor laid out as columnNames. It has no setters, so values stay as read after
 * construction. needsUpload applies the same pending-upload rule as ChecklistAnswer.
 */
package app.checklist2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class InspectionFieldValue implements Serializable {
    /**
     * Column order must match the positions the Cursor constructor reads, from 0 for _id to 16 for
     * checklistId.
     */
    public static final String[] columnNames = new String[]{"_id", "createdUsername", "dateCreatedClient",
            "dateLastEditedClient", "fieldFormat", "hasBeenEdited", "hasBeenUploaded", "inspectionsFieldDefId",
            "inspectionsFieldTypeDefId", "lastEditedUsername", "uniqueKey", "valueBoolean", "valueDate", "valueDecimal",
            "valueInteger", "valueText", "checklistId"};
    private long id;
    private boolean hasBeenEdited;
    private boolean hasBeenUploaded;
    private long inspectionsFieldDefId;
    private long inspectionsFieldTypeDefId;
    private boolean valueBoolean;
    private Date valueDate;
    private double valueDecimal;
    private long valueInteger;
    private String valueText;

    /**
     * Every typed slot is filled from its column whatever the field's type, so a text field still
     * gets a valueDate, valueDecimal and so on. Which slot matters is not decided here.
     */
    public InspectionFieldValue(Cursor cursor) {
        this.id = cursor.getLong(0);
        cursor.getString(1);
        new Date(cursor.getLong(2));
        new Date(cursor.getLong(3));
        cursor.getLong(4);
        this.hasBeenEdited = cursor.getInt(5) == 1;
        this.hasBeenUploaded = cursor.getInt(6) == 1;
        this.inspectionsFieldDefId = cursor.getLong(7);
        this.inspectionsFieldTypeDefId = cursor.getLong(8);
        cursor.getString(9);
        cursor.getString(10);
        // Only a stored 1 is true, and any other integer gives false.
        this.valueBoolean = cursor.getInt(11) == 1;
        // Built from epoch milliseconds, so a stored 0 yields the epoch date rather than null.
        this.valueDate = new Date(cursor.getLong(12));
        this.valueDecimal = cursor.getDouble(13);
        this.valueInteger = cursor.getLong(14);
        this.valueText = cursor.getString(15);
        cursor.getLong(16);
    }

    public long getId() {
        return this.id;
    }

    public long getInspectionsFieldDefId() {
        return this.inspectionsFieldDefId;
    }

    public long getInspectionsFieldTypeDefId() {
        return this.inspectionsFieldTypeDefId;
    }

    public Date getValueDate() {
        return this.valueDate;
    }

    public double getValueDecimal() {
        return this.valueDecimal;
    }

    public long getValueInteger() {
        return this.valueInteger;
    }

    public String getValueText() {
        return this.valueText;
    }

    public boolean isHasBeenEdited() {
        return this.hasBeenEdited;
    }

    public boolean isHasBeenUploaded() {
        return this.hasBeenUploaded;
    }

    /**
     * Not yet uploaded, or edited since the upload (the rule the pending-upload queries use).
     */
    public boolean needsUpload() {
        return !hasBeenUploaded || hasBeenEdited;
    }

    public boolean isValueBoolean() {
        return this.valueBoolean;
    }
}
