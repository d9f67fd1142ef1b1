/*
 * Holds one attachment row read positionally from a cursor, with getters plus two display helpers
 * that derive an upper-cased file extension from the display name and a size in kilobytes from the
 * byte count.
 */
package model2;

import android.database.Cursor;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class SnagPhoto implements Serializable {
    private  long id;
    private  int fileSize;
    private  Date dateUploaded;
    private  String by;
    private  String dispayFileName;
    private  String fileType;
    private  String fileUrl;
    private  String norbenixPhotoId;
    private  String uniqueKey;
    private  int imageType;

    public SnagPhoto() {}
    public String getBy() {
        return by;
    }
    public Date getDateUploaded() {
        return dateUploaded;
    }
    public String getDisplayFileName() {
        return dispayFileName;
    }

    /**
     * Takes the text after the last dot, upper-cased with the device locale: "plan.v2.jpg" gives
     * "JPG", "photo" gives "PHOTO", and a null name or one made only of dots, such as "...", gives
     * "FILE".
     */
    public String getFileExtension() {
        if(dispayFileName != null) {
            // The dot is escaped because split takes a regular expression; trailing empty parts
            // are dropped, so "photo." gives "PHOTO".
            String[] components = dispayFileName.split("\\.");
            if(components.length > 0) {
                return components[components.length - 1].toUpperCase(Locale.getDefault());
            }
        }

        return "FILE";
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
     * Divides by 1024 and keeps at most one decimal with grouping in the default locale: 1536
     * bytes gives "1.5 Kb", 2097152 gives "2,048 Kb" with English formatting.
     */
    public String getFileSizeText() {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMaximumFractionDigits(1);
        formatter.setGroupingUsed(true);
        return formatter.format(this.fileSize / 1024.0) + " Kb";
    }

    public long getId() {
        return id;
    }
    public int getImageType() {
        return imageType;
    }
    public String getNorbenixPhotoId() {
        return norbenixPhotoId;
    }
    public String getUniqueKey() {
        return uniqueKey;
    }


    /**
     * Reads by index in the order of COLUMNS.
     */
    public SnagPhoto(Cursor cursor) {
        this.id            = cursor.getLong(0);
        this.fileSize      = cursor.getInt(1);
        long snag          = cursor.getLong(2);
        // dateUploaded comes from epoch milliseconds, so it is never null here.
        this.dateUploaded  = new Date(cursor.getLong(3));
        this.by            = cursor.getString(4);
        this.dispayFileName= cursor.getString(5);
        this.fileType      = cursor.getString(6);
        this.fileUrl       = cursor.getString(7);
        this.norbenixPhotoId  = cursor.getString(8);
        String utcDates    = cursor.getString(9);
        this.uniqueKey     = cursor.getString(10);
        this.imageType     = cursor.getInt(11);
    }


    public static final String[] COLUMNS = new String[] {
        "_id",             // 0
        "fileSize",        // 1
        "snag",            // 2
        "dateUploaded",    // 3
        "by",              // 4
        "dispayFileName",  // 5
        "fileType",        // 6
        "fileUrl",         // 7
        "norbenixPhotoId",    // 8
        "utcDates",        // 9
        "uniqueKey",       // 10
        "imageType"        // 11
    };
}
