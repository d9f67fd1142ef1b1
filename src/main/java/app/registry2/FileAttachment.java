/*
 * Reads a file-attachment row from a cursor in PROJECTION order, keeping its size and URL.
 */
package app.registry2;

import android.database.Cursor;

public class FileAttachment {


    /**
     * Column order must match the constructor's index reads: size at 2 and URL at 4.
     */
    public static final String[] PROJECTION = {
            "_id",
            "registry",
            "fileSize",
            "pageNumber",
            "url"

    };

    private int fileSize;
    private String url;

    public FileAttachment(Cursor cursor) {

        long id = cursor.getLong( 0 );
        long registryId = cursor.getLong(1);
        fileSize = cursor.getInt( 2 );
        int pageNumber = cursor.getInt(3);
        url = cursor.getString( 4 );
    }

    public int getFileSize() {
        return fileSize;
    }


    public String getUrl() {
        return url;
    }
}
