package app.model.snag;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Fields whose keys are absent from the input keep their defaults: utcDates stays "0" and
 * everything else stays null.
 */
public class SnagComment {
  private String by;
  private String uniqueKey;
  private String comment;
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
    if (!JsonToken.END_OBJECT.equals(jp.t())) {
      // An immediate END_OBJECT leaves every default in place. Otherwise readField runs once per
      // pass until END_OBJECT comes back.
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.t()));

    }
  }

  public void readField(JsonParser jp) throws IOException {
    String currentFieldName = jp.h();

    // A switch on a String throws NullPointerException when the name is null. Matching is exact
    // and case-sensitive, and a repeated key overwrites the earlier value.
    switch (currentFieldName) {
      case "by":
        jp.t();
        setBy(jp.p());
        break;
      case "comment":
        jp.t();
        setComment(jp.p());
        break;
      case "dateCommentMadeJavaTime":
        jp.t();
        setDateCommentMadeJavaTime(jp.n());
        break;
      case "snagId":
        jp.t();
        setSnagId(jp.p());
        break;
      case "uniqueKey":
        jp.t();
        setUniqueKey(jp.p());
        break;
      case "utcDates":
        jp.t();
        setUtcDates(jp.p());
        break;
      default:// Skip the field
        jp.u();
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
