/*
 * Parses one snag object straight from the stream into four kept values, snagId, uniqueKey,
 * uniqueAnswerKey and status, each stored through its setter. The public setters also let code
 * outside the parser change them, and the getters expose exactly these four.
 */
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
     * Reads keys until nextToken() returns END_OBJECT, so the parser must already be positioned inside the
     * object.
     */
    public AnswerSnagRecord(final JsonParser parser) throws IOException {
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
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
     * Same per-key rule as the other records: nextToken() is called before each value, unknown keys go to
     * skipChildren(), and a later duplicate replaces an earlier one.
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        // Unknown keys reach default twice: skipChildren() ignores the FIELD_NAME, and on the next
        // loop step the value token still reports the same name, so an object or array value is
        // skipped on that second pass.
        switch (key) {
            case "snagId":
                parser.nextToken();
                this.setSnagId(parser.getLongValue());
                break;
            case "uniqueKey":
                parser.nextToken();
                this.setUniqueKey(parser.getText());
                break;
            case "uniqueAnswerKey":
                parser.nextToken();
                this.setUniqueAnswerKey(parser.getText());
                break;
            case "status":
                parser.nextToken();
                this.setStatus(parser.getText());
                break;
            // These two values are read so the parser steps past them; the setters they go to keep
            // no field, and no getter returns them.
            case "inspectionsItemId":
                parser.nextToken();
                this.setInspectionsItemId(parser.getLongValue());
                break;
            case "inspectionDataId":
                parser.nextToken();
                this.setInspectionDataId(parser.getLongValue());
                break;
            default:
                parser.skipChildren();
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
