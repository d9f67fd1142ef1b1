/*
 * Holds one stored form comment, read from a Cursor in COLUMNS order, and builds the dictionary
 * that uploads a batch of comments for a form. buildUploadDictionary takes the form id from the
 * comment it is called on and the comment texts from the list it is given, so the caller decides
 * which comments go out.
 */
package app.form3;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.CrashReporter;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

/**
 * Defines a class to wrap the details of a registry form comment. (A locally defined convenience class)
 */
public class WelsaZaComment implements Serializable {
    private static final String TAG = WelsaZaComment.class.getSimpleName();

    /**
     * Positions here fix the indices the Cursor constructor reads, so a query must project these
     * columns in this order.
     */
    public static final String[] COLUMNS = new String[]{"_id", "comment", "commentId", "createdBy", "createdDate", "hubFormId", "hasBeenUploaded", "isReadyForUpload", "projectId", "uniqueKey"};


    private long id;
    private String comment;
    private String commentId;
    private String createdBy;
    private Date createdDate;
    private String hubFormId;
    private boolean hasBeenUploaded;
    private boolean isReadyForUpload;
    private String projectId;

    /**
     * Boolean columns read as true only for the stored integer 1, and createdDate is built from
     * epoch milliseconds.
     */
    public WelsaZaComment(Cursor c) {
        id = c.getLong(0);
        comment = c.getString(1);
        commentId = c.getString(2);
        createdBy = c.getString(3);
        createdDate = new Date(c.getLong(4));
        hubFormId = c.getString(5);
        hasBeenUploaded = c.getInt(6) == 1;
        isReadyForUpload = c.getInt(7) == 1;
        projectId = c.getString(8);
        c.getString(9);
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getHubFormId() {
        return hubFormId;
    }

    public long getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isHasBeenUploaded() {
        return hasBeenUploaded;
    }

    public boolean isReadyForUpload() {
        return isReadyForUpload;
    }



    /**
     * The outer dictionary addresses the form in edit mode, and each comment inside is its own add
     * entry carrying date, author and text. Every comment in the list is included;
     * isReadyForUpload is only logged, so any selection happens before the call. An empty list
     * gives a dictionary with just hubFormId and mode, with no comments key.
     */
    public NSDictionary buildUploadDictionary(List<WelsaZaComment> welsaZaComments) {

        // build up  a list of the comment dictionaries to include in the upload Dict

        NSDictionary commentDict = new NSDictionary();
        // The whole batch is labelled with this comment's hubFormId, whichever form the listed
        // comments belong to.
        commentDict.put("hubFormId",this.hubFormId);

	commentDict.put("mode", "edit");

        List<NSDictionary> fieldDictList = new ArrayList<>();
        CrashReporter.logEvent(TAG,"uploadDalroTraFormCommentDictionary: welsaZaComments = " + welsaZaComments.size());
        for (WelsaZaComment comment : welsaZaComments) {
            CrashReporter.logEvent(TAG,"uploadDalroTraFormCommentDictionary: isReadyForUpload = " + comment.isReadyForUpload());
            NSDictionary fieldDict = new NSDictionary();
            fieldDict.put("mode","add");

            fieldDict.put("commentDateTime", new NSDate(comment.getCreatedDate()));
            fieldDict.put("commentBy", comment.getCreatedBy());
            fieldDict.put("commentText", comment.getComment());



            fieldDictList.add(fieldDict);
        }

        if (fieldDictList.size() > 0) {
            // The list is turned into an array so NSObject.fromJavaObject converts it into a plist
            // array of the comment dictionaries.
            commentDict.put("comments", NSObject.fromJavaObject(fieldDictList.toArray()));
        }
        return commentDict;
    }
}
