/*
 * Holds one field of a form: its page and position, its sizes, type codes, label and bounds, and
 * four lists of values. readField handles one property per call and is driven by the element loop
 * in Form. Integer and long properties are read with getIntValue and getLongValue, so their JSON
 * values must be numbers, while string properties use getText or getValueAsString. The three value
 * lists hand the token of each array element to a small reader that stores its text; mobPrefs
 * elements are objects and are read property by property.
 */
package form2;

import static com.fasterxml.jackson.core.JsonToken.END_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

public class FormField {

    @Getter
    @Setter
    private Integer pageNumber;

    @Getter
    @Setter
    private Integer xPos;

    @Getter
    @Setter
    private Integer yPos;

    @Getter
    @Setter
    private Integer type;

    @Getter
    @Setter
    private Integer height;

    @Getter
    @Setter
    private Integer width;

    @Getter
    @Setter
    private Integer fieldHeight;

    @Getter
    @Setter
    private Integer fieldWidth;

    @Getter
    @Setter
    private Integer step;

    @Getter
    @Setter
    private Integer displayOneLine;

    @Getter
    @Setter
    private Integer dynamicListValue;

    @Getter
    private List<ListValue> listValues = new ArrayList<>();

    @Getter
    private List<MobilePref> mobPrefs = new ArrayList<>();

    @Getter
    private List<InfoValue> infoValues = new ArrayList<>();

    @Getter
    private List<DefaultValue> defValues = new ArrayList<>();

    @Getter
    @Setter
    private Integer forcePhoto;

    @Getter
    @Setter
    private Integer photoSelfie;

    @Getter
    @Setter
    private String fieldId;

    @Getter
    @Setter
    private String fieldSupersededId;

    @Getter
    @Setter
    private Integer fieldFormat;

    @Getter
    @Setter
    private String label;

    @Getter
    @Setter
    private String placeholder;

    @Getter
    @Setter
    private String max;

    @Getter
    @Setter
    private String min;

    @Getter
    @Setter
    private Integer dynamicListEnabled;

    @Getter
    @Setter
    private Integer fieldStatus;

    @Getter
    @Setter
    private Long lastUpdatedDateTimeJavaTime;

    @Getter
    @Setter
    private Integer order;

    @Getter
    @Setter
    private Long createdDateTimeJavaTime;



    public FormField() {
    }

    /**
     * Precondition: the current token is a field name. Known scalar keys step once onto the value
     * and leave the following nextToken to the caller.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "pageNumber":
                parser.nextToken();
                // The generated setter boxes the int from getIntValue. Unlike Form, this code does
                // not map a JSON null to a null Integer.
                setPageNumber(parser.getIntValue());
                break;
            case "xPos":
                parser.nextToken();
                setXPos(parser.getIntValue());
                break;
            case "yPos":
                parser.nextToken();
                setYPos(parser.getIntValue());
                break;
            case "type":
                parser.nextToken();
                setType(parser.getIntValue());
                break;
            case "height":
                parser.nextToken();
                setHeight(parser.getIntValue());
                break;
            case "width":
                parser.nextToken();
                setWidth(parser.getIntValue());
                break;
            case "fieldHeight":
                parser.nextToken();
                setFieldHeight(parser.getIntValue());
                break;
            case "fieldWidth":
                parser.nextToken();
                setFieldWidth(parser.getIntValue());
                break;
            case "step":
                parser.nextToken();
                setStep(parser.getIntValue());
                break;
            case "displayOneLine":
                parser.nextToken();
                setDisplayOneLine(parser.getIntValue());
                break;
            case "dynamicListValue":
                parser.nextToken();
                setDynamicListValue(parser.getIntValue());
                break;
            case "listValues":
                // For an array value, tokens are taken one by one until END_ARRAY, and each
                // becomes a ListValue holding its text, so ["A","B"] yields two entries, "A" and
                // "B". A value that is not an array, such as null, is consumed and the list stays
                // as it was.
                if (START_ARRAY.equals(parser.nextToken())) {
                    while (!END_ARRAY.equals(parser.nextToken())) {
                        ListValue listValue = new ListValue();
                        listValue.read(parser);
                        // The list is created with the object and is only appended to, so a
                        // repeated listValues key adds to the earlier entries.
                        getListValues().add(listValue);
                    }
                }
                break;
            case "mobPrefs":
                if (START_ARRAY.equals(parser.nextToken())) {
                    // Unlike the three value lists, the mobPrefs elements are objects. Each
                    // START_OBJECT starts a MobilePref, the inner loop passes it one property name
                    // at a time until END_OBJECT, and the outer loop stops at END_ARRAY.
                    while (START_OBJECT.equals(parser.nextToken())) {
                        MobilePref mobPref = new MobilePref();
                        while (!END_OBJECT.equals(parser.nextToken())) {
                            mobPref.read(parser);
                        }
                        getMobPrefs().add(mobPref);
                    }
                }
                break;
            case "infoValues":
                if (START_ARRAY.equals(parser.nextToken())) {
                    // Uses the same token-by-token loop as listValues, producing InfoValue
                    // entries.
                    while (!END_ARRAY.equals(parser.nextToken())) {
                        InfoValue infoValue = new InfoValue();
                        infoValue.read(parser);
                        getInfoValues().add(infoValue);
                    }
                }
                break;
            case "defValues":
                if (START_ARRAY.equals(parser.nextToken())) {
                    // Uses the same loop again for DefaultValue entries; for example, ["0"] gives
                    // one entry with the text "0".
                    while (!END_ARRAY.equals(parser.nextToken())) {
                        DefaultValue defValue = new DefaultValue();
                        defValue.read(parser);
                        getDefValues().add(defValue);
                    }
                }
                break;
            case "forcePhoto":
                parser.nextToken();
                setForcePhoto(parser.getIntValue());
                break;
            case "photoSelfie":
                parser.nextToken();
                setPhotoSelfie(parser.getIntValue());
                break;
            case "fieldId":
                parser.nextToken();
                // getText turns a JSON null into the text "null", whereas getValueAsString, used
                // for fieldSupersededId below, gives a Java null.
                setFieldId(parser.getText());
                break;
            case "fieldSupersededId":
                parser.nextToken();
                setFieldSupersededId(parser.getValueAsString());
                break;
            case "fieldFormat":
                parser.nextToken();
                setFieldFormat(parser.getIntValue());
                break;
            case "label":
                parser.nextToken();
                setLabel(parser.getValueAsString());
                break;
            case "placeholder":
                parser.nextToken();
                setPlaceholder(parser.getValueAsString());
                break;
            case "max":
                parser.nextToken();
                setMax(parser.getValueAsString());
                break;
            case "min":
                parser.nextToken();
                setMin(parser.getValueAsString());
                break;
            case "dynamicListEnabled":
                parser.nextToken();
                setDynamicListEnabled(parser.getIntValue());
                break;
            case "fieldStatus":
                parser.nextToken();
                setFieldStatus(parser.getIntValue());
                break;
            case "lastUpdatedDateTimeJavaTime":
                parser.nextToken();
                // getLongValue keeps values beyond the int range, which getIntValue would reject.
                setLastUpdatedDateTimeJavaTime(parser.getLongValue());
                break;
            case "order":
                parser.nextToken();
                setOrder(parser.getIntValue());
                break;
            case "createdDateTimeJavaTime":
                parser.nextToken();
                setCreatedDateTimeJavaTime(parser.getLongValue());
                break;
            case "lastUpdatedDateTime":
                parser.nextToken();
                // The text is consumed but the setter drops it; lastUpdatedDateTimeJavaTime
                // carries the stored value.
                setLastUpdatedDateTime(parser.getText());
                break;
            case "createdDateTime":
                parser.nextToken();
                // This text is likewise consumed and dropped; only createdDateTimeJavaTime is
                // stored.
                setCreatedDateTime(parser.getText());
                break;
            // Unknown keys go to skipChildren() so that following keys are still parsed.
            default:
                parser.skipChildren();
                break;
        }
    }

    // The value is read but not stored.
    public void setLastUpdatedDateTime(String dateTime) {
    }

    // The value is read but not stored.
    public void setCreatedDateTime(String dateTime) {
    }
}
