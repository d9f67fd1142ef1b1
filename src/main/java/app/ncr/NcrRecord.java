package app.ncr;

import android.util.Log;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonParser;

/**
 * Record read from one JSON object. GPS and plan coordinates are kept as strings exactly as
 * received, and dates are Long values taken from the fields with the JavaTime suffix.
 */
public class NcrRecord {
    private String title, ncrNumber, utcDates, packageCode, subcontractorCode,
            subcontractorDescription, packageDescription, recordedBy, ncrStatus, gpsAlt,
            gpsHAcc, gpsLat, gpsLon, gpsVAcc, syveLix, correctiveAction, correctiveActionPackageCode, correctiveActionPerson,
            correctiveActionSubCode, correctiveActionSubDesc, zone, floor, flat, room, planX, planY;
    private Long dateReceived, targetDate, dateClosed, ncrDate, occurrenceDate;
    private Boolean  hasDetails, edited;
    private String  ncrDetail, preventativeAction;
    private Boolean  hasPreventAction, hasCorrectiveAction;
    private Boolean preventativeActionEdited, actionTakenEdited;

    /**
     * edited starts false; every other Boolean stays null until its field appears, so callers of
     * the is… getters must handle null.
     */
    public NcrRecord() {
        edited = false;
    }

    /**
     * Reads fields until the end-object token, so the reader must already be positioned inside the
     * object.
     */
    public NcrRecord(JsonParser reader) throws IOException {
        this();
        while (!JsonToken.END_OBJECT.equals(reader.t())) {
            parseField(reader);
        }
    }

    public String getSubcontractorCode() {
        return subcontractorCode;
    }

    public String getSubcontractorDescription() {
        return subcontractorDescription;
    }

    public Long getTargetDate() {
        return targetDate;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public String getUtcDates() {
        return utcDates;
    }

    public Boolean isPreventativeActionEdited() {
        return preventativeActionEdited;
    }

    public Boolean isHasCorrectiveAction() {
        return hasCorrectiveAction;
    }

    public Boolean isHasDetails() {
        return hasDetails;
    }

    public Boolean isActionTakenEdited() {
        return actionTakenEdited;
    }

    public Boolean isHasPreventAction() {
        return hasPreventAction;
    }

    public Boolean isEdited() {
        return edited;
    }

    /**
     * Field names map to setters; "ncrRecordedBy" fills recordedBy, and "hasCorrectAction" fills
     * hasCorrectiveAction, so the JSON names differ from the property names.
     */
    public void parseField(JsonParser reader) throws IOException {
        String name = reader.h();
        // Logs every field name at debug level, once per field for each record parsed.
        Log.d("SDS", "parseNcrData: parseFieldValue = " + name);
        switch (name) {
            // Only one token is advanced, so the value itself becomes the next token the
            // constructor loop checks against end-object.
            case "preventativeActionEdited":
                // value is skipped, not stored
                reader.t();
                break;
            // Same single-token advance as above; the value token is left for the loop.
            case "actionTakenEdited":
                // value is skipped, not stored
                reader.t();
                break;
            case "title":
                reader.t();
                setTitle(reader.p());
                break;
            case "ncrNumber":
                reader.t();
                setNcrNumber(reader.p());
                break;
            case "utcDates":
                reader.t();
                setUtcDates(reader.p());
                break;
            case "packageCode":
                reader.t();
                setPackageCode(reader.p());
                break;
            case "subcontractorCode":
                reader.t();
                setSubcontractorCode(reader.p());
                break;
            case "subcontractorDescription":
                reader.t();
                setSubcontractorDescription(reader.p());
                break;
            case "packageDescription":
                reader.t();
                setPackageDescription(reader.p());
                break;
            case "ncrRecordedBy":
                reader.t();
                setRecordedBy(reader.p());
                break;
            case "ncrStatus":
                reader.t();
                setNcrStatus(reader.p());
                break;
            case "gpsAlt":
                reader.t();
                setGpsAlt(reader.p());
                break;
            case "gpsHAcc":
                reader.t();
                setGpsHAcc(reader.p());
                break;
            case "gpsLat":
                reader.t();
                setGpsLat(reader.p());
                break;
            case "gpsLon":
                reader.t();
                setGpsLon(reader.p());
                break;
            case "gpsVAcc":
                reader.t();
                setGpsVAcc(reader.p());
                break;
            case "syveLix":
                reader.t();
                setSyveLix(reader.p());
                break;
            case "correctiveAction":
                reader.t();
                setCorrectiveAction(reader.p());
                break;
            case "correctiveActionPackageCode":
                reader.t();
                setCorrectiveActionPackageCode(reader.p());
                break;
            case "correctiveActionPerson":
                reader.t();
                setCorrectiveActionPerson(reader.p());
                break;
            case "correctiveActionSubCode":
                reader.t();
                setCorrectiveActionSubCode(reader.p());
                break;
            case "correctiveActionSubDesc":
                reader.t();
                setCorrectiveActionSubDesc(reader.p());
                break;
            case "zone":
                reader.t();
                setZone(reader.p());
                break;
            case "floor":
                reader.t();
                setFloor(reader.p());
                break;
            case "flat":
                reader.t();
                setFlat(reader.p());
                break;
            case "room":
                reader.t();
                setRoom(reader.p());
                break;
            case "planX":
                reader.t();
                setPlanX(reader.p());
                break;
            case "planY":
                reader.t();
                setPlanY(reader.p());
                break;
            case "preventativeAction":
                reader.t();
                setPreventativeAction(reader.p());
                break;
            // Read only to advance the stream; the setter discards it.
            case "projectId":
                reader.t();
                setProjectId(reader.p());
                break;
            // Date values are read as Long; a missing field leaves the property null rather than
            // zero.
            case "dateReceivedJavaTime":
                reader.t();
                setDateReceived(reader.n());
                break;
            case "dateClosedJavaTime":
                reader.t();
                setDateClosed(reader.n());
                break;
            case "ncrDateJavaTime":
                reader.t();
                setNcrDate(reader.n());
                break;
            case "occurrenceDateJavaTime":
                reader.t();
                setOccurrenceDate(reader.n());
                break;
            case "targetDateJavaTime":
                reader.t();
                setTargetDate(reader.n());
                break;
            // Boolean flags map onto Boolean properties, which remain null when the field is
            // absent.
            case "hasDetails":
                reader.t();
                setHasDetails(reader.f());
                break;
            case "ncrDetail":
                reader.t();
                setNcrDetail(reader.p());
                break;
            case "hasPreventAction":
                reader.t();
                setHasPreventAction(reader.f());
                break;
            case "hasCorrectAction":
                reader.t();
                setHasCorrectiveAction(reader.f());
                break;
            // Unrecognised fields go through u() so the reader stays aligned on the next field
            // name.
            default:
                reader.u();
                break;
        }

    }

    public void setSyveLix(String syveLix) {
        this.syveLix = syveLix;
    }

    public void setCorrectiveAction(String correctiveAction) {
        this.correctiveAction = correctiveAction;
    }

    public void setCorrectiveActionPackageCode(String correctiveActionPackageCode) {
        this.correctiveActionPackageCode = correctiveActionPackageCode;
    }

    public void setCorrectiveActionPerson(String correctiveActionPerson) {
        this.correctiveActionPerson = correctiveActionPerson;
    }

    public void setCorrectiveActionSubCode(String correctiveActionSubCode) {
        this.correctiveActionSubCode = correctiveActionSubCode;
    }

    public void setCorrectiveActionSubDesc(String correctiveActionSubDesc) {
        this.correctiveActionSubDesc = correctiveActionSubDesc;
    }

    public void setDateClosed(Long dateClosed) {
        this.dateClosed = dateClosed;
    }

    public void setDateReceived(Long dateReceived) {
        this.dateReceived = dateReceived;
    }

    public void setNcrDate(Long ncrDate) {
        this.ncrDate = ncrDate;
    }

    public void setNcrDetail(String ncrDetail) {
        this.ncrDetail = ncrDetail;
    }

    public void setHasCorrectiveAction(Boolean hasCorrectiveAction) {
        this.hasCorrectiveAction = hasCorrectiveAction;
    }

    public void setHasDetails(Boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public String getSyveLix() {
        return syveLix;
    }

    public void setHasPreventAction(Boolean hasPreventAction) {
        this.hasPreventAction = hasPreventAction;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getCorrectiveActionPackageCode() {
        return correctiveActionPackageCode;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getCorrectiveActionPerson() {
        return correctiveActionPerson;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getCorrectiveActionSubCode() {
        return correctiveActionSubCode;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getCorrectiveActionSubDesc() {
        return correctiveActionSubDesc;
    }

    public void setNcrNumber(String ncrNumber) {
        this.ncrNumber = ncrNumber;
    }

    public Long getDateClosed() {
        return dateClosed;
    }

    public void setOccurrenceDate(Long occurrenceDate) {
        this.occurrenceDate = occurrenceDate;
    }

    public Long getDateReceived() {
        return dateReceived;
    }

    public void setPlanX(String planX) {
        this.planX = planX;
    }

    public Long getNcrDate() {
        return ncrDate;
    }

    public void setPlanY(String planY) {
        this.planY = planY;
    }

    public String getNcrDetail() {
        return ncrDetail;
    }

    public void setGpsAlt(String gpsAlt) {
        this.gpsAlt = gpsAlt;
    }

    public String getZone() {
        return zone;
    }

    public void setGpsHAcc(String gpsHAcc) {
        this.gpsHAcc = gpsHAcc;
    }

    public String getFloor() {
        return floor;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getFlat() {
        return flat;
    }

    public void setGpsLon(String gpsLon) {
        this.gpsLon = gpsLon;
    }

    public String getRoom() {
        return room;
    }

    public void setGpsVAcc(String gpsVAcc) {
        this.gpsVAcc = gpsVAcc;
    }

    public String getNcrNumber() {
        return ncrNumber;
    }

    public void setPreventativeAction(String preventativeAction) {
        this.preventativeAction = preventativeAction;
    }

    public Long getOccurrenceDate() {
        return occurrenceDate;
    }

    // The project id is not stored.
    public void setProjectId(String projectId) {

    }

    public String getPlanX() {
        return planX;
    }

    public void setRecordedBy(String recordedBy) {
        this.recordedBy = recordedBy;
    }

    public String getPlanY() {
        return planY;
    }

    public void setNcrStatus(String ncrStatus) {
        this.ncrStatus = ncrStatus;
    }

    public String getGpsAlt() {
        return gpsAlt;
    }

    public void setSubcontractorCode(String subcontractorCode) {
        this.subcontractorCode = subcontractorCode;
    }

    public String getGpsHAcc() {
        return gpsHAcc;
    }

    public void setSubcontractorDescription(String subcontractorDescription) {
        this.subcontractorDescription = subcontractorDescription;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setTargetDate(Long targetDate) {
        this.targetDate = targetDate;
    }

    public String getGpsLon() {
        return gpsLon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGpsVAcc() {
        return gpsVAcc;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPreventativeAction() {
        return preventativeAction;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    public String getRecordedBy() {
        return recordedBy;
    }

    public void setUtcDates(String utcDates) {
        this.utcDates = utcDates;
    }

    public String getNcrStatus() {
        return ncrStatus;
    }

}
