/*
 * Describes a registry's settings, built either from a cursor row laid out as PROJECTION or empty
 * through the no-argument constructor and then filled by setters. Both routes fill the same stored
 * fields. Boolean columns read as true only when they hold exactly 1.
 */
package app.registry2;

import android.database.Cursor;

import java.io.Serializable;

public class RegistryDefinition implements Serializable {

    /**
     * Twenty-three columns whose positions 0 to 22 the cursor constructor reads by index, for
     * example title at 19 and mandatoryPinpoint at 22; adding a column anywhere but the end shifts
     * every later read.
     */
    public static final String[] PROJECTION = {
            "_id",
            "projectId",
            "allowsSubcontractorToCreateNew",
            "col0FieldId",
            "col1FieldId",
            "col2FieldId",
            "col3FieldId",
            "col4FieldId",
            "formGroup",
            "locationEnabled",
            "longTitleFieldId",
            "onlyAvailableWithLocation",
            "registryActive",
            "registryId",
            "registryTypeId",
            "shortDisplayLayoutSubtitle1",
            "shortDisplayLayoutSubtitle2",
            "shortDisplayLayoutTitle",
            "supportsAttachments",
            "title",
            "titleShort",
            "forceCompletionOrder",
            "mandatoryPinpoint"
    };

    /**
     * Local row id from column 0, separate from the string registryId; it is 0 on an object built
     * with the no-argument constructor until setId is called.
     */
    private long id;
    private String projectId;
    /**
     * The five colNFieldId strings come from columns 3 to 7 and are null when the row holds NULL.
     */
    private String col0FieldId;
    private String col1FieldId;
    private String col2FieldId;
    private String col3FieldId;
    private String col4FieldId;
    private String formGroup;
    private boolean locationEnabled;
    private String longTitleFieldId;
    /**
     * Set from column 12 or by setRegistryActive; only 1 in the column gives true.
     */
    private boolean registryActive;
    private String registryId;
    private String registryTypeId;
    private String title;
    private String titleShort;
    private boolean forceCompletionOrder;
    private boolean mandatoryPinpoint;


    /**
     * Leaves every field at null, false or 0, so the setters must be called before the values are
     * read.
     */
    public RegistryDefinition() {
    }

    public void setAllowsSubcontractorToCreateNew(boolean allowsSubcontractorToCreateNew) {
        // Value is not kept.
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

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setRegistryActive(boolean registryActive) {
        this.registryActive = registryActive;
    }

    public void setRegistryId(String registryId) {
        this.registryId = registryId;
    }

    public void setRegistryTypeId(String registryTypeId) {
        this.registryTypeId = registryTypeId;
    }

    public void setShortDisplayLayoutSubtitle1(String shortDisplayLayoutSubtitle1) {
        // Value is not kept.
    }

    public void setShortDisplayLayoutSubtitle2(String shortDisplayLayoutSubtitle2) {
        // Value is not kept.
    }


    public void setOnlyAvailableWithLocation(boolean onlyAvailableWithLocation) {
        // Value is not kept.
    }

    public void setShortDisplayLayoutTitle(String shortDisplayLayoutTitle) {
        // Value is not kept.
    }

    public void setSupportsAttachments(boolean supportsAttachments) {
        // Value is not kept.
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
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

    public long getId() {
        return id;
    }

    public String getLongTitleFieldId() {
        return longTitleFieldId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRegistryId() {
        return registryId;
    }

    public String getRegistryTypeId() {
        return registryTypeId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public boolean isForceCompletionOrder() {
        return forceCompletionOrder;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isMandatoryPinpoint() {
        return mandatoryPinpoint;
    }

    public boolean isRegistryActive() {
        return registryActive;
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

    public void setForceCompletionOrder(boolean forceCompletionOrder) {
        this.forceCompletionOrder = forceCompletionOrder;
    }

    public void setFormGroup(String formGroup) {
        this.formGroup = formGroup;
    }

    /**
     * Sets the row id on objects made without a cursor; getId returns 0 until then.
     */
    public void setId(long id) {
        this.id = id;
    }


    /**
     * Expects a cursor already moved to a row whose columns follow PROJECTION; the constructor
     * never moves the cursor itself.
     */
    public RegistryDefinition(Cursor cursor) {

        id = cursor.getLong( 0 );
        projectId = cursor.getString( 1 );
        boolean allowsSubContractorsToCreateNew = (cursor.getInt( 2 ) == 1);
        col0FieldId = cursor.getString( 3 );
        col1FieldId = cursor.getString( 4 );
        col2FieldId = cursor.getString( 5 );
        col3FieldId = cursor.getString( 6 );
        col4FieldId = cursor.getString( 7 );
        formGroup = cursor.getString( 8 );
        locationEnabled =  (cursor.getInt( 9 ) == 1);
        longTitleFieldId = cursor.getString( 10 );
        boolean onlyAvailableWithLocation =  (cursor.getInt( 11 ) == 1);
        registryActive = (cursor.getInt( 12 ) == 1);
        registryId = cursor.getString( 13 );
        registryTypeId = cursor.getString( 14 );
        String shortDisplayLayoutSubtitle1 = cursor.getString( 15 );
        String shortDisplayLayoutSubtitle2 = cursor.getString( 16 );
        String shortDisplayLayoutTitle = cursor.getString( 17 );
        boolean supportsAttachments = (cursor.getInt( 18 ) == 1);
        title = cursor.getString( 19 );
        titleShort = cursor.getString( 20 );
        // Columns 21 and 22 follow the same flag rule: any value other than 1, including 0 or 2,
        // gives false.
        forceCompletionOrder = (cursor.getInt( 21 ) == 1);
        mandatoryPinpoint = (cursor.getInt( 22 ) == 1);
    }



}
