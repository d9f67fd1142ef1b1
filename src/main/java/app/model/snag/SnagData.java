/*
 * Holds one snag record, read from a JSON object with a Jackson streaming parser. The parser
 * constructor walks field-name tokens up to END_OBJECT and hands each to readField. readField
 * moves to the value and assigns it directly to the matching field. Most values are kept as the
 * text of the token. The three time fields are read as longs and the two plan coordinates as
 * doubles, so those five depend on numeric tokens.
 */
package app.model.snag;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Fields change only through readField, since there are no setters. When a key is absent its field
 * stays null, except bravoTec, which starts as "0".
 */
public class SnagData {
  private String tpUserCode;
  private String snagid;
  private String category;
  private String category2;
  /**
   * Boxed Long, like dueJavaTime and dateClosedJavaTime, so null distinguishes a missing key from
   * a value of 0.
   */
  private Long creationdateJavaTime;
  private String description;
  private String status;
  private String subcontractor;
  private String contraSubcontractorCode;
  private String signee;
  private Long dateClosedJavaTime;
  private Long dueJavaTime;
  private String issuedTo;
  private String tpOfficialCode;
  private String tpOfficialDesc;
  private String utcDates;
  /**
   * Coordinates and accuracy values are stored as the token's text, so no number check happens
   * here.
   */
  private String lat;
  private String lng;
  private String loc1;
  private String loc2;
  private String loc3;
  private String loc4;
  /**
   * Boxed Double, like planYNumber; null when the key is absent.
   */
  private Double planXNumber;
  private Double planYNumber;
  private String locationKey;
  private String horAcc;
  private String vertAcc;
  private String alt;
  private String createdUsername;
  private String bravoTec = "0";
  private String createdRoleId;

  public SnagData() {
  }

  public String getAlt() {
    return alt;
  }

  public String getCategory() {
    return category;
  }

  public String getCategory2() {
    return category2;
  }

  public String getContraSubcontractorCode() {
    return contraSubcontractorCode;
  }

  public String getCreatedRoleId() {
    return createdRoleId;
  }

  public String getCreatedUsername() {
    return createdUsername;
  }

  public Long getCreationdateJavaTime() {
    return creationdateJavaTime;
  }

  public Long getDateClosedJavaTime() {
    return dateClosedJavaTime;
  }

  public String getDescription() {
    return description;
  }

  public Long getDueJavaTime() {
    return dueJavaTime;
  }

  public String getHorAcc() {
    return horAcc;
  }

  public String getIssuedTo() {
    return issuedTo;
  }

  public String getLat() {
    return lat;
  }

  public String getLng() {
    return lng;
  }

  public String getLoc1() {
    return loc1;
  }

  public String getLoc2() {
    return loc2;
  }

  public String getLoc3() {
    return loc3;
  }

  public String getLoc4() {
    return loc4;
  }

  public String getLocationKey() {
    return this.locationKey;
  }

  public Double getPlanXNumber() {
    return planXNumber;
  }

  public Double getPlanYNumber() {
    return planYNumber;
  }

  public String getSignee() {
    return signee;
  }

  public String getSnagid() {
    return snagid;
  }

  public String getStatus() {
    return status;
  }

  public String getSubcontractor() {
    return subcontractor;
  }

  public String getTpOfficialCode() {
    return tpOfficialCode;
  }

  public String getTpOfficialDesc() {
    return tpOfficialDesc;
  }

  public String getTpUserCode() {
    return tpUserCode;
  }

  public String getUtcDates() {
    return utcDates;
  }

  public String getVertAcc() {
    return vertAcc;
  }

  /**
   * Expects the parser positioned on the object's START_OBJECT, so the first nextToken yields a
   * field name or END_OBJECT.
   */
  public SnagData(JsonParser jp) throws IOException {
    this();

    // Read fields until the end of the object
    if (!JsonToken.END_OBJECT.equals(jp.nextToken())) {
      // readField consumes the value token, and the condition's nextToken moves on to the next
      // field name or the closing END_OBJECT.
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.nextToken()));

    }
  }

  public String getBravoTec() {
    return bravoTec;
  }

  public void readField(JsonParser jp) throws IOException {
    // The switch throws NullPointerException when the current token carries no name.
    String currentFieldName = jp.getCurrentName();

    // A key that appears twice keeps its last value, since each case simply overwrites the field.
    switch (currentFieldName) {
      case "subcontractor":
        jp.nextToken();
        subcontractor = jp.getText();
        break;
      case "contraSubcontractorCode":
        jp.nextToken();
        contraSubcontractorCode = jp.getText();
        break;
      case "tpUserCode":
        jp.nextToken();
        tpUserCode = jp.getText();
        break;
      case "snagid":
        jp.nextToken();
        snagid = jp.getText();
        break;
      case "category":
        jp.nextToken();
        category = jp.getText();
        break;
      case "category2":
        jp.nextToken();
        category2 = jp.getText();
        break;
      case "creationdateJavaTime":
        jp.nextToken();
        // getLongValue requires a numeric token. A string, or a number outside the long range,
        // makes the parser throw, and construction fails.
        creationdateJavaTime = jp.getLongValue();
        break;
      case "description":
        jp.nextToken();
        description = jp.getText();
        break;
      case "status":
        jp.nextToken();
        status = jp.getText();
        break;
      case "signee":
        jp.nextToken();
        signee = jp.getText();
        break;
      case "dateClosedJavaTime":
        jp.nextToken();
        dateClosedJavaTime = jp.getLongValue();
        break;
      case "dueJavaTime":
        jp.nextToken();
        dueJavaTime = jp.getLongValue();
        break;
      case "issuedTo":
        jp.nextToken();
        issuedTo = jp.getText();
        break;
      case "tpOfficialCode":
        jp.nextToken();
        tpOfficialCode = jp.getText();
        break;
      case "tpOfficialDesc":
        jp.nextToken();
        tpOfficialDesc = jp.getText();
        break;
      case "utcDates":
        jp.nextToken();
        utcDates = jp.getText();
        break;
      case "lat":
        jp.nextToken();
        lat = jp.getText();
        break;
      case "lng":
        jp.nextToken();
        lng = jp.getText();
        break;
      case "loc1":
        jp.nextToken();
        loc1 = jp.getText();
        break;
      case "loc2":
        jp.nextToken();
        loc2 = jp.getText();
        break;
      case "loc3":
        jp.nextToken();
        loc3 = jp.getText();
        break;
      case "loc4":
        jp.nextToken();
        loc4 = jp.getText();
        break;
      case "planXNumber":
        jp.nextToken();
        // getDoubleValue also accepts integer tokens, so 12 is stored as 12.0; a string value
        // makes the parser throw.
        planXNumber = jp.getDoubleValue();
        break;
      case "planYNumber":
        jp.nextToken();
        planYNumber = jp.getDoubleValue();
        break;
      case "locationKey":
        jp.nextToken();
        locationKey = jp.getText();
        break;
      case "horAcc":
        jp.nextToken();
        horAcc = jp.getText();
        break;
      case "vertAcc":
        jp.nextToken();
        vertAcc = jp.getText();
        break;
      case "alt":
        jp.nextToken();
        alt = jp.getText();
        break;
      case "createdUsername":
        jp.nextToken();
        createdUsername = jp.getText();
        break;
      case "bravoTec":
        jp.nextToken();
        bravoTec = jp.getText();
        break;
      case "createdRoleId":
        jp.nextToken();
        createdRoleId = jp.getText();
        break;
      default:// Skip the field
        // Keys that match no case above are handed to skipChildren.
        jp.skipChildren();
        break;
    }
  }
}
