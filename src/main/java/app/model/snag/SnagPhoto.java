/*
 * A photo or file attached to a snag, filled from a JSON object with a Jackson streaming parser or
 * afterwards through public setters. The parser constructor loops over field names until
 * END_OBJECT and calls readField for each. readField advances to the value and passes it to the
 * matching setter. Defaults remain for any key absent: utcDates "0", fileSize 0, fileType "file",
 * imageType 0 and superseded false; the rest stay null.
 */
package app.model.snag;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class SnagPhoto {
  private String utcDates = "0";
  private String uniqueKey;
  private String fileURL;
  private String displayFilename;
  /**
   * Boxed but set to 0, so getFileSize returns 0 rather than null unless setFileSize(null) is
   * called.
   */
  private Integer fileSize = 0;
  private String fileType = "file";
  private String norbenixPhotoId;
  private Long dateUploadedJavaTime;
  private String by;
  private String snagId;
  private Integer imageType = 0;
  /**
   * A primitive, so it can never be null; it stays false when the key is missing.
   */
  private boolean superseded = false;

  public SnagPhoto() {
  }

  public String getBy() {
    return by;
  }

  public Long getDateUploadedJavaTime() {
    return dateUploadedJavaTime;
  }

  public String getDisplayFilename() {
    return displayFilename;
  }

  public Integer getFileSize() {
    return fileSize;
  }

  public String getFileType() {
    return fileType;
  }

  public String getFileURL() {
    return fileURL;
  }

  public Integer getImageType() {
    return imageType;
  }

  public String getNorbenixPhotoId() {
    return norbenixPhotoId;
  }

  public String getSnagId() {
    return snagId;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  public String getUtcDates() {
    return utcDates;
  }

  public boolean getSuperseded() {
    return superseded;
  }

  public void readField(JsonParser jp) throws IOException {
    // Must be called with the parser on a FIELD_NAME token; a nameless token makes the switch
    // throw NullPointerException.
    String currentFieldName = jp.getCurrentName();

    switch (currentFieldName) {
      case "by":
        jp.nextToken();
        setBy(jp.getText());
        break;
      case "dateUploadedJavaTime":
        jp.nextToken();
        // getLongValue requires a numeric token within long range; anything else makes the parser
        // throw.
        setDateUploadedJavaTime(jp.getLongValue());
        break;
      case "displayFilename":
        jp.nextToken();
        setDisplayFilename(jp.getText());
        break;
      case "fileSize":
        jp.nextToken();
        // getIntValue, used for fileSize and imageType, needs a numeric token that fits in an int;
        // larger values such as file sizes over about 2 GB make the parser throw.
        setFileSize(jp.getIntValue());
        break;
      case "fileType":
        jp.nextToken();
        setFileType(jp.getText());
        break;
      case "fileURL":
        jp.nextToken();
        setFileURL(jp.getText());
        break;
      case "imageType":
        jp.nextToken();
        setImageType(jp.getIntValue());
        break;
      case "snagId":
        jp.nextToken();
        setSnagId(jp.getText());
        break;
      case "norbenixPhotoId":
        jp.nextToken();
        setNorbenixPhotoId(jp.getText());
        break;
      case "superseded":
        jp.nextToken();
        // getBooleanValue accepts only JSON true or false; a quoted "true" makes the parser throw.
        setSuperseded(jp.getBooleanValue());
        break;
      case "uniqueKey":
        jp.nextToken();
        setUniqueKey(jp.getText());
        break;
      case "utcDates":
        jp.nextToken();
        setUtcDates(jp.getText());
        break;
      default:// Skip the field
        // Keys that match no case above go to skipChildren; repeated keys keep the value read
        // last.
        jp.skipChildren();
        break;
    }
  }

  public void setBy(String by) {
    this.by = by;
  }

  public void setDateUploadedJavaTime(Long dateUploadedJavaTime) {
    this.dateUploadedJavaTime = dateUploadedJavaTime;
  }

  public void setDisplayFilename(String displayFilename) {
    this.displayFilename = displayFilename;
  }

  public void setFileSize(Integer fileSize) {
    this.fileSize = fileSize;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  public void setFileURL(String fileURL) {
    this.fileURL = fileURL;
  }

  public void setImageType(Integer imageType) {
    this.imageType = imageType;
  }

  public void setNorbenixPhotoId(String norbenixPhotoId) {
    this.norbenixPhotoId = norbenixPhotoId;
  }

  public void setSnagId(String snagId) {
    this.snagId = snagId;
  }

  public void setSuperseded(boolean superseded) {
    this.superseded = superseded;
  }

  public void setUniqueKey(String uniqueKey) {
    this.uniqueKey = uniqueKey;
  }

  public void setUtcDates(String utcDates) {
    this.utcDates = utcDates;
  }

  /**
   * Expects the parser on the object's START_OBJECT. For {} the first nextToken returns END_OBJECT
   * and every default is kept.
   */
  public SnagPhoto(JsonParser jp) throws IOException {
    this();

    // Read fields until the end of the object
    if (!JsonToken.END_OBJECT.equals(jp.nextToken())) {
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.nextToken()));

    }
  }
}
