package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class AnswerSnagRecord {

    private Long snagId;
    private String uniqueKey;
    private String uniqueAnswerKey;
    private String status;

    /**
     * Reads keys until t() returns END_OBJECT, so the parser must already be positioned inside the
     * object.
     */
    public AnswerSnagRecord(final JsonParser parser) throws IOException {
        while (!JsonToken.END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    public Long getSnagId() {
        return snagId;
    }

    public String getStatus() {
        return status;
    }

    public String getUniqueAnswerKey() {
        return uniqueAnswerKey;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Same per-key rule as the other records: t() is called before each value, unknown keys go to
     * u(), and a later duplicate replaces an earlier one.
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "snagId":
                parser.t();
                this.setSnagId(parser.n());
                break;
            case "uniqueKey":
                parser.t();
                this.setUniqueKey(parser.p());
                break;
            case "uniqueAnswerKey":
                parser.t();
                this.setUniqueAnswerKey(parser.p());
                break;
            case "status":
                parser.t();
                this.setStatus(parser.p());
                break;
            case "inspectionsItemId":
                parser.t();
                this.setInspectionsItemId(parser.n());
                break;
            case "inspectionDataId":
                parser.t();
                this.setInspectionDataId(parser.n());
                break;
            default:
                parser.u();
        }
    }

    public void setSnagId(Long snagId) {
        this.snagId = snagId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUniqueAnswerKey(String uniqueAnswerKey) {
        this.uniqueAnswerKey = uniqueAnswerKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setInspectionDataId(Long inspectionDataId) {
    }

    public void setInspectionsItemId(Long inspectionsItemId) {
    }

}
