/*
 * Builds a file record from one Cursor row, reading its fourteen columns by position in the order
 * of the columns array. Besides plain getters it derives three values: an upper-case extension
 * from the display name, a size string in kilobytes, and a key that joins the project, ncr and
 * file ids. norbenixFileId is the only field with a setter, so the composite key can change after
 * construction.
 */
package app.ncr2;

import android.database.Cursor;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class NcrFile implements Serializable {


    /**
     * The index of each name equals the constructor's read index; for example fileSize is entry 4
     * and is read with getInt(4).
     */
    public static final String[] columns = {"_id",
                                            "by",
                                            "displayFilename",
                                            "fileDate",
                                            "fileSize",
                                            "fileType",
                                            "fileUrl",
                                            "hasBeenUploaded",
                                            "imageType",
                                            "ncrId",
                                            "projectId",
                                            "norbenixFileId",
                                            "thumbnailUrl",
                                            "utcDates"};


    private long rowId;
    private String author;
    private String displayFilename;
    private Date fileDate;
    /**
     * Byte count as an int, which getFormattedSize divides by 1024.
     */
    private int fileSize;
    private String fileType;
    private String fileUrl;
    private boolean hasBeenUploaded;
    private int imageType;
    private String ncrId;
    private String projectId;
    private String norbenixFileId;
    private String thumbnailUrl;
    private String utcDates;


    public NcrFile(Cursor cursor) {

        rowId = cursor.getLong(0);
        author = cursor.getString(1);
        displayFilename = cursor.getString(2);
        fileDate = new Date(cursor.getLong(3));
        fileSize = cursor.getInt(4);
        fileType = cursor.getString(5);
        fileUrl = cursor.getString(6);
        hasBeenUploaded = (cursor.getInt(7) == 1);
        imageType = cursor.getInt(8);
        ncrId = cursor.getString(9);
        projectId = cursor.getString(10);
        norbenixFileId = cursor.getString(11);
        thumbnailUrl = cursor.getString(12);
        utcDates = cursor.getString(13);
    }


    public String getAuthor() {
        return author;
    }

    public String getDisplayFilename() {
        return displayFilename;
    }


    /**
     * Takes the text after the last dot, upper-cased in the default locale: report.final.pdf gives
     * PDF, and a name with no dot such as notes gives the whole name, NOTES. A null name gives
     * FILE, and so does a name made only of dots, because split drops trailing empty strings and
     * leaves no parts.
     */
    public String getFileExtension(){

        String displayName = displayFilename;
        if(displayName != null){
            String[] parts = displayName.split("\\.");
            if(parts.length > 0){
                String extension = parts[parts.length - 1];
                return extension.toUpperCase(Locale.getDefault());
            }
        }

        return "FILE";
    }


    public Date getFileDate() {
        return fileDate;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileType() { return fileType; }

    public String getFileUrl() {
        return fileUrl;
    }


    /**
     * Divides the byte count by 1024 and keeps at most one fraction digit, with locale grouping,
     * so 1536 gives 1.5 Kb and 2097152 gives 2,048 Kb in an English locale.
     */
    public String getFormattedSize(){

        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setMaximumFractionDigits(1);
        format.setGroupingUsed(true);

        return format.format((double)fileSize / 1024) + " Kb";
    }


    public long getRowId() {
        return rowId;
    }

    /**
     * Joins the three ids with hyphens; string concatenation turns a null part into the text null
     * instead of failing.
     */
    public String getCompositeKey(){
        return projectId + "-" +  ncrId + "-" + norbenixFileId;
    }

    public int getImageType(){ return imageType; }

    public String getNcrId() { return ncrId; }

    public String getProjectId() { return projectId; }

    public String getNorbenixFileId() { return norbenixFileId; }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUtcDates() { return utcDates; }

    public boolean getHasBeenUploaded(){ return hasBeenUploaded; }

    /**
     * Changing this id also changes what getCompositeKey returns for this record.
     */
    public void setNorbenixFileId(String norbenixFileId){
        this.norbenixFileId = norbenixFileId;
    }

}
