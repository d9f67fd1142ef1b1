package inspection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Top-level inspection record, built empty or from the parser. The two lists start empty and only
 * grow while parsing, so a repeated array key appends rather than replaces.
 */
public class Checklist {

    private Long inspectionDataId;
    private Long inspectionId;
    private String createdUsername;
    private String sequencialNumber;
    private Long dateCreatedClientJavaTime;
    private Long dateLastEditedClientJavaTime;
    private String closedComment;
    private Double lat;
    private Double lng;
    private Double alt;
    private Double horAcc;
    private Double vertAcc;
    private String lastEditedUsername;
    private String location1;
    private String location2;
    private String location3;
    private String location4;
    private Double planX;
    private Double planY;
    private String originator;
    private String subcontractor;
    private String status;
    private List<AnswerRecord> dataAnswers = new ArrayList<AnswerRecord>();
    private List<ChecklistField> dataFields = new ArrayList<ChecklistField>();

    public Checklist() {
    }

    /**
     * Reads keys until t() returns END_OBJECT. Each readField call consumes one key and its whole
     * value, nested arrays included.
     */
    public Checklist(final JsonParser parser) throws IOException {
        this();
        while (!JsonToken.END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    public Double getAlt() {
        return alt;
    }

    public String getClosedComment() {
        return closedComment;
    }

    public String getCreatedUsername() {
        return createdUsername;
    }

    public Long getDateCreatedClientJavaTime() {
        return dateCreatedClientJavaTime;
    }

    public Long getDateLastEditedClientJavaTime() {
        return dateLastEditedClientJavaTime;
    }

    public Double getHorAcc() {
        return horAcc;
    }

    /**
     * Returns the live list, so callers' changes show here.
     */
    public List<AnswerRecord> getDataAnswers() {
        return dataAnswers;
    }

    public List<ChecklistField> getDataFields() {
        return dataFields;
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public Long getInspectionId() {
        return inspectionId;
    }

    public String getLastEditedUsername() {
        return lastEditedUsername;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getLocation1() {
        return location1;
    }

    public String getLocation2() {
        return location2;
    }

    public String getLocation3() {
        return location3;
    }

    public String getLocation4() {
        return location4;
    }

    public String getOriginator() {
        return originator;
    }

    public Double getPlanX() {
        return planX;
    }

    public Double getPlanY() {
        return planY;
    }

    public String getSequencialNumber() {
        return sequencialNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getSubcontractor() {
        return subcontractor;
    }

    public Double getVertAcc() {
        return vertAcc;
    }

    /**
     * Simple keys call t() and then read, and a repeated simple key keeps the last value. The keys
     * loc1 to loc4 fill location1 to location4.
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "inspectionDataId":
                parser.t();
                this.inspectionDataId = parser.n();
                break;
            case "inspectionId":
                parser.t();
                this.inspectionId = parser.n();
                break;
            case "createdUsername":
                parser.t();
                this.createdUsername = parser.p();
                break;
            case "sequencialNumber":
                parser.t();
                this.sequencialNumber = parser.p();
                break;
            case "dateCreatedClientJavaTime":
                parser.t();
                this.dateCreatedClientJavaTime = parser.n();
                break;
            case "dateLastEditedClientJavaTime":
                parser.t();
                this.dateLastEditedClientJavaTime = parser.n();
                break;
            case "closedComment":
                parser.t();
                this.closedComment = parser.p();
                break;
            case "lat":
                parser.t();
                this.lat = parser.k();
                break;
            case "lng":
                parser.t();
                this.lng = parser.k();
                break;
            case "alt":
                parser.t();
                this.alt = parser.k();
                break;
            case "horAcc":
                parser.t();
                this.horAcc = parser.k();
                break;
            case "vertAcc":
                parser.t();
                this.vertAcc = parser.k();
                break;
            case "lastEditedUsername":
                parser.t();
                this.lastEditedUsername = parser.p();
                break;
            case "loc1":
                parser.t();
                this.location1 = parser.p();
                break;
            case "loc2":
                parser.t();
                this.location2 = parser.p();
                break;
            case "loc3":
                parser.t();
                this.location3 = parser.p();
                break;
            case "loc4":
                parser.t();
                this.location4 = parser.p();
                break;
            case "planX":
                parser.t();
                this.planX = parser.k();
                break;
            case "planY":
                parser.t();
                this.planY = parser.k();
                break;
            case "originator":
                parser.t();
                this.originator = parser.p();
                break;
            case "subcontractor":
                parser.t();
                this.subcontractor = parser.p();
                break;
            case "status":
                parser.t();
                this.status = parser.p();
                break;
            // Reads elements only if t() returns START_ARRAY; any other value leaves the list
            // unchanged. The loop stops at the first token that is not START_OBJECT. Inside each
            // object, keys go to AnswerRecord.readField until END_OBJECT.
            case "inspectionDataAnswers":
                if (JsonToken.START_ARRAY.equals(parser.t())) {
                    while (JsonToken.START_OBJECT.equals(parser.t())) {
                        AnswerRecord answerRecord = new AnswerRecord();
                        while (!JsonToken.END_OBJECT.equals(parser.t())) {
                            answerRecord.readField(parser);
                        }
                        dataAnswers.add(answerRecord);
                    }
                }
                break;
            // Same array walk with ChecklistField. Inside each object the type key must come
            // before value.
            case "inspectionDataFields":
                if (JsonToken.START_ARRAY.equals(parser.t())) {
                    while (JsonToken.START_OBJECT.equals(parser.t())) {
                        ChecklistField checklistField = new ChecklistField();
                        while (!JsonToken.END_OBJECT.equals(parser.t())) {
                            checklistField.readField(parser);
                        }
                        dataFields.add(checklistField);
                    }
                }
                break;
            default:
                parser.u();
        }
    }

}
