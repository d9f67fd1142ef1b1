/*
 * Builds a comment record from one Cursor row, reading its eight columns by position in the order
 * of the columns array, and exposes them through read-only getters. The by column is kept as
 * author, the date is wrapped in a Date, and the upload flag is true only for the integer 1.
 */
package app.ncr2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class NcrComment implements Serializable {

    /**
     * Order must match the indexes read in the constructor, so the author comes from index 1 under
     * the column name by.
     */
    public static final String[] columns = {"_id",
                                            "by",
                                            "comment",
                                            "dateCommentMade",
                                            "hasBeenUploaded",
                                            "ncrId",
                                            "projectId",
                                            "utcDates"};


    private long rowId;
    private String author;
    private String comment;
    private Date dateCommentMade;
    private boolean hasBeenUploaded;
    private String ncrId;
    private String projectId;
    private String utcDates;


    /**
     * Expects a cursor already placed on a row; it is only read, not moved or closed.
     */
    public NcrComment(Cursor cursor) {

        rowId = cursor.getLong(0);
        author = cursor.getString(1);
        comment = cursor.getString(2);
        dateCommentMade = new Date(cursor.getLong(3));
        hasBeenUploaded = (cursor.getInt(4) == 1);
        ncrId = cursor.getString(5);
        projectId = cursor.getString(6);
        utcDates = cursor.getString(7);
    }


    public String getAuthor() { return author; }

    public String getComment() {
        return comment;
    }

    public Date getDateCommentMade() {
        return dateCommentMade;
    }

    public long getRowId() {
        return rowId;
    }

    public String getNcrId() { return ncrId; }

    public String getProjectId() { return projectId; }

    public String getUtcDates() { return utcDates; }

    public boolean getHasBeenUploaded(){ return hasBeenUploaded; }

}
