package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;

/**
 * Filled by Checklist through readField only. The type of value depends on
 * inspectionsFieldTypeDefId.
 */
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
        String key = parser.h();
        switch (key) {
            case "inspectionsFieldDefId":
                parser.t();
                this.inspectionsFieldDefId = parser.n();
                break;
            case "inspectionsFieldTypeDefId":
                parser.t();
                this.inspectionsFieldTypeDefId = parser.m();
                break;
            case "uniqueKey":
                parser.t();
                this.uniqueKey = parser.p();
                break;
            // inspectionsFieldTypeDefId must already have been read when this key arrives. Types 1
            // to 4 each use a different read call, and any other type leaves value unchanged.
            case "value":
                parser.t();
                // The field type decides how the value is read
                switch (inspectionsFieldTypeDefId) {
                    case 1:
                        this.value = parser.p();
                        break;
                    case 2:
                        this.value = parser.f();
                        break;
                    case 3:
                        this.value = parser.m();
                        break;
                    case 4:
                        this.value = parser.k();
                        break;
                    default:
                }
                break;
            // Only type 5 takes its value from this key, stored as a Long. For other types value
            // is left as it was, and the type key must still come first.
            case "valueJavaTime":
                parser.t();
                if (inspectionsFieldTypeDefId.intValue() == 5) {
                    this.value = parser.n();
                }
                break;
            // Read and discarded so the value is consumed.
            case "inspectionDataId":
                parser.t();
                parser.n();
                break;
            default:
                parser.u();
        }
    }
}
