package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Only inspectionDataId is kept. projectId, inspectionId and sequencialNumber are read and dropped
 * so their values are consumed, and other keys go to u().
 */
public class InspectionRef {

    private Long inspectionDataId;

    public InspectionRef(final JsonParser parser) throws IOException {
        while (!JsonToken.END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public void readField(JsonParser parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "inspectionDataId":
                parser.t();
                this.inspectionDataId = parser.n();
                break;
            case "projectId":
                parser.t();
                parser.p();
                break;
            case "inspectionId":
                parser.t();
                parser.n();
                break;
            case "sequencialNumber":
                parser.t();
                parser.p();
                break;
            default:
                parser.u();
        }
    }

}
