/*
 * Reads one uploaded-document row from a cursor in PROJECTION order and offers display helpers: an
 * upper-case extension taken from the file name and a size label in kilobytes.
 */
package app.registry2;

import android.database.Cursor;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class DocumentFile {

    /**
     * Nine columns in the order the constructor reads them by index; column 7 holds the upload
     * time and column 8 the size in bytes.
     */
    public static final String[] PROJECTION = {
            "_id",
            "registry",
            "displayFilename",
            "docFileType",
            "docId",
            "docPartialUrl",
            "docUploadedBy",
            "docUploadedDate",
            "estimatedDocumentSizeBytes"

    };

    private long id;
    private long registryId;
    private String displayFilename;
    private String docFileType;
    private String docId;
    private String docPartialUrl;
    private Date uploadedDate;

    private int estimatedSizeBytes;

    public DocumentFile(Cursor cursor) {
        id = cursor.getLong( 0 );
        registryId = cursor.getLong(1);
        displayFilename = cursor.getString( 2 );
        docFileType = cursor.getString(3);
        docId = cursor.getString( 4 );
        docPartialUrl = cursor.getString( 5 );
        String docUploadedBy = cursor.getString( 6 );
        // The stored long is taken as milliseconds since the epoch by the Date constructor.
        uploadedDate = new Date( cursor.getLong( 7 ) );
        estimatedSizeBytes = cursor.getInt(8);
    }



    public String getDisplayFilename() {
        return displayFilename;
    }

    public String getDocFileType() {
        return docFileType;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocPartialUrl() {
        return docPartialUrl;
    }

    public Date getUploadedDate() {
        return uploadedDate;
    }

    public int getEstimatedSizeBytes() {
        return estimatedSizeBytes;
    }

    /**
     * Takes the text after the last dot and upper-cases it in the default locale; for example,
     * report.final.pdf gives PDF, abc. gives ABC, and a name without a dot is returned whole, so
     * README stays README. A null name gives FILE, and so does "." because split drops trailing
     * empty parts and leaves no element.
     */
    public String getFileExtension() {

        String extension = "FILE";
        if (displayFilename != null) {

            String[] parts = displayFilename.split( "\\." );
            if (parts.length > 0) {
                extension = parts[parts.length-1].toUpperCase( Locale.getDefault() );
            }
        }
        return extension;

    }

    public String getSizeLabel() {

        NumberFormat nf = NumberFormat.getInstance( Locale.getDefault() );
        nf.setMaximumFractionDigits( 1 );
        nf.setGroupingUsed( true );

        // Divides by 1024 and keeps at most one fraction digit with grouping, so 1536 bytes gives
        // 1.5 Kb and 2048000 gives 2,000 Kb in an English locale.
        return nf.format( (double)estimatedSizeBytes / (double)1024 ) + " Kb";
    }

    public long getId() {
        return id;
    }

    public long getRegistryId() {
        return registryId;
    }
}
