/*
 * Holds one attachment's metadata and fills it from a JSON object streamed through a Jackson
 * JsonParser. The parser constructor pulls tokens up to the object's END_OBJECT and hands each one
 * to parseField. parseField matches the current key, advances to its value token and stores the
 * value through the setters. Keys it does not know are skipped, so extra properties in the input
 * are tolerated. Both methods move the same parser forward, so the constructor must start with the
 * parser on the object's START_OBJECT token.
 */
package form;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class Attachment {

    private String                  attachmentId;
    private String                  fieldId;
    /**
     * Starts at 0 and is only set through the int setter, so the unboxing in getFileSize never
     * meets null.
     */
    private Integer                 fileSize = 0;
    private String                  fileType;
    private Integer                 imageType;
    private Integer                 photoType;
    private String                  url;
    private String                  formId;
    private boolean                 superseded = false;
    private String                  uniqueKey;
    private String                  uploadedBy;
    private Long                    uploadedDateJavaTime;
    private String                  userFilename;

    public Attachment() {}

    public void setUserFilename(String userFilename) {
        this.userFilename = userFilename;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUrl() {
        return url;
    }

    public String getFormId() {
        return formId;
    }

    public Integer getImageType() {
        return imageType;
    }

    public Integer getPhotoType() {
        return photoType;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public Long getUploadedDateJavaTime() {
        return uploadedDateJavaTime;
    }

    public String getUserFilename() {
        return userFilename;
    }

    public boolean isSuperseded() {
        return superseded;
    }

    /**
     * Reads one key's value: it is called with the parser on a FIELD_NAME token and leaves it on
     * the value token, which the caller's next nextToken moves past. A JSON null read through
     * getValueAsString leaves a string field null.
     */
    public void parseField(JsonParser parser) throws  IOException {

        switch (parser.getCurrentName()) {
            case "attachmentId":
                parser.nextToken();
                setAttachmentId(parser.getValueAsString());
                break;
            case "fieldId":
                parser.nextToken();
                setFieldId(parser.getValueAsString());
                break;
            case "fileSize":
                parser.nextToken();
                setFileSize(parser.getIntValue());
                break;
            case "fileType":
                parser.nextToken();
                setFileType(parser.getValueAsString());
                break;
            case "formId":
                parser.nextToken();
                setFormId(parser.getValueAsString());
                break;
            case "imageType":
                parser.nextToken();
                // Only imageType and photoType check for a JSON null. On null they keep their
                // previous value, null by default, instead of calling getIntValue.
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    setImageType(parser.getIntValue());
                }
                break;
            case "photoType":
                parser.nextToken();
                if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    setPhotoType(parser.getIntValue());
                }
                break;
            case "superseded":
                parser.nextToken();
                setSuperseded(parser.getBooleanValue());
                break;
            case "uniqueKey":
                parser.nextToken();
                setUniqueKey(parser.getValueAsString());
                break;
            case "uploadedBy":
                parser.nextToken();
                setUploadedBy(parser.getValueAsString());
                break;
            case "uploadedDateJavaTime":
                parser.nextToken();
                setUploadedDateJavaTime(parser.getLongValue());
                break;
            case "url":
                parser.nextToken();
                setUrl(parser.getValueAsString());
                break;
            case "userFilename":
                parser.nextToken();
                setUserFilename(parser.getValueAsString());
                break;
            // For an unknown key the parser sits on FIELD_NAME, where skipChildren does nothing.
            // The next loop turn lands on the value, whose current name is still that key, so this
            // branch runs again and skipChildren jumps over a nested object or array. For
            // {"extra":{"a":1},"url":"u"} the turns are: the extra name, then the extra object
            // skipped to its END_OBJECT, then url read as "u".
            default:
                parser.skipChildren();
        }
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public void setSuperseded(boolean superseded) {
        this.superseded = superseded;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public void setUploadedDateJavaTime(Long uploadedDateJavaTime) {
        this.uploadedDateJavaTime = uploadedDateJavaTime;
    }

    /**
     * Reads one whole JSON object: the parser must be on its START_OBJECT token and is left on the
     * matching END_OBJECT.
     */
    public Attachment(JsonParser parser) throws IOException {
        this();
        while (!JsonToken.END_OBJECT.equals(parser.nextToken()))
            parseField(parser);
    }
}
