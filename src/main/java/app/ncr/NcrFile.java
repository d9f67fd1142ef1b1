/*
 * Builds a file record from one JSON object read with a Jackson streaming parser. The parser
 * constructor pulls tokens until the object's closing brace and hands each field name to
 * parseField, which steps onto the value and stores it through the matching setter. Fields the
 * JSON leaves out keep their defaults: superseded false, fileSize 0 and every other property null.
 * The public setters also let a record be filled without JSON, starting from the no-arg
 * constructor.
 */
package app.ncr;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonParser;

public class NcrFile {
    private String ncrFileId, userFilename, ncrNumber, utcDates, uploadedBy, fileType, url;
    private Long uploadedDate;
    private Integer imageType;
    private boolean superseded = false;
    private int fileSize = 0;

    public NcrFile(){}

    /**
     * The reader must sit on the object's START_OBJECT token, so that the first nextToken() lands
     * on a field name. For {} that first call returns END_OBJECT, the loop never runs and every
     * property keeps its default. On return the reader is on END_OBJECT.
     */
    public NcrFile(JsonParser reader) throws IOException {
        this();
        while (!JsonToken.END_OBJECT.equals(reader.nextToken())) {
            parseField(reader);
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public Integer getImageType() {
        return imageType;
    }

    public String getNcrFileId() {
        return ncrFileId;
    }

    public String getNcrNumber() {
        return ncrNumber;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public Long getUploadedDate() {
        return uploadedDate;
    }

    public String getUrl() {
        return url;
    }

    public String getUserFilename() {
        return userFilename;
    }

    public String getUtcDates() {
        return utcDates;
    }

    public boolean isSuperseded() {
        return superseded;
    }

    /**
     * Every handled name steps to its value with nextToken() before reading, so the next loop turn starts
     * on a field name again.
     */
    public void parseField(JsonParser reader) throws IOException {
        String name = reader.getCurrentName();
        switch (name) {
            case "superseded":
                reader.nextToken();
                // getBooleanValue() accepts only a true or false token, so this field must hold a
                // JSON boolean.
                setSuperseded(reader.getBooleanValue());
                break;
            case "userFilename":
                reader.nextToken();
                // getValueAsString() returns null for a JSON null and the text form for other
                // scalars such as numbers.
                setUserFilename(reader.getValueAsString());
                break;
            // imageType is boxed and keeps an explicit null; fileSize is unboxed and is read as an
            // int.
            case "imageType":
                reader.nextToken();
                setImageType(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getIntValue());
                break;
            case "fileSize":
                reader.nextToken();
                // getIntValue() needs a numeric token, so a present fileSize must be a JSON
                // number.
                setFileSize(reader.getIntValue());
                break;
            case "fileType":
                reader.nextToken();
                setFileType(reader.getValueAsString());
                break;
            case "uniqueKey":
                reader.nextToken();
                setUniqueKey(reader.getText());
                break;
            case "ncrFileId":
                reader.nextToken();
                setNcrFileId(reader.getValueAsString());
                break;
            case "uploadedBy":
                reader.nextToken();
                setUploadedBy(reader.getValueAsString());
                break;
            case "ncrNumber":
                reader.nextToken();
                setNcrNumber(reader.getValueAsString());
                break;
            case "url":
                reader.nextToken();
                setUrl(reader.getValueAsString());
                break;
            case "utcDates":
                reader.nextToken();
                setUtcDates(reader.getValueAsString());
                break;
            case "uploadedDateJavaTime":
                reader.nextToken();
                // The conditional pairs null with a primitive long, so its type is Long. A JSON
                // null reaches the setter without any unboxing, and a number such as 42 arrives
                // boxed as Long 42.
                setUploadedDate(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            // Unrecognised fields are passed to skipChildren() so the reader stays aligned on the next field
            // name.
            default:
                // On the first call the current token is the field name, so skipChildren() does
                // nothing. The loop's nextToken() then moves onto the value, whose current name is
                // still the unknown name, so this branch runs again and now skips a whole nested
                // object or array. A scalar value is simply passed by the following nextToken().
                reader.skipChildren();
                break;
        }

    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public void setNcrFileId(String ncrFileId) {
        this.ncrFileId = ncrFileId;
    }

    public void setNcrNumber(String ncrNumber) {
        this.ncrNumber = ncrNumber;
    }

    public void setSuperseded(boolean superseded) {
        this.superseded = superseded;
    }

    // The unique key is not stored.
    public void setUniqueKey(String uniqueKey) {

    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public void setUploadedDate(Long uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserFilename(String userFilename) {
        this.userFilename = userFilename;
    }

    public void setUtcDates(String utcDates) {
        this.utcDates = utcDates;
    }
}
