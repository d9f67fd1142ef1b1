/*
 * Holds one database row read by column index from a Cursor, exposes it only through getters, and
 * derives two values from it: an upper-cased file extension and a hyphenated snag code built from
 * site, sequence and project code.
 */
package app.imagestore;

import android.database.Cursor;

import java.util.Date;
import java.util.Locale;

public class SnagRecord {
    private long id;
    private int position;
    private String filePath;
    private String thumbnailPath;
    private String note;
    private String projectCode;
    private String site;
    private String sequence;

    /**
     * The cursor must already be on a row, and its query must keep this column order: id at 0,
     * position at 1, file path at 5, thumbnail at 6, note at 7, project code at 8, site at 12 and
     * sequence at 13.
     */
    public SnagRecord(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.position = cursor.getInt(1);
        // columns 2 to 4 are read but not kept
        cursor.getLong(2);
        new Date(cursor.getLong(3));
        cursor.getString(4);
        this.filePath = cursor.getString(5);
        this.thumbnailPath = cursor.getString(6);
        this.note = cursor.getString(7);
        this.projectCode = cursor.getString(8);
        // columns 9 to 11 are read but not kept
        cursor.getString(9);
        cursor.getString(10);
        cursor.getInt(11);
        this.site = cursor.getString(12);
        this.sequence = cursor.getString(13);
    }

    /**
     * Takes the text after the last period, so "dir/photo.jpg" gives "JPG". A path with no period
     * gives the whole path upper-cased. "FILE" comes back for a null path or one that splits to
     * nothing, such as ".".
     */
    public String getFileExtension() {
        if (this.filePath != null) {
            // extension of file without leading period
            String[] splits = this.filePath.split("\\.");
            if (splits.length > 0) {
                return splits[splits.length - 1].toUpperCase(Locale.getDefault());
            }
            return "FILE";
        } else {
            return "FILE";
        }
    }

    public int getPosition() {
        return this.position;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public String getNote() {
        return this.note;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Null parts print as "null" through string concatenation; site "B2", sequence "14" and
     * project "P7" give "snag-B2-14-P7".
     */
    public String getSnagCode() {
        return "snag-"+getSite()+"-"+getSequence()+"-"+getProjectCode();
    }

    public String getSite() {
        return this.site;
    }

    public String getProjectCode() {
        return this.projectCode;
    }

    public String getSequence() {
        return this.sequence;
    }
}
