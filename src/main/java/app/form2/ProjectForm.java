/*
 * Serializable model of one project form row. The cursor constructor copies values by index in
 * COLUMNS order, turning integer flags into booleans and a millisecond count into a Date; the
 * no-argument constructor and the setters build an instance field by field instead. Six columns
 * are read but not kept, and their six setters store nothing, so those settings exist only in the
 * table and are lost when data passes through this object.
 */
package app.form2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class ProjectForm implements Serializable{
    //Columns for PROJECTFORMS SQLite table
    public static final String[] COLUMNS = {"_id",
            "projectId", "allowsSubcontractorToCreateNew",
            "col0FieldId", "col1FieldId", "col2FieldId", "col3FieldId", "col4FieldId",
            "formGroup", "locationEnabled", "longTitleFieldId", "onlyAvailableWithLocation",
            "dalroTraActive", "dalroTraId", "shortDisplayLayoutSubtitle1",
            "shortDisplayLayoutSubtitle2", "shortDisplayLayoutTitle", "supportsAttachments",
            "title", "titleShort", "forceCompletionOrder", "mandatoryPinpoint",
            "hubConfigDateTime", "closeoutAlertEnabled", "contraEnabled", "copyDataFormEnabled"};


    /**
     * Copy of the _id column; setRowId sets it for instances built without a cursor.
     */
    private long rowId;
    private String projectId;
    private String col0FieldId;
    private String col1FieldId;
    private String col2FieldId;
    private String col3FieldId;
    private String col4FieldId;
    private String formGroup;
    private boolean locationEnabled;
    private String longTitleFieldId;
    private boolean dalroTraActive;
    private String dalroTraId;
    private String title;
    private String titleShort;
    private boolean forceCompletionOrder;
    private boolean mandatoryPinpoint;
    /**
     * Null on an instance from the no-argument constructor until setHubConfigDateTime runs.
     */
    private Date hubConfigDateTime;
    private boolean closeoutAlertEnabled;
    private boolean contraEnabled;
    private boolean copyDataFormEnabled;

    /**
     * Needs a cursor on a row that projects all 26 columns in COLUMNS order.
     */
    public ProjectForm(Cursor c) {
        this.rowId = c.getLong(0);
        this.projectId = c.getString(1);
        // allowsSubcontractorToCreateNew is read and discarded.
        c.getInt(2);
        this.col0FieldId = c.getString(3);
        this.col1FieldId = c.getString(4);
        this.col2FieldId = c.getString(5);
        this.col3FieldId = c.getString(6);
        this.col4FieldId = c.getString(7);
        this.formGroup = c.getString(8);
        // Only a stored 1 gives true; 0, 2 or -1 all give false, and the other flag columns follow
        // the same rule.
        this.locationEnabled = c.getInt(9) == 1;
        this.longTitleFieldId = c.getString(10);
        // onlyAvailableWithLocation is read and discarded.
        c.getInt(11);
        this.dalroTraActive = c.getInt(12) == 1;
        this.dalroTraId = c.getString(13);
        // Indices 14 to 17, the three short display layout strings and supportsAttachments, are
        // read and discarded.
        c.getString(14);
        c.getString(15);
        c.getString(16);
        c.getInt(17);
        this.title = c.getString(18);
        this.titleShort = c.getString(19);
        this.forceCompletionOrder = c.getInt(20) == 1;
        this.mandatoryPinpoint = c.getInt(21) == 1;
        // Read as epoch milliseconds: a stored 86400000 becomes a Date one day after the epoch,
        // and 0 becomes the epoch itself.
        this.hubConfigDateTime = new Date(c.getLong(22));
        this.closeoutAlertEnabled = c.getInt(23) == 1;
        this.contraEnabled = c.getInt(24) == 1;
        this.copyDataFormEnabled = c.getInt(25) == 1;
    }

    /**
     * Leaves references null, flags false and rowId 0 until the setters fill them.
     */
    public ProjectForm() {
    }

    public String getCol0FieldId() {
        return col0FieldId;
    }

    public String getCol1FieldId() {
        return col1FieldId;
    }

    public String getCol2FieldId() {
        return col2FieldId;
    }

    public String getCol3FieldId() {
        return col3FieldId;
    }

    public String getCol4FieldId() {
        return col4FieldId;
    }

    public String getFormGroup() {
        return formGroup;
    }

    /**
     * Returns the stored Date object, not a copy, so changing it changes this form.
     */
    public Date getHubConfigDateTime() {
        return hubConfigDateTime;
    }

    public String getDalroTraId() {
        return dalroTraId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getLongTitleFieldId() {
        return longTitleFieldId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public boolean isCloseoutAlertEnabled() {
        return closeoutAlertEnabled;
    }

    public boolean isContraEnabled() {
        return contraEnabled;
    }

    public boolean isCopyDataFormEnabled() {
        return copyDataFormEnabled;
    }

    public boolean isForceCompletionOrder() {
        return forceCompletionOrder;
    }

    /**
     * Reads the flag taken from column 12; dalroTraId is kept separately and may still be set when
     * this is false.
     */
    public boolean isDalroTraActive() {
        return dalroTraActive;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isMandatoryPinpoint() {
        return mandatoryPinpoint;
    }

    /**
     * No field or getter exists for this value, so it cannot be read back.
     */
    public void setAllowsSubcontractorToCreateNew(boolean allowsSubcontractorToCreateNew) {
        // Not stored.
    }

    public void setCloseoutAlertEnabled(boolean closeoutAlertEnabled) {
        this.closeoutAlertEnabled = closeoutAlertEnabled;
    }

    public void setCol0FieldId(String col0FieldId) {
        this.col0FieldId = col0FieldId;
    }

    public void setCol1FieldId(String col1FieldId) {
        this.col1FieldId = col1FieldId;
    }

    public void setCol2FieldId(String col2FieldId) {
        this.col2FieldId = col2FieldId;
    }

    public void setCol3FieldId(String col3FieldId) {
        this.col3FieldId = col3FieldId;
    }

    public void setCol4FieldId(String col4FieldId) {
        this.col4FieldId = col4FieldId;
    }

    public void setContraEnabled(boolean contraEnabled) {
        this.contraEnabled = contraEnabled;
    }

    public void setCopyDataFormEnabled(boolean copyDataFormEnabled) {
        this.copyDataFormEnabled = copyDataFormEnabled;
    }

    public void setForceCompletionOrder(boolean forceCompletionOrder) {
        this.forceCompletionOrder = forceCompletionOrder;
    }

    public void setFormGroup(String formGroup) {
        this.formGroup = formGroup;
    }

    /**
     * Keeps the caller's Date reference; passing null clears the value.
     */
    public void setHubConfigDateTime(Date hubConfigDateTime) {
        this.hubConfigDateTime = hubConfigDateTime;
    }

    public void setDalroTraActive(boolean dalroTraActive) {
        this.dalroTraActive = dalroTraActive;
    }

    public void setDalroTraId(String dalroTraId) {
        this.dalroTraId = dalroTraId;
    }

    /**
     * Overrides the _id copy taken by the cursor constructor; nothing here writes it back to the
     * table.
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setLongTitleFieldId(String longTitleFieldId) {
        this.longTitleFieldId = longTitleFieldId;
    }

    public void setMandatoryPinpoint(boolean mandatoryPinpoint) {
        this.mandatoryPinpoint = mandatoryPinpoint;
    }

    /**
     * Ignores its argument; there is no matching field or getter.
     */
    public void setOnlyAvailableWithLocation(boolean onlyAvailableWithLocation) {
        // Not stored.
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setShortDisplayLayoutSubtitle1(String shortDisplayLayoutSubtitle1) {
        // Not stored.
    }

    public void setShortDisplayLayoutSubtitle2(String shortDisplayLayoutSubtitle2) {
        // Not stored.
    }

    public void setShortDisplayLayoutTitle(String shortDisplayLayoutTitle) {
        // Not stored.
    }

    public void setSupportsAttachments(boolean supportsAttachments) {
        // Not stored.
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

}
