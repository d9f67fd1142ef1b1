package model2;

import android.database.Cursor;

import java.util.Date;

public class SnagComment2 {
    private long id;
    private Date dateCommentMade;
    private String by;
    private String comment;
    private String uniqueKey;

    public SnagComment2() {}

    public String getBy() {
        return by;
    }

    public String getComment() {
        return comment;
    }

    public Date getDateCommentMade() {
        return dateCommentMade;
    }

    public long getId() {
        return id;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * The snag id and utcDates columns are read but not kept; comments are tied to a snag through
     * uniqueKey.
     */
    public SnagComment2(Cursor cursor) {
        this.id                         = cursor.getLong(0);
        long snag                       = cursor.getLong(1);
        this.dateCommentMade            = new Date(cursor.getLong(2));
        this.by                         = cursor.getString(3);
        this.comment                    = cursor.getString(4);
        String utcDates                 = cursor.getString(5);
        this.uniqueKey                  = cursor.getString(6);
    }


    public static final String[] COLUMNS = new String[] {
        "_id",              // 0
        "snag",             // 1
        "dateCommentMade",  // 2
        "by",               // 3
        "comment",          // 4
        "utcDates",         // 5
        "uniqueKey"         // 6
    };

}
