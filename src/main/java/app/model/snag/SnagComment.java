/*
 * A comment attached to a snag, filled from a JSON object read token by token with a Jackson
 * streaming parser. The parser constructor loops over field names until END_OBJECT and passes each
 * one to readField. readField advances to the value and stores it through the matching setter.
 * Keys not read leave their fields null, except utcDates, which stays "0".
 */
package app.model.snag;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class SnagComment {
  private String by;
  private String uniqueKey;
  private String comment;
  /**
   * Boxed, so null means the key was absent.
   */
  private Long dateCommentMadeJavaTime;
  private String snagId;
  private String utcDates = "0";

  public SnagComment() {
  }

  public String getSnagId() {
    return snagId;
  }

  public String getComment() {
    return comment;
  }

  public Long getDateCommentMadeJavaTime() {
    return dateCommentMadeJavaTime;
  }

  public String getBy() {
    return this.by;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  public String getUtcDates() {
    return utcDates;
  }

  public SnagComment(JsonParser jp) throws IOException {
    this();

    // Read fields until the end of the object
    if (!JsonToken.END_OBJECT.equals(jp.nextToken())) {
      // Each pass expects the parser on a FIELD_NAME. For {"by":"a"}, readField sets by to "a",
      // and the next nextToken returns END_OBJECT, which ends the loop. For {}, the loop never
      // runs.
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.nextToken()));

    }
  }

  public void readField(JsonParser jp) throws IOException {
    // The switch throws NullPointerException if the current token has no name.
    String currentFieldName = jp.getCurrentName();

    switch (currentFieldName) {
      case "by":
        jp.nextToken();
        setBy(jp.getText());
        break;
      case "comment":
        jp.nextToken();
        setComment(jp.getText());
        break;
      case "dateCommentMadeJavaTime":
        jp.nextToken();
        // getLongValue needs a numeric token; a text value makes the parser throw an exception.
        setDateCommentMadeJavaTime(jp.getLongValue());
        break;
      case "snagId":
        jp.nextToken();
        setSnagId(jp.getText());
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
        // Any key not matched above goes to skipChildren; a key that appears twice keeps the value
        // read last.
        jp.skipChildren();
        break;
    }
  }

  public void setBy(String by) {
    this.by = by;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setDateCommentMadeJavaTime(Long dateCommentMadeJavaTime) {
    this.dateCommentMadeJavaTime = dateCommentMadeJavaTime;
  }

  public void setSnagId(String snagId) {
    this.snagId = snagId;
  }

  public void setUniqueKey(String uniqueKey) {
    this.uniqueKey = uniqueKey;
  }

  public void setUtcDates(String utcDates) {
    this.utcDates = utcDates;
  }
}
