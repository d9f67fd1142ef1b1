/*
 * Maps one JSON object from a Jackson streaming parser onto a flat record of text, timestamp and
 * flag properties. The parser constructor advances token by token until the object's END_OBJECT.
 * For each field, parseField logs the name at debug level, dispatches on it, steps onto the value
 * and stores it through a setter; a few names are consumed without being kept. Properties whose
 * field is missing stay null, except edited, which the no-arg constructor sets to false. Public
 * setters and getters let the same record be built or read without JSON.
 */
package app.ncr;

import android.util.Log;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonParser;

public class NcrRecord {
    /**
     * Text properties, each filled from one JSON field. Most are read with getText(), so they hold
     * the value's literal text; numeric-looking data such as the GPS and plan values stays a
     * string.
     */
    private String title, ncrNumber, utcDates, packageCode, subcontractorCode,
            subcontractorDescription, packageDescription, recordedBy, ncrStatus, gpsAlt,
            gpsHAcc, gpsLat, gpsLon, gpsVAcc, syveLix, correctiveAction, correctiveActionPackageCode, correctiveActionPerson,
            correctiveActionSubCode, correctiveActionSubDesc, zone, floor, flat, room, planX, planY;
    /**
     * Timestamps held as the raw long read from the matching field ending in JavaTime; this class
     * does no unit conversion on them.
     */
    private Long dateReceived, targetDate, dateClosed, ncrDate, occurrenceDate;
    /**
     * Boxed so that each flag keeps three states: true, false, or null for a flag the JSON never
     * sent.
     */
    private Boolean  hasDetails, edited;
    private String  ncrDetail, preventativeAction;
    private Boolean  hasPreventAction, hasCorrectiveAction;
    private Boolean preventativeActionEdited, actionTakenEdited;

    /**
     * The parser constructor calls this() first, so records built either way start with edited
     * false.
     */
    public NcrRecord() {
        edited = false;
    }

    /**
     * The reader must be positioned on START_OBJECT, so that the first nextToken() reaches the
     * first field name, or END_OBJECT for {}, in which case no field is parsed. On return the
     * reader sits on this object's END_OBJECT, so a caller walking an array can call nextToken()
     * to reach the next element.
     */
    public NcrRecord(JsonParser reader) throws IOException {
        this();
        // Each turn advances one token. parseField must therefore leave the reader on the last
        // token of the value it handled, because the next turn expects a field name or END_OBJECT.
        while (!JsonToken.END_OBJECT.equals(reader.nextToken())) {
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

    /**
     * Returns the property filled from the JSON field hasCorrectAction, whose spelling differs
     * from this getter's.
     */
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

    public void parseField(JsonParser reader) throws IOException {
        String name = reader.getCurrentName();
        // This runs on every call. An unknown field passes through parseField once on its name and
        // once on its value, so it appears twice in the log.
        Log.d("SDS", "parseNcrData: parseFieldValue = " + name);
        switch (name) {
            case "preventativeActionEdited":
                // value is skipped, not stored
                reader.nextToken();
                break;
            case "actionTakenEdited":
                // value is skipped, not stored
                reader.nextToken();
                break;
            case "title":
                reader.nextToken();
                setTitle(reader.getText());
                break;
            case "ncrNumber":
                reader.nextToken();
                setNcrNumber(reader.getText());
                break;
            case "utcDates":
                reader.nextToken();
                setUtcDates(reader.getText());
                break;
            case "packageCode":
                reader.nextToken();
                setPackageCode(reader.getText());
                break;
            case "subcontractorCode":
                reader.nextToken();
                setSubcontractorCode(reader.getText());
                break;
            case "subcontractorDescription":
                reader.nextToken();
                setSubcontractorDescription(reader.getText());
                break;
            case "packageDescription":
                reader.nextToken();
                setPackageDescription(reader.getText());
                break;
            // The JSON name ncrRecordedBy fills the recordedBy property.
            case "ncrRecordedBy":
                reader.nextToken();
                setRecordedBy(reader.getText());
                break;
            case "ncrStatus":
                reader.nextToken();
                setNcrStatus(reader.getText());
                break;
            // GPS values are kept as text rather than parsed to numbers, so whatever formatting
            // the JSON used is preserved.
            case "gpsAlt":
                reader.nextToken();
                setGpsAlt(reader.getText());
                break;
            case "gpsHAcc":
                reader.nextToken();
                setGpsHAcc(reader.getText());
                break;
            case "gpsLat":
                reader.nextToken();
                setGpsLat(reader.getText());
                break;
            case "gpsLon":
                reader.nextToken();
                setGpsLon(reader.getText());
                break;
            case "gpsVAcc":
                reader.nextToken();
                setGpsVAcc(reader.getText());
                break;
            case "syveLix":
                reader.nextToken();
                setSyveLix(reader.getText());
                break;
            case "correctiveAction":
                reader.nextToken();
                // correctiveAction is the only field here read with getValueAsString(). That call
                // returns null for a JSON null and the text form for other scalars, whereas the
                // getText() calls return the current token's text.
                setCorrectiveAction(reader.getValueAsString());
                break;
            case "correctiveActionPackageCode":
                reader.nextToken();
                setCorrectiveActionPackageCode(reader.getText());
                break;
            case "correctiveActionPerson":
                reader.nextToken();
                setCorrectiveActionPerson(reader.getText());
                break;
            case "correctiveActionSubCode":
                reader.nextToken();
                setCorrectiveActionSubCode(reader.getText());
                break;
            case "correctiveActionSubDesc":
                reader.nextToken();
                setCorrectiveActionSubDesc(reader.getText());
                break;
            case "zone":
                reader.nextToken();
                setZone(reader.getText());
                break;
            case "floor":
                reader.nextToken();
                setFloor(reader.getText());
                break;
            case "flat":
                reader.nextToken();
                setFlat(reader.getText());
                break;
            case "room":
                reader.nextToken();
                setRoom(reader.getText());
                break;
            case "planX":
                reader.nextToken();
                setPlanX(reader.getText());
                break;
            case "planY":
                reader.nextToken();
                setPlanY(reader.getText());
                break;
            case "preventativeAction":
                reader.nextToken();
                // preventativeAction is stored on its own; hasPreventAction comes from a separate
                // JSON field and is not derived from it.
                setPreventativeAction(reader.getText());
                break;
            case "projectId":
                reader.nextToken();
                // Read through the setter like the other fields, even though that setter keeps
                // nothing.
                setProjectId(reader.getText());
                break;
            // Date values are read as Long; a missing or null field leaves the property null rather
            // than zero.
            case "dateReceivedJavaTime":
                reader.nextToken();
                // The VALUE_NULL check must come before getLongValue(), which accepts only numeric
                // tokens. Because the conditional pairs null with a primitive long, its type is
                // Long, so null reaches the setter without unboxing and a number such as 42
                // arrives boxed as Long 42.
                setDateReceived(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            case "dateClosedJavaTime":
                reader.nextToken();
                setDateClosed(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            case "ncrDateJavaTime":
                reader.nextToken();
                setNcrDate(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            case "occurrenceDateJavaTime":
                reader.nextToken();
                setOccurrenceDate(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            case "targetDateJavaTime":
                reader.nextToken();
                setTargetDate(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getLongValue());
                break;
            // Boolean flags map onto Boolean properties, which remain null when the field is
            // absent or null.
            case "hasDetails":
                reader.nextToken();
                // The same pattern applies with Boolean. getBooleanValue() accepts only true or
                // false tokens, so the null check runs first and a JSON null is stored as null
                // rather than false.
                setHasDetails(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getBooleanValue());
                break;
            case "ncrDetail":
                reader.nextToken();
                setNcrDetail(reader.getText());
                break;
            case "hasPreventAction":
                reader.nextToken();
                setHasPreventAction(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getBooleanValue());
                break;
            case "hasCorrectAction":
                reader.nextToken();
                // The JSON field is hasCorrectAction, while the property and its setter use
                // hasCorrectiveAction. A field spelled hasCorrectiveAction would fall to the
                // default case and be skipped.
                setHasCorrectiveAction(reader.getCurrentToken() == JsonToken.VALUE_NULL ? null : reader.getBooleanValue());
                break;
            // Unrecognised fields go through skipChildren() so the reader stays aligned on the next field
            // name.
            default:
                // On the first call the current token is the field name, so skipChildren() does
                // nothing. The loop's nextToken() then moves onto the value, which still carries
                // the unknown name, so this branch runs again and now skips a whole nested object
                // or array. A scalar value is passed over by the following nextToken().
                reader.skipChildren();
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
