/*
 * Holds one attachment row read by position from a database cursor, and derives display text and
 * an identity key from it. The cursor constructor expects the columns in ATTACHMENT_COLUMNS order.
 * getFileExtension and getFileSizeText format the stored name and byte size. getUniqueKey returns
 * the stored key or builds one from the attachment id and the field or form id.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An attachment of a form, as stored in the local database.
 */
public class Attachment implements Serializable {

    /**
     * Order matches the positional reads in Attachment(Cursor), index 0 to 17, so a query must use
     * this projection and both must change together.
     */
    public static final String[] ATTACHMENT_COLUMNS = new String[] {
            "_id",
            "attachmentId",
            "createdBy",
            "createdDate",
            "fileDisplayName",
            "fileSize",
            "fileType",
            "fileUrl",
            "formId",
            "hasBeenUploaded",  //t/f, whether the attachment has been uploaded to the server
            "imageType",
            "isReadyForUpload",
            "projectId",
            "registryTypeId",
            "thumbnailUrl",
            "fieldId",
            "photoType",
            "uniqueKey",
    };

    private long attachmentRowId;
    private String attachmentId, createdBy, fileDisplayName, fileType, fileUrl, formId, imageType, fieldId, photoType, projectId, registryTypeId, thumbnailUrl, uniqueKey;
    private boolean hasBeenUploaded;
    private Date createdDate;
    private int fileSize;

    public Attachment(Cursor c) {
        attachmentRowId = c.getLong(0);
        attachmentId = c.getString(1);
        createdBy = c.getString(2);
        // The column holds epoch milliseconds, and a stored 0 gives a Date at the epoch, not null.
        createdDate = new Date(c.getLong(3));
        fileDisplayName = c.getString(4);
        fileSize = c.getInt(5);
        fileType = c.getString(6);
        fileUrl = c.getString(7);
        formId = c.getString(8);
        // Any stored value other than exactly 1 reads as not uploaded.
        hasBeenUploaded = (c.getInt(9) == 1);
        imageType = c.getString(10);
        c.getInt(11); // isReadyForUpload, not kept
        projectId = c.getString(12);
        registryTypeId = c.getString(13);
        thumbnailUrl = c.getString(14);
        fieldId = c.getString(15);
        photoType = c.getString(16);
        uniqueKey = c.getString(17);
    }

    public String getAttachmentId() { return attachmentId; }

    public String getCreatedBy() { return createdBy; }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Takes the text after the last dot, upper-cased in the default locale, so "site plan.pdf"
     * gives "PDF". A name with no dot comes back whole in upper case. A trailing dot is dropped by
     * split, so "notes." gives "NOTES". A name made only of dots splits to nothing and, like a
     * null name, gives "FILE".
     */
    public String getFileExtension() {
        if (fileDisplayName != null) {
            String[] shards = fileDisplayName.split("\\.");
            if (shards.length > 0) {
                return shards[shards.length-1].toUpperCase(Locale.getDefault());
            }
        }
        return "FILE";
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFileDisplayName() { return fileDisplayName; }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() { return fileUrl; }

    /**
     * Divides the byte count by 1024 and keeps at most one fraction digit, with grouping in the
     * default locale. In an English locale 1536 gives "1.5 Kb" and 2097152 gives "2,048 Kb".
     */
    public String getFileSizeText() {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(true);
        return nf.format((double)fileSize/1024) + " Kb";
    }

    public String getFormId() {
        return formId;
    }

    public long getAttachmentRowId() {
        return attachmentRowId;
    }

    /**
     * Goes through buildUniqueKey, so a key is derived when none was stored.
     */
    public String getUniqueKey() {
        return buildUniqueKey();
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

    public String getRegistryTypeId() {
        return registryTypeId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * A stored key always wins. Otherwise the key is attachmentId, a dash, then fieldId, or formId
     * when fieldId is null, so "a1" with field "f9" gives "a1-f9". StringBuilder appends a null
     * part as the text "null".
     */
    public String buildUniqueKey() {
        if (uniqueKey != null) return uniqueKey;
        StringBuilder sb = new StringBuilder();
        sb.append(attachmentId);
        sb.append("-");
        if (fieldId != null) {
            sb.append(fieldId);
        } else {
            sb.append(formId);
        }
        return sb.toString();
    }

    public boolean isUploaded() { return hasBeenUploaded; }

    public void setAttachmentId(String id) { attachmentId = id; }

}
