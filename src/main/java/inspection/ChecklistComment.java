/*
 * Parses one comment object from a streaming JSON parser into eleven fields, each exposed by a
 * getter and none by a setter, so values change only through readField. The constructor reads
 * until END_OBJECT, and each readField call handles the current key and, for a known key, moves
 * onto its value and reads it.
 */
package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class ChecklistComment {

    private Long commentId;
    private String uniqueKey;
    /**
     * uniqueFormKey is a Long read with getLongValue, unlike the text keys uniqueKey and
     * uniqueAnswerKey, so the JSON must carry it as a number.
     */
    private Long uniqueFormKey;
    private String uniqueAnswerKey;
    private String firstnameCreated;
    private String lastnameCreated;
    private String usernameCreated;
    private String commentText;
    private Long dateCreatedJavaTime;
    private Long inspectionDataId;
    private Long inspectionsItemId;

    /**
     * Loops until nextToken() returns END_OBJECT, calling readField once per key.
     */
    public ChecklistComment(final JsonParser parser) throws IOException {
        // The first nextToken() must return the first key, so the caller leaves the parser on the
        // object's START_OBJECT; starting elsewhere would read keys of an outer object.
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            readField(parser);
        }
    }

    public Long getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public Long getDateCreatedJavaTime() {
        return dateCreatedJavaTime;
    }

    public String getFirstnameCreated() {
        return firstnameCreated;
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public Long getInspectionsItemId() {
        return inspectionsItemId;
    }

    public String getLastnameCreated() {
        return lastnameCreated;
    }

    public String getUniqueAnswerKey() {
        return uniqueAnswerKey;
    }

    public Long getUniqueFormKey() {
        return uniqueFormKey;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getUsernameCreated() {
        return usernameCreated;
    }

    /**
     * For each key, nextToken() is called before the value is read. A repeated key keeps the last value,
     * and unknown keys go to skipChildren().
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        switch (key) {
            // Numeric keys use getLongValue with no VALUE_NULL check, so a JSON null for them is
            // not stored as null.
            case "commentId":
                parser.nextToken();
                this.commentId = parser.getLongValue();
                break;
            case "uniqueKey":
                parser.nextToken();
                // Text keys use getText(), which returns the raw text of whatever scalar follows,
                // so a commentText of 5 is stored as "5".
                this.uniqueKey = parser.getText();
                break;
            case "uniqueFormKey":
                parser.nextToken();
                this.uniqueFormKey = parser.getLongValue();
                break;
            case "uniqueAnswerKey":
                parser.nextToken();
                this.uniqueAnswerKey = parser.getText();
                break;
            case "firstnameCreated":
                parser.nextToken();
                this.firstnameCreated = parser.getText();
                break;
            case "lastnameCreated":
                parser.nextToken();
                this.lastnameCreated = parser.getText();
                break;
            case "usernameCreated":
                parser.nextToken();
                this.usernameCreated = parser.getText();
                break;
            case "commentText":
                parser.nextToken();
                this.commentText = parser.getText();
                break;
            case "dateCreatedJavaTime":
                parser.nextToken();
                this.dateCreatedJavaTime = parser.getLongValue();
                break;
            case "inspectionDataId":
                parser.nextToken();
                this.inspectionDataId = parser.getLongValue();
                break;
            case "inspectionsItemId":
                parser.nextToken();
                this.inspectionsItemId = parser.getLongValue();
                break;
            // Unknown keys reach here twice: skipChildren() does nothing on the FIELD_NAME, the
            // next loop step moves onto the value while getCurrentName() still returns the same
            // name, and skipChildren() then skips it if it is an object or array.
            default:
                parser.skipChildren();
        }
    }
}
