/*
 * Holds one form's scalar properties, location and GPS or plan coordinates, and the list of its
 * field entries, all filled from a JSON object streamed through a Jackson JsonParser. The parser
 * constructor loops to the object's END_OBJECT and calls parseField on each token. parseField
 * matches the key, advances to the value and stores it; for fieldData it walks an array of
 * objects, building a FormField for each and feeding it every token up to that object's
 * END_OBJECT. FormField is therefore filled by this class's loop rather than by a constructor of
 * its own. Unknown keys are skipped, and nested values are jumped over by skipChildren.
 */
package form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * POJO for a form parsed from a JSON form object.
 */
public class Form {

    /**
     * A primitive int, so a missing "bravoTec" reads as 0, not null.
     */
    private int                     bravoTec;
    private String                  contraSubcontractorCode;
    private String                  createdBy;
    private Long                    createdDateJavaTime;
    private String                  currentEditorsName;
    /**
     * Boxed, so it stays null when currentStep is absent, unlike bravoTec.
     */
    private Integer                 currentStep;
    /**
     * Starts as an empty list, so getFieldData returns an empty list rather than null when the
     * JSON has no fieldData. A repeated fieldData key appends to this same list.
     */
    private List<FormField>         fieldData = new ArrayList<>();
    private String                  formConfigDefId;
    private Long                    hubConfigDateTimeJavaTime;
    private String                  hubFormId;
    private String                  locationA;
    private String                  locationB;
    private String                  locationC;
    private String                  locationD;
    private String                  sequentialNumberOnly;
    private String                  sequentialNumberPrefix;
    private String                  signee;
    private String                  packageCode;
    private String                  projectId;
    /**
     * The GPS and plan values are boxed Doubles, so absent keys leave them null. getDoubleValue
     * also accepts integer tokens, so 12 is stored as 12.0.
     */
    private Double                  gpsLat;
    private Double                  gpsLon;
    private Double                  gpsAlt;
    private Double                  gpsHAcc;
    private Double                  gpsVAcc;
    private Double                  planX;
    private Double                  planY;
    private String                  status;
    private String                  subbieCode;

    public Form() {
        super();
    }

    public String getStatus() {
        return status;
    }

    public String getSubbieCode() {
        return subbieCode;
    }



    /**
     * Called with the parser on a FIELD_NAME token. Each known case advances once to the value and
     * reads it, leaving the parser on that value for the caller's next nextToken.
     */
    public void parseField(JsonParser parser) throws IOException {

        switch(parser.getCurrentName()) {
            case "bravoTec":
                parser.nextToken();
                // getIntValue throws on a JSON null or on a string token, so these numeric keys
                // expect plain numbers.
                bravoTec =                  parser.getIntValue();
                break;
            case "contraSubcontractorCode":
                parser.nextToken();
                contraSubcontractorCode =       parser.getText();
                break;
            case "createdBy":
                parser.nextToken();
                createdBy =                     parser.getText();
                break;
            case "createdDateJavaTime":
                parser.nextToken();
                createdDateJavaTime =           parser.getLongValue();
                break;
            case "currentEditorsName":
                parser.nextToken();
                currentEditorsName =            parser.getText();
                break;
            case "currentStep":
                parser.nextToken();
                currentStep =                   parser.getIntValue();
                break;
            case "fieldData":
                // A non-array value, such as null, is consumed by this nextToken and leaves
                // fieldData unchanged.
                if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                    // Each START_OBJECT begins a new field. The loop ends on the first token that
                    // is not START_OBJECT, normally the array's END_ARRAY, which is then already
                    // consumed. For [{"fieldId":"a"},{"fieldId":"b"}], two FormFields are appended
                    // in order.
                    while (JsonToken.START_OBJECT.equals(parser.nextToken())) {
                        FormField field = new FormField();
                        // Mirrors the constructors' object loop: every token up to this element's
                        // END_OBJECT goes to FormField.parseField, which skips its own unknown
                        // keys.
                        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
                            field.parseField(parser);
                        }
                        // The field is added only after its object is fully read, so a partly read
                        // field is never in the list when parsing throws.
                        fieldData.add(field);
                    }
                }
                break;
            case "formConfigDefId":
                parser.nextToken();
                formConfigDefId =               parser.getText();
                break;
            case "hubConfigDateTimeJavaTime":
                parser.nextToken();
                hubConfigDateTimeJavaTime =     parser.getLongValue();
                break;
            case "hubFormId":
                parser.nextToken();
                hubFormId =                     parser.getText();
                break;
            case "locationA":
                parser.nextToken();
                locationA =                     parser.getText();
                break;
            case "locationB":
                parser.nextToken();
                locationB =                     parser.getText();
                break;
            case "locationC":
                parser.nextToken();
                locationC =                     parser.getText();
                break;
            case "locationD":
                parser.nextToken();
                locationD =                     parser.getText();
                break;
            case "sequentialNumberOnly":
                parser.nextToken();
                sequentialNumberOnly =          parser.getText();
                break;
            case "sequentialNumberPrefix":
                parser.nextToken();
                sequentialNumberPrefix =        parser.getText();
                break;
            case "signee":
                parser.nextToken();
                signee =                        parser.getText();
                break;
            case "packageCode":
                parser.nextToken();
                packageCode =                   parser.getText();
                break;
            case "projectId":
                parser.nextToken();
                projectId =                     parser.getText();
                break;
            case "gpsLat":
                parser.nextToken();
                gpsLat =                        parser.getDoubleValue();
                break;
            case "gpsLon":
                parser.nextToken();
                gpsLon =                        parser.getDoubleValue();
                break;
            case "gpsAlt":
                parser.nextToken();
                gpsAlt =                        parser.getDoubleValue();
                break;
            case "gpsHAcc":
                parser.nextToken();
                gpsHAcc =                       parser.getDoubleValue();
                break;
            case "gpsVAcc":
                parser.nextToken();
                gpsVAcc =                       parser.getDoubleValue();
                break;
            case "planX":
                parser.nextToken();
                planX =                         parser.getDoubleValue();
                break;
            case "planY":
                parser.nextToken();
                planY =                         parser.getDoubleValue();
                break;
            case "status":
                parser.nextToken();
                // status and subbieCode, like the other text keys, are read with getText, which
                // returns the text "null" for a JSON null.
                status =                        parser.getText();
                break;
            case "subbieCode":
                parser.nextToken();
                subbieCode =                    parser.getText();
                break;
            // skipChildren does nothing on an unknown key's FIELD_NAME. The next turn lands on
            // that key's value, which still carries the key's name, and skips a nested object or
            // array there.
            default:
                parser.skipChildren();
                break;
        }
    }

    public int getBravoTec() {
        return bravoTec;
    }

    public String getContraSubcontractorCode() {
        return contraSubcontractorCode;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Long getCreatedDateJavaTime() {
        return createdDateJavaTime;
    }

    public String getCurrentEditorsName() {
        return currentEditorsName;
    }

    public Integer getCurrentStep() {
        return currentStep;
    }

    public String getFormConfigDefId() {
        return formConfigDefId;
    }

    public Double getGpsAlt() {
        return gpsAlt;
    }

    public Double getGpsHAcc() {
        return gpsHAcc;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public Double getGpsLon() {
        return gpsLon;
    }

    public Double getGpsVAcc() {
        return gpsVAcc;
    }

    public Long getHubConfigDateTimeJavaTime() {
        return hubConfigDateTimeJavaTime;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this Form.
     */
    public List<FormField> getFieldData() {
        return fieldData;
    }

    public String getHubFormId() {
        return hubFormId;
    }

    public String getLocationA() {
        return locationA;
    }

    public String getLocationB() {
        return locationB;
    }

    public String getLocationC() {
        return locationC;
    }

    public String getLocationD() {
        return locationD;
    }

    public String getSequentialNumberOnly() {
        return sequentialNumberOnly;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public Double getPlanX() {
        return planX;
    }

    public Double getPlanY() {
        return planY;
    }

    public String getSequentialNumberPrefix() {
        return sequentialNumberPrefix;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSignee() {
        return signee;
    }

    /**
     * Expects the parser on the form object's START_OBJECT and leaves it on the matching
     * END_OBJECT.
     */
    public Form(JsonParser parser) throws IOException {
        this();

        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            parseField(parser);
        }
    }
}
