/*
 * Reads a reference object from a streaming JSON parser and keeps just its inspectionDataId, which
 * stays null if the key is absent.
 */
package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Only inspectionDataId is kept. projectId, inspectionId and sequencialNumber are read and dropped
 * so their values are consumed, and other keys go to skipChildren().
 */
public class InspectionRef {

    private Long inspectionDataId;

    public InspectionRef(final JsonParser parser) throws IOException {
        // Stops at END_OBJECT, so the caller leaves the parser where the first nextToken() returns
        // the first key.
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            readField(parser);
        }
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        switch (key) {
            case "inspectionDataId":
                parser.nextToken();
                this.inspectionDataId = parser.getLongValue();
                break;
            case "projectId":
                parser.nextToken();
                parser.getText();
                break;
            case "inspectionId":
                parser.nextToken();
                parser.getLongValue();
                break;
            case "sequencialNumber":
                parser.nextToken();
                parser.getText();
                break;
            // Unknown keys reach here twice: once on the name, where skipChildren() does nothing,
            // and once on the value, which it skips if it is an object or array.
            default:
                parser.skipChildren();
        }
    }

}
