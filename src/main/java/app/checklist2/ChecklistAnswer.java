/*
 * Holds one checklist answer row: the answer text, the checklist item config and checklist it
 * belongs to, who created and last edited it and when, and two sync flags. An instance is filled
 * either column by column from a Cursor positioned on a row laid out as columnNames, or field by
 * field through the setters. needsUpload combines the two flags into the pending-upload test.
 * hasPhotoOrSelfie checks a list of attachments against the kind of picture an item expects.
 */
package app.checklist2;

import android.database.Cursor;

import app.checklist.model.ChecklistItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ChecklistAnswer implements Serializable {
    /**
     * The Cursor constructor reads columns by position in exactly this order (0 is _id, 10 is
     * checklistId), so this array and that constructor must change together.
     */
    public static final String[] columnNames = {
            "_id", "answer", "checklistItemConfigId", "createdUsername", "dateCreatedClient",
            "dateLastEditedClient", "hasBeenEdited", "hasBeenUploaded", "lastEditedUsername",
            "uniqueKey", "checklistId"
    };
    private String answer;
    private long checklistId;
    private long checklistItemConfigId;
    private String createdUsername;
    private Date dateCreatedClient;
    private Date dateLastEditedClient;
    private long id;
    private boolean hasBeenEdited;
    private boolean hasBeenUploaded;
    private String lastEditedUsername;

    public ChecklistAnswer() {
    }

    public String getAnswer() {
        return this.answer;
    }

    public long getChecklistId() {
        return this.checklistId;
    }

    public long getChecklistItemConfigId() {
        return this.checklistItemConfigId;
    }

    public String getCreatedUsername() {
        return this.createdUsername;
    }

    public Date getDateCreatedClient() {
        return this.dateCreatedClient;
    }

    public Date getDateLastEditedClient() {
        return this.dateLastEditedClient;
    }

    public long getId() {
        return this.id;
    }

    public String getLastEditedUsername() {
        return this.lastEditedUsername;
    }

    /**
     * Returns true on the first attachment whose file type is "selfie" when the item is a
     * photo-selfie item, or "photo" otherwise, and an empty list gives false. Each attachment's
     * file type must be non-null, since equals is called on it.
     */
    public boolean hasPhotoOrSelfie(ChecklistItem checklistItem, List<ChecklistAttachment> list) {
        for (ChecklistAttachment checklistAttachment : list) {
            if (checklistItem.isPhotoSelfie()) {
                if (checklistAttachment.getFileType().equals("selfie")) {
                    return true;
                }
            } else if (checklistAttachment.getFileType().equals("photo")) {
                return true;
            }
        }
        return false;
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
        // Example: uploaded and never edited gives false, uploaded then edited gives true, and
        // never uploaded gives true whatever the edit flag says.
        return !hasBeenUploaded || hasBeenEdited;
    }

    public void setAnswer(String str) {
        this.answer = str;
    }

    public void setChecklistId(long j) {
        this.checklistId = j;
    }

    public void setChecklistItemConfigId(long j) {
        this.checklistItemConfigId = j;
    }

    public void setCreatedUsername(String str) {
        this.createdUsername = str;
    }

    public void setDateCreatedClient(Date date) {
        this.dateCreatedClient = date;
    }

    public void setDateLastEditedClient(Date date) {
        this.dateLastEditedClient = date;
    }

    public void setHasBeenEdited(boolean z) {
        this.hasBeenEdited = z;
    }

    public void setHasBeenUploaded(boolean z) {
        this.hasBeenUploaded = z;
    }

    public void setId(long j) {
        this.id = j;
    }

    public void setLastEditedUsername(String str) {
        this.lastEditedUsername = str;
    }

    public void setUniqueKey(String str) {
    }

    /**
     * Reads the row the cursor currently points at without moving it, so the caller must position
     * it first.
     */
    public ChecklistAnswer(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.answer = cursor.getString(1);
        this.checklistItemConfigId = cursor.getLong(2);
        this.createdUsername = cursor.getString(3);
        // Dates are stored as epoch milliseconds, so a stored 0 becomes the epoch date rather than
        // null.
        this.dateCreatedClient = new Date(cursor.getLong(4));
        this.dateLastEditedClient = new Date(cursor.getLong(5));
        // Flags are stored as integers and only exactly 1 counts as true, so 0 or any other value
        // gives false.
        this.hasBeenEdited = cursor.getInt(6) == 1;
        this.hasBeenUploaded = cursor.getInt(7) == 1;
        this.lastEditedUsername = cursor.getString(8);
        cursor.getString(9);
        this.checklistId = cursor.getLong(10);
    }
}
