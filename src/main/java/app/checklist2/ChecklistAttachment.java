/*
 * Holds one checklist attachment row: ids linking it to a checklist, item, project and inspection
 * record, file metadata such as display name, size, type and URLs, signature details and an
 * uploaded flag. The Cursor constructor fills every field by column position in the order of
 * columnNames. The no-argument constructor plus the few setters build a partial record instead.
 * Two helpers derive display text from the stored name and size.
 */
package app.checklist2;

import android.database.Cursor;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class ChecklistAttachment implements Serializable {
    /**
     * Column order here is the position order the Cursor constructor reads (19 is imageType), so
     * keep both in step.
     */
    public static final String[] columnNames = {"_id", "attachmentId", "checklistFileType", "createdBy", "createdDate",
            "fileDisplayName", "fileSize", "fileType", "fileUrl", "hasBeenUploaded", "thumbnailUrl", "uniqueKey",
            "checklistId", "checklistItemId", "signatureNumber", "signatureName", "projectId", "inspectionDataId",
            "inspectionsItemId", "imageType"};
    private long attachmentId;
    private long checklistFileType;
    private long checklistId;
    private long checklistItemId;
    private String createdBy;
    private Date createdDate;
    private String fileDisplayName;
    private int fileSize;
    private String fileType;
    private String fileUrl;
    private long id;
    private boolean hasBeenUploaded;
    private int imageType;
    private long inspectionDataId;
    private long inspectionsItemId;
    private String projectId;
    private String signatureName;
    private int signatureNumber;
    private String thumbnailUrl;
    private String uniqueKey;

    public void setId(long j) {
        this.id = j;
    }

    public long getAttachmentId() {
        return this.attachmentId;
    }

    public long getChecklistFileType() {
        return this.checklistFileType;
    }

    public long getChecklistId() {
        return this.checklistId;
    }

    public long getChecklistItemId() {
        return this.checklistItemId;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    /**
     * Takes the text after the last dot, upper-cased in the default locale: "report.v2.pdf" gives
     * "PDF", "notes" with no dot gives "NOTES", and "" gives "". Only a null name, or one like "."
     * where split drops every empty piece and leaves no elements, falls back to "FILE".
     */
    public String getFileExtension() {
        String str = this.fileDisplayName;
        if (str != null) {
            String[] split = str.split("\\.");
            if (split.length > 0) {
                return split[split.length - 1].toUpperCase(Locale.getDefault());
            }
        }
        return "FILE";
    }

    public String getFileDisplayName() {
        return this.fileDisplayName;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public String getFileType() {
        return this.fileType;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    /**
     * Divides fileSize by 1024 and shows it with at most one decimal and grouping, in the default
     * locale: 1536 gives "1.5 Kb", 1000 gives "1 Kb" after rounding 0.977, and 0 gives "0 Kb".
     * Some locales show a comma instead of the dot.
     */
    public String getFormattedFileSize() {
        NumberFormat instance = NumberFormat.getInstance(Locale.getDefault());
        instance.setMaximumFractionDigits(1);
        instance.setGroupingUsed(true);
        return instance.format(this.fileSize / 1024.0d) + " Kb";
    }

    public long getId() {
        return this.id;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    public int getImageType() {
        return this.imageType;
    }

    public long getInspectionDataId() {
        return this.inspectionDataId;
    }

    public long getInspectionsItemId() {
        return this.inspectionsItemId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getSignatureName() {
        return this.signatureName;
    }

    public int getSignatureNumber() {
        return this.signatureNumber;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public boolean isHasBeenUploaded() {
        return this.hasBeenUploaded;
    }

    public void setAttachmentId(long j) {
        this.attachmentId = j;
    }

    public void setChecklistFileType(long j) {
        this.checklistFileType = j;
    }

    public void setChecklistId(long j) {
        this.checklistId = j;
    }

    public void setChecklistItemId(long j) {
        this.checklistItemId = j;
    }

    /**
     * Reads all twenty columns of the current row by position without moving the cursor.
     * hasBeenUploaded is true only for a stored 1, and createdDate is built from epoch
     * milliseconds.
     */
    public ChecklistAttachment(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.attachmentId = cursor.getLong(1);
        this.checklistFileType = cursor.getLong(2);
        this.createdBy = cursor.getString(3);
        this.createdDate = new Date(cursor.getLong(4));
        this.fileDisplayName = cursor.getString(5);
        this.fileSize = cursor.getInt(6);
        this.fileType = cursor.getString(7);
        this.fileUrl = cursor.getString(8);
        this.hasBeenUploaded = cursor.getInt(9) == 1;
        this.thumbnailUrl = cursor.getString(10);
        this.uniqueKey = cursor.getString(11);
        this.checklistId = cursor.getLong(12);
        this.checklistItemId = cursor.getLong(13);
        this.signatureNumber = cursor.getInt(14);
        this.signatureName = cursor.getString(15);
        this.projectId = cursor.getString(16);
        this.inspectionDataId = cursor.getLong(17);
        this.inspectionsItemId = cursor.getLong(18);
        this.imageType = cursor.getInt(19);
    }

    /**
     * Leaves every field at its default, so until the setters run getFileExtension returns "FILE"
     * and the size formats as "0 Kb".
     */
    public ChecklistAttachment() {
    }
}
