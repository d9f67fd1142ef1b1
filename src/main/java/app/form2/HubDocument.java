/*
 * Holds the metadata of one document row, filled either field by field through the setters or from
 * a Cursor whose columns follow COLUMNS order. getFileExtension derives an upper-case extension
 * from the display name for showing a file type label. formatSizeKb turns the estimated byte size
 * into a locale-formatted kilobyte string.
 */
package app.form2;

import android.database.Cursor;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class HubDocument {

    /**
     * Order matches the indices 0 through 11 that the Cursor constructor reads, so a query must
     * project these columns in this order.
     */
    public static final String[] COLUMNS = {"_id", "dalroTra", "displayFilename", "docFileType", "docId",
            "docPartialUrl", "docUploadedBy", "docUploadedDate", "estimatedDocumentSizeBytes", "uniqueKey",
            "superseded", "dalroTraId"};


    private long rowId;
    private long dalroTra;
    private String displayFilename;
    private String docFileType;
    private String docId;
    private String docPartialUrl;
    private String docUploadedBy;
    private Date docUploadedDate;
    private int estimatedDocumentSizeBytes;
    private String uniqueKey;
    private boolean superseded;
    private String dalroTraId;

    /**
     * Leaves every field at its default value for the setters to fill.
     */
    public HubDocument() {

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

    public String getDocUploadedBy() {
        return docUploadedBy;
    }

    public Date getDocUploadedDate() {
        return docUploadedDate;
    }

    public int getEstimatedDocumentSizeBytes() {
        return estimatedDocumentSizeBytes;
    }

    /**
     * Takes the text after the last dot and upper-cases it in the default locale, so
     * report.final.pdf gives PDF. A name with no dot gives the whole name upper-cased, and a name
     * made only of dots splits to an empty array and gives FILE, as a null name does.
     */
    public String getFileExtension() {
        if (displayFilename != null) {
            String[] tokenized = displayFilename.split("\\.");
            if (tokenized.length > 0) {
                return tokenized[tokenized.length - 1].toUpperCase(Locale.getDefault());
            }
        }

        return "FILE";
    }

    /**
     * Divides by 1024 and keeps at most one fraction digit with grouping on. In an English locale
     * 1536 bytes gives 1.5 Kb and 1536000 bytes gives 1,500 Kb.
     */
    public String formatSizeKb() {
        NumberFormat nbf = NumberFormat.getInstance(Locale.getDefault());
        nbf.setMaximumFractionDigits(1);
        nbf.setGroupingUsed(true);
        double sizeKb = this.estimatedDocumentSizeBytes / 1024.0;
        String sizeText = nbf.format(sizeKb) + " Kb";
        return sizeText;
    }

    public long getDalroTra() {
        return dalroTra;
    }

    public String getDalroTraId() {
        return dalroTraId;
    }

    public long getRowId() {
        return rowId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public boolean getSuperseded() {
        return superseded;
    }


    public void setDisplayFilename(String displayFilename) {
        this.displayFilename = displayFilename;
    }

    public void setDocFileType(String docFileType) {
        this.docFileType = docFileType;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocPartialUrl(String docPartialUrl) {
        this.docPartialUrl = docPartialUrl;
    }

    public void setDocUploadedBy(String docUploadedBy) {
        this.docUploadedBy = docUploadedBy;
    }

    public void setDocUploadedDate(Date docUploadedDate) {
        this.docUploadedDate = docUploadedDate;
    }

    public void setEstimatedDocumentSizeBytes(int estimatedDocumentSizeBytes) {
        this.estimatedDocumentSizeBytes = estimatedDocumentSizeBytes;
    }

    public void setDalroTra(long dalroTra) {
        this.dalroTra = dalroTra;
    }

    public void setDalroTraId(String dalroTraId) {
        this.dalroTraId = dalroTraId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setSuperseded(boolean superseded) {
        this.superseded = superseded;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * Reads by fixed index, so the cursor must already be positioned on a row projected in COLUMNS
     * order.
     */
    public HubDocument(Cursor cursor) {
        rowId = cursor.getLong(0);
        dalroTra = cursor.getLong(1);
        displayFilename = cursor.getString(2);
        docFileType = cursor.getString(3);
        docId = cursor.getString(4);
        docPartialUrl = cursor.getString(5);
        docUploadedBy = cursor.getString(6);
        // The upload date is read as epoch milliseconds.
        docUploadedDate = new Date(cursor.getLong(7));
        estimatedDocumentSizeBytes = cursor.getInt(8);
        uniqueKey = cursor.getString(9);
        // Only a stored 1 reads as superseded; any other number reads as false.
        superseded = (cursor.getInt(10) == 1 ? true : false);
        dalroTraId = cursor.getString(11);
    }

}
