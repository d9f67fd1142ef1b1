/*
 * Builds one checklist from a streaming JSON parser: scalar keys fill the fields, and the two
 * array keys build nested records by handing each key of each element object to
 * AnswerRecord.readField or ChecklistField.readField. The caller positions the parser so the
 * constructor's first nextToken() returns the first key, and the constructor stops at the matching
 * END_OBJECT. The no-argument constructor gives an empty record whose lists are ready for
 * readField to append to.
 */
package inspection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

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
    /**
     * Both lists start empty and are never replaced, so their getters do not return null, and a
     * repeated inspectionDataAnswers or inspectionDataFields key appends to the earlier elements
     * instead of replacing them.
     */
    private List<AnswerRecord> dataAnswers = new ArrayList<AnswerRecord>();
    private List<ChecklistField> dataFields = new ArrayList<ChecklistField>();

    /**
     * Used by the parsing constructor and by callers that fill a checklist without a parser; every
     * scalar field then starts null and both lists empty.
     */
    public Checklist() {
    }

    /**
     * Reads keys until nextToken() returns END_OBJECT. Each readField call consumes one key and its whole
     * value, nested arrays included.
     */
    public Checklist(final JsonParser parser) throws IOException {
        this();
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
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
     * Returns the live list, so callers that add or remove elements change this checklist.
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
     * Simple keys call nextToken() and then read, and a repeated simple key keeps the last value. The keys
     * loc1 to loc4 fill location1 to location4.
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        switch (key) {
            // inspectionDataId, inspectionId and dateCreatedClientJavaTime use getLongValue with
            // no VALUE_NULL check; only dateLastEditedClientJavaTime below turns a JSON null into
            // null.
            case "inspectionDataId":
                parser.nextToken();
                this.inspectionDataId = parser.getLongValue();
                break;
            case "inspectionId":
                parser.nextToken();
                this.inspectionId = parser.getLongValue();
                break;
            case "createdUsername":
                parser.nextToken();
                // Text keys use getValueAsString(), which gives null for a JSON null and the text
                // form of a number or boolean, so a sequencialNumber of 12 is stored as "12".
                this.createdUsername = parser.getValueAsString();
                break;
            case "sequencialNumber":
                parser.nextToken();
                this.sequencialNumber = parser.getValueAsString();
                break;
            case "dateCreatedClientJavaTime":
                parser.nextToken();
                this.dateCreatedClientJavaTime = parser.getLongValue();
                break;
            case "dateLastEditedClientJavaTime":
                parser.nextToken();
                // nextToken() has already moved onto the value, so getCurrentToken() is the value
                // token; {"dateLastEditedClientJavaTime": null} leaves the field null.
                this.dateLastEditedClientJavaTime =
                        parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getLongValue();
                break;
            case "closedComment":
                parser.nextToken();
                this.closedComment = parser.getValueAsString();
                break;
            // The coordinate, accuracy and plan keys use getDoubleValue, which also accepts an
            // integer token, so a lat of 52 is stored as 52.0.
            case "lat":
                parser.nextToken();
                this.lat = parser.getDoubleValue();
                break;
            case "lng":
                parser.nextToken();
                this.lng = parser.getDoubleValue();
                break;
            case "alt":
                parser.nextToken();
                this.alt = parser.getDoubleValue();
                break;
            case "horAcc":
                parser.nextToken();
                this.horAcc = parser.getDoubleValue();
                break;
            case "vertAcc":
                parser.nextToken();
                this.vertAcc = parser.getDoubleValue();
                break;
            case "lastEditedUsername":
                parser.nextToken();
                this.lastEditedUsername = parser.getValueAsString();
                break;
            case "loc1":
                parser.nextToken();
                this.location1 = parser.getValueAsString();
                break;
            case "loc2":
                parser.nextToken();
                this.location2 = parser.getValueAsString();
                break;
            case "loc3":
                parser.nextToken();
                this.location3 = parser.getValueAsString();
                break;
            case "loc4":
                parser.nextToken();
                this.location4 = parser.getValueAsString();
                break;
            case "planX":
                parser.nextToken();
                this.planX = parser.getDoubleValue();
                break;
            case "planY":
                parser.nextToken();
                this.planY = parser.getDoubleValue();
                break;
            case "originator":
                parser.nextToken();
                this.originator = parser.getValueAsString();
                break;
            case "subcontractor":
                parser.nextToken();
                this.subcontractor = parser.getValueAsString();
                break;
            case "status":
                parser.nextToken();
                this.status = parser.getValueAsString();
                break;
            // Reads elements only if nextToken() returns START_ARRAY; any other value leaves the list
            // unchanged. The loop stops at the first token that is not START_OBJECT. Inside each
            // object, keys go to AnswerRecord.readField until END_OBJECT.
            case "inspectionDataAnswers":
                // For "inspectionDataAnswers": [{"answer": 1}, {"answer": 2}] the first
                // nextToken() returns START_ARRAY, each START_OBJECT starts a record, and
                // END_ARRAY ends the outer loop after two AnswerRecords are appended, leaving the
                // parser on END_ARRAY for the constructor's next step.
                if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                    while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                        AnswerRecord answerRecord = new AnswerRecord();
                        // nextToken() runs before each readField, so AnswerRecord.readField always
                        // finds the parser on a key, as it requires.
                        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
                            answerRecord.readField(parser);
                        }
                        dataAnswers.add(answerRecord);
                    }
                }
                break;
            case "inspectionDataFields":
                // Same shape as inspectionDataAnswers, but each element goes to
                // ChecklistField.readField, where the order of keys inside the element decides how
                // value is read.
                if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                    while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                        ChecklistField checklistField = new ChecklistField();
                        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
                            checklistField.readField(parser);
                        }
                        dataFields.add(checklistField);
                    }
                }
                break;
            default:
                // An unknown key lands here twice: skipChildren() does nothing on the FIELD_NAME,
                // then the next loop step moves to the value, which keeps the same current name,
                // and skipChildren() skips it if it is an object or array.
                parser.skipChildren();
        }
    }

}
