/*
 * Holds one registry row read from a database Cursor in one of two column layouts and converts it
 * into either a RegistryDefinition or a ProjectForm. readFromCursor reads a 26-column layout and
 * sets fromCache to true. readFromLegacyCursor reads a 23-column layout and sets it to false.
 * toConfigModel reads flagged, details and remarks, which only the legacy reader sets. toSyncModel
 * reads required, shortcut, createdDate, locked, archived and pinned, which only readFromCursor
 * sets. Fields a reader skips keep their defaults of null or false.
 */
package app.registry;

import android.database.Cursor;

import app.form2.ProjectForm;
import app.registry2.RegistryDefinition;

import java.io.Serializable;
import java.util.Date;

public class RegistryItem implements Serializable {

    private long id;
    private String name;
    private boolean active;
    private String code;
    private String description;
    private String category;
    private String type;
    private String location;
    private String title;
    private boolean complete;
    private String status;
    private boolean mandatory;
    private String sectionName;
    private String ownerName;
    private String assignee;
    private String dueDate;
    private boolean hasAttachments;
    private boolean hidden;
    private String reference;
    private boolean isPrivate;
    private boolean locked;
    private boolean archived;
    private boolean pinned;
    private Date createdDate;

    /**
     * True after readFromCursor and false after readFromLegacyCursor; the checklist dialog uses it
     * to pick which per-plan count map applies.
     */
    private boolean fromCache;

    private String shortcut;
    private String requiredReg;
    private String remarks;
    private String details;
    private boolean required;
    private boolean flagged;

    public String getTitle() {
        return title;
    }


    /**
     * Returns shortcut, which only readFromCursor fills, so it is null after a legacy read.
     */
    public String getSubtitle() {
        return shortcut;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Sorts by section name, read from column 19 in the cache layout and column 20 in the legacy
     * one.
     */
    public String getSortKey() {
        return sectionName;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Columns are read by position, so the query must select them in exactly this order; each flag
     * is true only when its column holds exactly 1.
     */
    public void readFromCursor(Cursor cursor) {
        id = cursor.getLong(0);
        name = cursor.getString(1);
        active = cursor.getInt(2) == 1;
        code = cursor.getString(3);
        description = cursor.getString(4);
        category = cursor.getString(5);
        type = cursor.getString(6);
        location = cursor.getString(7);
        title = cursor.getString(8);
        complete = cursor.getInt(9) == 1;
        status = cursor.getString(10);
        mandatory = cursor.getInt(11) == 1;
        required = cursor.getInt(12) == 1;
        shortcut = cursor.getString(13);
        ownerName = cursor.getString(14);
        assignee = cursor.getString(15);
        dueDate = cursor.getString(16);
        hidden = cursor.getInt(17) == 1;
        reference = cursor.getString(18);
        sectionName = cursor.getString(19);
        hasAttachments = cursor.getInt(20) == 1;
        isPrivate = cursor.getInt(21) == 1;
        // Column 22 is taken as milliseconds since the epoch; 0 gives the epoch itself.
        createdDate = new Date(cursor.getLong(22));
        locked = cursor.getInt(23) == 1;
        archived = cursor.getInt(24) == 1;
        pinned = cursor.getInt(25) == 1;
        fromCache = true;
    }

    /**
     * Shares columns 0 to 11 with the cache layout. It then reads flagged, details and remarks at
     * 12 to 14, where that layout has only required and shortcut at 12 and 13, so ownerName and
     * every later field sit one column further along. createdDate, locked, archived and pinned are
     * not read.
     */
    public void readFromLegacyCursor(Cursor cursor) {
        id = cursor.getLong(0);
        name = cursor.getString(1);
        active = cursor.getInt(2) == 1;
        code = cursor.getString(3);
        description = cursor.getString(4);
        category = cursor.getString(5);
        type = cursor.getString(6);
        location = cursor.getString(7);
        title = cursor.getString(8);
        complete = cursor.getInt(9) == 1;
        status = cursor.getString(10);
        mandatory = cursor.getInt(11) == 1;
        flagged = cursor.getInt(12) == 1;
        details = cursor.getString(13);
        remarks = cursor.getString(14);
        ownerName = cursor.getString(15);
        assignee = cursor.getString(16);
        dueDate = cursor.getString(17);
        hidden = cursor.getInt(18) == 1;
        reference = cursor.getString(19);
        sectionName = cursor.getString(20);
        hasAttachments = cursor.getInt(21) == 1;
        isPrivate = cursor.getInt(22) == 1;
        fromCache = false;
    }

    /**
     * Copies the fields into the definition's setters in declaration order; after readFromCursor,
     * flagged, details and remarks arrive as false, null and null.
     */
    public RegistryDefinition toConfigModel() {
        RegistryDefinition registry = new RegistryDefinition();
        registry.setId(id);
        registry.setProjectId(name);
        registry.setAllowsSubcontractorToCreateNew(active);
        registry.setCol0FieldId(code);
        registry.setCol1FieldId(description);
        registry.setCol2FieldId(category);
        registry.setCol3FieldId(type);
        registry.setCol4FieldId(location);
        registry.setFormGroup(title);
        registry.setLocationEnabled(complete);
        registry.setLongTitleFieldId(status);
        registry.setOnlyAvailableWithLocation(mandatory);
        registry.setRegistryActive(flagged);
        registry.setRegistryId(details);
        registry.setRegistryTypeId(remarks);
        registry.setShortDisplayLayoutSubtitle1(ownerName);
        registry.setShortDisplayLayoutSubtitle2(assignee);
        registry.setShortDisplayLayoutTitle(dueDate);
        registry.setSupportsAttachments(hidden);
        registry.setTitle(reference);
        registry.setTitleShort(sectionName);
        registry.setForceCompletionOrder(hasAttachments);
        registry.setMandatoryPinpoint(isPrivate);
        return registry;
    }

    /**
     * Copies the fields into the form's setters in declaration order; after a legacy read,
     * shortcut and createdDate are null and required, locked, archived and pinned are false.
     */
    public ProjectForm toSyncModel() {
        ProjectForm section = new ProjectForm();
        section.setRowId(id);
        section.setProjectId(name);
        section.setAllowsSubcontractorToCreateNew(active);
        section.setCol0FieldId(code);
        section.setCol1FieldId(description);
        section.setCol2FieldId(category);
        section.setCol3FieldId(type);
        section.setCol4FieldId(location);
        section.setFormGroup(title);
        section.setLocationEnabled(complete);
        section.setLongTitleFieldId(status);
        section.setOnlyAvailableWithLocation(mandatory);
        section.setDalroTraActive(required);
        section.setDalroTraId(shortcut);
        section.setShortDisplayLayoutSubtitle1(ownerName);
        section.setShortDisplayLayoutSubtitle2(assignee);
        section.setShortDisplayLayoutTitle(dueDate);
        section.setSupportsAttachments(hidden);
        section.setTitle(reference);
        section.setTitleShort(sectionName);
        section.setForceCompletionOrder(hasAttachments);
        section.setMandatoryPinpoint(isPrivate);
        section.setHubConfigDateTime(createdDate);
        section.setCloseoutAlertEnabled(locked);
        section.setContraEnabled(archived);
        section.setCopyDataFormEnabled(pinned);
        return section;
    }

}
