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
  /**
   * This has no default, unlike SnagComment and SnagPhoto, where utcDates starts as "0".
   */
  private String utcDates;
  /**
   * lat through alt are kept as strings; only planXNumber and planYNumber are Double.
   */
  private String lat;
  private String lng;
  private String loc1;
  private String loc2;
  private String loc3;
  private String loc4;
  private Double planXNumber;
  private Double planYNumber;
  private String locationKey;
  private String horAcc;
  private String vertAcc;
  private String alt;
  private String createdUsername;
  /**
   * This is the only field with a default, and the default remains when the key is absent.
   */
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

  public SnagData(JsonParser jp) throws IOException {
    this();

    // Read fields until the end of the object
    if (!JsonToken.END_OBJECT.equals(jp.t())) {
      // An immediate END_OBJECT leaves every field at its initial value. Otherwise readField runs
      // once per pass until END_OBJECT comes back.
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.t()));

    }
  }

  public String getBravoTec() {
    return bravoTec;
  }

  public void readField(JsonParser jp) throws IOException {
    String currentFieldName = jp.h();

    // Matching is exact and case-sensitive. This class reads "snagid", so a "snagId" key, the
    // spelling the other snag classes use, falls to the skip branch. A null name throws
    // NullPointerException, and a repeated key overwrites the earlier value.
    switch (currentFieldName) {
      case "subcontractor":
        jp.t();
        // Fields are assigned directly, so no setter code runs while reading.
        subcontractor = jp.p();
        break;
      case "contraSubcontractorCode":
        jp.t();
        contraSubcontractorCode = jp.p();
        break;
      case "tpUserCode":
        jp.t();
        tpUserCode = jp.p();
        break;
      case "snagid":
        jp.t();
        snagid = jp.p();
        break;
      case "category":
        jp.t();
        category = jp.p();
        break;
      case "category2":
        jp.t();
        category2 = jp.p();
        break;
      case "creationdateJavaTime":
        jp.t();
        creationdateJavaTime = jp.n();
        break;
      case "description":
        jp.t();
        description = jp.p();
        break;
      case "status":
        jp.t();
        status = jp.p();
        break;
      case "signee":
        jp.t();
        signee = jp.p();
        break;
      case "dateClosedJavaTime":
        jp.t();
        dateClosedJavaTime = jp.n();
        break;
      case "dueJavaTime":
        jp.t();
        dueJavaTime = jp.n();
        break;
      case "issuedTo":
        jp.t();
        issuedTo = jp.p();
        break;
      case "tpOfficialCode":
        jp.t();
        tpOfficialCode = jp.p();
        break;
      case "tpOfficialDesc":
        jp.t();
        tpOfficialDesc = jp.p();
        break;
      case "utcDates":
        jp.t();
        utcDates = jp.p();
        break;
      case "lat":
        jp.t();
        lat = jp.p();
        break;
      case "lng":
        jp.t();
        lng = jp.p();
        break;
      case "loc1":
        jp.t();
        loc1 = jp.p();
        break;
      case "loc2":
        jp.t();
        loc2 = jp.p();
        break;
      case "loc3":
        jp.t();
        loc3 = jp.p();
        break;
      case "loc4":
        jp.t();
        loc4 = jp.p();
        break;
      case "planXNumber":
        jp.t();
        planXNumber = jp.k();
        break;
      case "planYNumber":
        jp.t();
        planYNumber = jp.k();
        break;
      case "locationKey":
        jp.t();
        locationKey = jp.p();
        break;
      case "horAcc":
        jp.t();
        horAcc = jp.p();
        break;
      case "vertAcc":
        jp.t();
        vertAcc = jp.p();
        break;
      case "alt":
        jp.t();
        alt = jp.p();
        break;
      case "createdUsername":
        jp.t();
        createdUsername = jp.p();
        break;
      case "bravoTec":
        jp.t();
        bravoTec = jp.p();
        break;
      case "createdRoleId":
        jp.t();
        createdRoleId = jp.p();
        break;
      default:// Skip the field
        jp.u();
        break;
    }
  }
}
