/*
 * Holds one photo upload row, built only from a cursor whose columns follow COLUMNS, and exposes
 * the file name, ids, image type and unique key through getters.
 */
package model2;

import android.database.Cursor;

public class PhotoUpload {
    private long id;
    private String fileName;
    private String projectId;
    private int    imageType;
    private String snagId;
    private String norbenixPhotoId;
    private String uniqueKey;

    /**
     * Reads by position: index i matches COLUMNS[i], so a query must list the columns in that
     * order or values land in the wrong fields.
     */
    public PhotoUpload(Cursor cursor) {
        this.id                = cursor.getLong(0);
        this.fileName          = cursor.getString(1);
        int fileSize           = cursor.getInt(2);
        this.imageType         = cursor.getInt(3);
        this.projectId         = cursor.getString(4);
        String server          = cursor.getString(5);
        this.snagId            = cursor.getString(6);
        this.norbenixPhotoId      = cursor.getString(7);
        this.uniqueKey         = cursor.getString(8);
    }


    /**
     * The trailing index comments mark the position each name is read from in the constructor.
     */
    public static final String[] COLUMNS = new String[] {
        "_id",//0
        "fileName",//1
        "fileSize",//2
        "imageType",//3
        "projectId",//4
        "server",//5
        "snagId",//6
        "norbenixPhotoId",//7
        "uniqueKey"//8
    };


    public String getFileName() {
        return fileName;
    }

    public long getId() {
        return id;
    }

    public int getImageType() {
        return imageType;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSnagId() {
        return snagId;
    }

    public String getNorbenixPhotoId() {
        return norbenixPhotoId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }
}
