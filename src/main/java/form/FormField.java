/*
 * Holds one form field and fills it key by key from a JSON object. Form's fieldData loop calls
 * parseField for each token, since this class has no parser constructor. How the value is decoded
 * depends on the fieldType already read from the same object, and list entries become ListValue
 * objects.
 */
package form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class FormField {

    private String                  defFieldConfigId;
    /**
     * Defaults to 0, which no value case matches, so a value seen before fieldType is skipped. For
     * {"value":42,"fieldType":3} value stays null, while {"fieldType":3,"value":42} stores Integer
     * 42.
     */
    private int                     fieldType;
    private String                  fieldId;
    private Object                  value;
    private Long                    valueJavaTime;
    private List<ListValue>         valueList = new ArrayList<>();

    public FormField() {
    }

    public String getDefFieldConfigId() {
        return defFieldConfigId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public List<ListValue> getValueList() {
        return valueList;
    }

    public Object getValue() {
        return value;
    }

    public Long getValueJavaTime() {
        return valueJavaTime;
    }

    public void parseField(JsonParser parser) throws IOException {

        switch (parser.getCurrentName()) {

            case "defFieldConfigId":
                parser.nextToken();
                defFieldConfigId = parser.getText();
                break;
            case "value":
                parser.nextToken();
                switch (fieldType) {
                    case 1:                 // String
                    case 8:
                        value =             parser.getText();
                        break;
                    case 2:                 // Boolean
                        value =             parser.getBooleanValue();
                        break;
                    case 3:                 // Integer
                        value =             parser.getIntValue();
                        break;
                    case 4:                 // Double
                        value =             parser.getDoubleValue();
                        break;
                    case 5:                 // Date/Time
                    // Types 5 to 7 consume the value token without storing it. The date or time
                    // comes from valueJavaTime instead, which is kept only for type 5.
                    case 6:
                    case 7:
                        break;
                    default:
                        // This branch also skips an object or array value, so the caller's loop
                        // resumes at the next key.
                        parser.skipChildren();
                        break;
                }
                break;
            case "valueJavaTime":
                // only kept when "fieldType" came earlier and marks a date/time
                parser.nextToken();
                if (fieldType == 5)
                    valueJavaTime =  parser.getLongValue();
                break;
            case "valueList":
                if (JsonToken.START_ARRAY.equals(parser.nextToken())) {
                    // Each array element becomes one ListValue holding the element's text. A
                    // non-array value is consumed by the nextToken above and adds nothing.
                    while (!JsonToken.END_ARRAY.equals(parser.nextToken())) {
                        ListValue lv = new ListValue();
                        lv.readValue(parser);
                        valueList.add(lv);
                    }
                }
                break;
            case "fieldType":
                parser.nextToken();
                fieldType = parser.getIntValue();
                break;
            case "fieldId":
                parser.nextToken();
                setFieldId(parser.getText());
                break;
            default:
                parser.skipChildren();
                break;
        }
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
