/*
 * Parses one attachment object from a streaming JSON parser and carries it afterwards through
 * public setters and getters. The parsing constructor calls readField for each key until
 * END_OBJECT, and readField hands each known value to the matching setter, so parsing and later
 * edits run through the same code. Fields whose key never appears keep their initial value.
 */
package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class ChecklistFile {

    private Long attachmentId;
    private String uniqueKey;
    private Long inspectionsItemId;
    private String uniqueAnswerKey;
    private Long uniqueFormKey;
    private String url;
    private String userFilename;
    /**
     * These defaults hold when the key is absent, so getFileSize and getImageType return 0 rather
     * than null; setFileSize(null) or setImageType(null) can still make them null.
     */
    private Integer fileSize = 0;
    private String fileType;
    private Integer imageType = 0;
    private Long inspectionDataId;
    private String uploadedBy;
    private Long uploadedDateJavaTime;
    private String signatureName;
    private Integer signatureNumber;
    /**
     * A primitive boolean, so isSuperseded is false both when the key is absent and when it is
     * false.
     */
    private boolean superseded = false;

    /**
     * Gives a record with only the defaults set; callers then fill it through the setters.
     */
    public ChecklistFile() {
    }

    /**
     * Reads keys until nextToken() returns END_OBJECT, calling readField once per key.
     */
    public ChecklistFile(JsonParser parser) throws IOException {
        this();
        // The loop runs until the object's END_OBJECT, so the caller starts it with the parser on
        // START_OBJECT, making the first nextToken() return the first key.
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            readField(parser);
        }
    }

    public void setSuperseded(boolean superseded) {
        this.superseded = superseded;
    }

    public void setUniqueAnswerKey(String uniqueAnswerKey) {
        this.uniqueAnswerKey = uniqueAnswerKey;
    }

    public void setUniqueFormKey(Long uniqueFormKey) {
        this.uniqueFormKey = uniqueFormKey;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserFilename(String userFilename) {
        this.userFilename = userFilename;
    }

    /**
     * Has no body, so a width passed here, including by readField, is dropped; no field or getter
     * holds it.
     */
    public void setWidth(Integer width) {
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Like setWidth, keeps nothing.
     */
    public void setHeight(Integer height) {
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public void setInspectionDataId(Long inspectionDataId) {
        this.inspectionDataId = inspectionDataId;
    }

    public void setInspectionsItemId(Long inspectionsItemId) {
        this.inspectionsItemId = inspectionsItemId;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public void setSignatureNumber(Integer signatureNumber) {
        this.signatureNumber = signatureNumber;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public Integer getImageType() {
        return imageType;
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public Long getInspectionsItemId() {
        return inspectionsItemId;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public Integer getSignatureNumber() {
        return signatureNumber;
    }

    public String getUniqueAnswerKey() {
        return uniqueAnswerKey;
    }

    public Long getUniqueFormKey() {
        return uniqueFormKey;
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

    public String getUrl() {
        return url;
    }

    public String getUserFilename() {
        return userFilename;
    }

    public boolean isSuperseded() {
        return superseded;
    }

    /**
     * Every key is stored through its setter, so changing a setter also changes parsing. For each
     * key nextToken() is called before the value; unknown keys go to skipChildren(), and a repeated key keeps the
     * last value.
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        switch (key) {
            // Long keys use getLongValue and text keys getText(); getText() returns the text of
            // any scalar, so a url given as a number would be stored as its digits.
            case "attachmentId":
                parser.nextToken();
                this.setAttachmentId(parser.getLongValue());
                break;
            case "uniqueKey":
                parser.nextToken();
                this.setUniqueKey(parser.getText());
                break;
            case "inspectionsItemId":
                parser.nextToken();
                this.setInspectionsItemId(parser.getLongValue());
                break;
            case "uniqueAnswerKey":
                parser.nextToken();
                this.setUniqueAnswerKey(parser.getText());
                break;
            case "uniqueFormKey":
                parser.nextToken();
                this.setUniqueFormKey(parser.getLongValue());
                break;
            case "url":
                parser.nextToken();
                this.setUrl(parser.getText());
                break;
            case "userFilename":
                parser.nextToken();
                this.setUserFilename(parser.getText());
                break;
            // getIntValue raises an error for a number outside int range, such as a fileSize of
            // 3000000000, instead of wrapping; the same holds for imageType, height, width and
            // signatureNumber.
            case "fileSize":
                parser.nextToken();
                this.setFileSize(parser.getIntValue());
                break;
            case "fileType":
                parser.nextToken();
                this.setFileType(parser.getText());
                break;
            // height and width are read so the parser moves past them, then passed to setters that
            // keep nothing.
            case "height":
                parser.nextToken();
                this.setHeight(parser.getIntValue());
                break;
            case "imageType":
                parser.nextToken();
                this.setImageType(parser.getIntValue());
                break;
            case "inspectionDataId":
                parser.nextToken();
                this.setInspectionDataId(parser.getLongValue());
                break;
            case "uploadedBy":
                parser.nextToken();
                this.setUploadedBy(parser.getText());
                break;
            case "uploadedDateJavaTime":
                parser.nextToken();
                this.setUploadedDateJavaTime(parser.getLongValue());
                break;
            case "width":
                parser.nextToken();
                this.setWidth(parser.getIntValue());
                break;
            case "signatureName":
                parser.nextToken();
                this.setSignatureName(parser.getText());
                break;
            case "signatureNumber":
                parser.nextToken();
                this.setSignatureNumber(parser.getIntValue());
                break;
            // getBooleanValue needs a true or false token; a 1 or a "true" string is not read as a
            // boolean.
            case "superseded":
                parser.nextToken();
                this.setSuperseded(parser.getBooleanValue());
                break;
            // Unknown keys reach here twice: once on the name, where skipChildren() does nothing,
            // and once on the value, which keeps the same current name and is skipped if it is an
            // object or array.
            default:
                parser.skipChildren();
        }
    }

}
