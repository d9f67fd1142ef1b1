/*
 * Parses one element of a checklist's inspectionDataFields array, with Checklist.readField calling
 * readField for each key. value is typed by inspectionsFieldTypeDefId, so that key has to come
 * before value or valueJavaTime in the element.
 */
package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;

public class ChecklistField {

    private Long inspectionsFieldDefId;
    private Integer inspectionsFieldTypeDefId;
    private Object value;
    private String uniqueKey;

    public Long getInspectionsFieldDefId() {
        return inspectionsFieldDefId;
    }

    public Integer getInspectionsFieldTypeDefId() {
        return this.inspectionsFieldTypeDefId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public Object getValue() {
        return value;
    }

    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        switch (key) {
            case "inspectionsFieldDefId":
                parser.nextToken();
                this.inspectionsFieldDefId = parser.getLongValue();
                break;
            case "inspectionsFieldTypeDefId":
                parser.nextToken();
                this.inspectionsFieldTypeDefId = parser.getIntValue();
                break;
            case "uniqueKey":
                parser.nextToken();
                this.uniqueKey = parser.getText();
                break;
            case "value":
                parser.nextToken();
                // The field type decides how the value is read
                switch (inspectionsFieldTypeDefId) {
                    case 1:
                        this.value = parser.getText();
                        break;
                    case 2:
                        this.value = parser.getBooleanValue();
                        break;
                    case 3:
                        this.value = parser.getIntValue();
                        break;
                    case 4:
                        this.value = parser.getDoubleValue();
                        break;
                    default:
                }
                break;
            case "valueJavaTime":
                parser.nextToken();
                // Only type 5 takes its value from valueJavaTime, as a Long; for other types the
                // token is stepped over and dropped.
                if (inspectionsFieldTypeDefId.intValue() == 5) {
                    this.value = parser.getLongValue();
                }
                break;
            case "inspectionDataId":
                // Read only to step over the value; it is not kept.
                parser.nextToken();
                parser.getLongValue();
                break;
            default:
                parser.skipChildren();
        }
    }
}
