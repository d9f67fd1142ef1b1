/*
 * Loads one comment row from a database cursor and builds the edit-mode upload dictionary that
 * carries a form's comments. The Cursor constructor reads columns by index in columnNames order.
 * buildUploadDictionary takes the header values from the instance it is called on and the comment
 * entries from the list passed in.
 */
package app.model;

import android.database.Cursor;
import android.util.Log;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WelsaZaComment implements Serializable {
    private static final String logTag = WelsaZaComment.class.getSimpleName();

    /**
     * Positional order used by the Cursor constructor: index 0 "_id" fills rowId and index 10
     * "uniqueKey" fills uniqueKey.
     */
    public static final String[] columnNames = new String[] { "_id", "comment", "commentId", "createdBy", "createdDate",
            "formId", "hasBeenUploaded", "isReadyForUpload", "projectId", "registryTypeId", "uniqueKey" };

    private String comment;
    private String commentId;
    private String createdBy;
    private Date createdDate;
    private String formId;
    private boolean hasBeenUploaded;
    private boolean isReadyForUpload;
    private long rowId;
    private String projectId;
    private String uniqueKey;
    private String registryTypeId;

    public WelsaZaComment(Cursor cursor) {
        this.rowId = cursor.getLong(0);
        this.comment = cursor.getString(1);
        this.commentId = cursor.getString(2);
        this.createdBy = cursor.getString(3);
        this.createdDate = new Date(cursor.getLong(4));
        this.formId = cursor.getString(5);
        this.hasBeenUploaded = cursor.getInt(6) == 1;
        this.isReadyForUpload = cursor.getInt(7) == 1;
        this.projectId = cursor.getString(8);
        this.registryTypeId = cursor.getString(9);
        this.uniqueKey = cursor.getString(10);
    }

    public String getComment() {
        return this.comment;
    }

    public String getCommentId() {
        return this.commentId;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getFormId() {
        return this.formId;
    }

    public long getRowId() {
        return this.rowId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    /**
     * Falls back to commentId and formId joined by a dash when no key is stored; for example
     * commentId "7" and formId "F1" give "7-F1", and a null part appears as "null".
     */
    public String getUniqueKey() {
        if (this.uniqueKey != null) {
            return this.uniqueKey;
        }

        return this.commentId + "-" + this.formId;
    }

    public boolean isHasBeenUploaded() {
        return this.hasBeenUploaded;
    }

    public boolean isReadyForUpload() {
        return this.isReadyForUpload;
    }

    /**
     * formId and registryTypeId come from this instance, not from the list entries. Each entry is
     * sent as an "add" whatever its isReadyForUpload value, which is only logged.
     */
    public NSDictionary buildUploadDictionary(List<WelsaZaComment> comments) {
        NSDictionary uploadDictMapped = new NSDictionary();

        uploadDictMapped.put("formId", this.formId);
        uploadDictMapped.put("formConfigTypeId", this.registryTypeId);
        uploadDictMapped.put("mode", "edit");

        List<NSDictionary> commentsArr = new ArrayList<>();

        Log.d(logTag, "uploadWelsaZaCommentDictionary: welsaZaComments = " + comments.size());

        for (WelsaZaComment comment : comments) {
            Log.d(logTag, "uploadWelsaZaCommentDictionary: isReadyForUpload = " + comment.isReadyForUpload());
            NSDictionary commentDict = new NSDictionary();

            commentDict.put("mode", "add");
            // createdDate comes from the cursor's millisecond column, so a loaded comment always
            // has a date here.
            commentDict.put("commentDateTime", new NSDate(comment.getCreatedDate()));
            commentDict.put("commentBy", comment.getCreatedBy());
            commentDict.put("commentText", comment.getComment());

            commentsArr.add(commentDict);
        }

        // The "comments" key appears only when the list is non-empty; the entries are converted to
        // a property-list array.
        if (commentsArr.size() > 0) {
            uploadDictMapped.put("comments", NSObject.fromJavaObject(commentsArr.toArray()));
        }

        return uploadDictMapped;
    }
}
