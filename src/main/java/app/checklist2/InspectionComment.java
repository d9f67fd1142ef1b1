/*
 * Holds one comment row, attached either to a whole inspection or to a single answer, read by
 * position from a cursor or filled through setters. Inspection.convertToJson reads the text,
 * author, date and commentId from it, and sends only comments whose hasBeenUploaded flag is false.
 */
package app.checklist2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class InspectionComment implements Serializable {
    /**
     * Read order for the cursor constructor. All 13 columns are consumed by index, so any
     * projection must match this order.
     */
    public static final String[] COLUMNS = new String[]{
            "_id",
            "comment",
            "commentId",
            "commentLocalId",
            "createdBy",
            "createdDate",
            "hasBeenUploaded",
            "uniqueKey",
            "checklistId",
            "checklistItemId",
            "projectId",
            "inspectionDataId",
            "inspectionsItemId",
    };

    private long rowId;
    private String comment;
    /**
     * Sent upstream under the commentLocalId key.
     */
    private long commentId;
    private String createdBy;
    private Date createdDate;
    /**
     * Decides whether Inspection.convertToJson includes this comment: only false values are sent.
     */
    private boolean hasBeenUploaded;
    private long checklistId;
    private long checklistItemId;
    private long inspectionsItemId;

    public InspectionComment() {
    }

    public long getChecklistId() {
        return checklistId;
    }

    public long getChecklistItemId() {
        return checklistItemId;
    }

    public String getComment() {
        return comment;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getRowId() {
        return rowId;
    }

    public long getInspectionsItemId() {
        return inspectionsItemId;
    }

    public boolean hasBeenUploaded() {
        return hasBeenUploaded;
    }

    public void setChecklistItemId(long j) {
        this.checklistItemId = j;
    }

    public void setComment(String s) {
        this.comment = s;
    }

    public void setCommentId(long j) {
        this.commentId = j;
    }

    public void setCreatedBy(String s) {
        this.createdBy = s;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public void setHasBeenUploaded(boolean b) {
        this.hasBeenUploaded = b;
    }

    public void setRowId(long j) {
        this.rowId = j;
    }

    public void setInspectionDataId(long j) {

    }

    public void setInspectionsItemId(long j) {
        this.inspectionsItemId = j;
    }

    public void setProjectId(String s) {

    }

    public void setUniqueKey(String s) {

    }

    /**
     * Discarded reads still advance i, so later columns keep their positions. createdDate is read
     * as epoch milliseconds, and hasBeenUploaded is true only for the stored value 1.
     */
    public InspectionComment(Cursor c) {
        int i = 0;
        this.rowId = c.getLong(i++);
        this.comment = c.getString(i++);
        this.commentId = c.getLong(i++);
        c.getString(i++); // unused commentLocalId
        this.createdBy = c.getString(i++);
        this.createdDate = new Date(c.getLong(i++));
        this.hasBeenUploaded = c.getInt(i++) == 1;
        c.getString(i++); // unused uniqueKey
        this.checklistId = c.getLong(i++);
        this.checklistItemId = c.getLong(i++);
        c.getString(i++); // unused projectId
        c.getLong(i++); // unused inspectionDataId
        this.inspectionsItemId = c.getLong(i++);

    }
}
