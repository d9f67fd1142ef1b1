/*
 * Turns one database row into an attachment record by reading each column by position, in the
 * order COLUMNS lists. The getters return the stored values, except for a few derived ones: a file
 * extension from the display name, a kilobyte size text from the byte count, and a key that can
 * fall back to combining the attachment id with the field or hub form id. After construction, only
 * the attachment id can be replaced.
 */
package app.form3;

import android.database.Cursor;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class Attachment implements Serializable {

    /**
     * The cursor constructor reads by index, so a query must select exactly these names in this
     * order; inserting or moving one shifts every later field.
     */
    public static final String[] COLUMNS = {
            "_id",
            "attachmentId",
            "createdBy",
            "createdDate",
            "fileDisplayName",
            "fileSize",
            "fileType",
            "fileUrl",
            "hubFormId",
            "hasBeenUploaded",
            "imageType",
            "isReadyForUpload",
            "projectId",
            "thumbnailUrl",
            "fieldId",
            "photoType",
            "uniqueKey"
    };

    private long rowId;
    private String attachmentId;
    private String createdBy;
    private Date createdDate;
    private String fileDisplayName;
    private int fileSize;
    private String fileType;
    private String fileUrl;
    private String hubFormId;
    private String fieldId;
    private boolean hasBeenUploaded;
    private String imageType;
    private String photoType;
    private String projectId;
    private String thumbnailUrl;
    private String uniqueKey;

    public Attachment(Cursor cursor) {

        rowId = cursor.getLong(0);
        attachmentId = cursor.getString(1);
        createdBy = cursor.getString(2);
        createdDate = new Date(cursor.getLong(3));
        fileDisplayName = cursor.getString(4);
        fileSize = cursor.getInt(5);
        fileType = cursor.getString(6);
        fileUrl = cursor.getString(7);
        hubFormId = cursor.getString(8);
        // Only a stored 1 counts as uploaded; 0 or any other number gives false.
        hasBeenUploaded = cursor.getInt(9) == 1;
        imageType = cursor.getString(10);
        // The ready-for-upload column is read but not kept.
        cursor.getInt(11);
        projectId = cursor.getString(12);
        thumbnailUrl = cursor.getString(13);
        fieldId = cursor.getString(14);
        photoType = cursor.getString(15);
        uniqueKey = cursor.getString(16);

    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Takes the text after the last dot, upper-cased in the default locale: "report.final.pdf"
     * gives "PDF". A name with no dot returns the whole name upper-cased, "notes." gives "NOTES"
     * because split drops the empty tail, "." gives "FILE", and a null name gives "FILE".
     */
    public String getFileExtension() {
        if (fileDisplayName != null) {
            String[] components = fileDisplayName.split("\\.");
            if (components.length > 0) {
                return components[components.length-1].toUpperCase(Locale.getDefault());
            }
        }
        return "FILE";
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Divides the byte count by 1024 and formats it with at most one decimal and locale grouping:
     * 1536 bytes gives "1.5 Kb", and 2097152 gives "2,048 Kb" in an English locale.
     */
    public String getFileSizeText() {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMaximumFractionDigits(1);
        formatter.setGroupingUsed(true);
        double size = (double)fileSize / 1024;
        StringBuilder builder = new StringBuilder();
        builder.append(formatter.format(size));
        builder.append(" Kb");
        return builder.toString();
    }

    public String getHubFormId() {
        return hubFormId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getKey() {
        return getUniqueKey();
    }

    public String getImageType() {
        return imageType;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns the stored key when present. Otherwise it builds attachmentId-fieldId, or
     * attachmentId-hubFormId when fieldId is null, so "a1" and "f7" give "a1-f7"; a null
     * attachment id is appended as the text "null".
     */
    public String getUniqueKey() {
        if (uniqueKey != null) {
            return uniqueKey;
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(attachmentId);
        buffer.append("-");
        buffer.append(fieldId != null ? fieldId : hubFormId);
        return buffer.toString();
    }

    public boolean isUploaded() {
        return hasBeenUploaded;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

}
