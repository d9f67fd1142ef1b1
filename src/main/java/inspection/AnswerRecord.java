/*
 * Holds one answer object filled by a caller that advances to each key and calls readField;
 * Checklist.readField does this for every element of inspectionDataAnswers. The record has no
 * constructor taking a parser, so it never moves past an object on its own.
 */
package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class AnswerRecord {

    private Long dateCreatedClientJavaTime;
    private Long dateLastEditedClientJavaTime;
    private String lastEditedUsername;
    private String createdUsername;
    private Integer answer;
    private String uniqueKey;
    private Long inspectionsItemId;

    public Integer getAnswer() {
        return answer;
    }

    public String getCreatedUsername() {
        return createdUsername;
    }

    public Long getDateCreatedClientJavaTime() {
        return dateCreatedClientJavaTime;
    }

    public Long getDateLastEditedClientJavaTime() {
        return dateLastEditedClientJavaTime;
    }

    public Long getInspectionsItemId() {
        return inspectionsItemId;
    }

    public String getLastEditedUsername() {
        return lastEditedUsername;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Expects getCurrentName() to give the current key, and each case calls nextToken() before reading the value. A
     * repeated key overwrites the earlier value, and unknown keys go to skipChildren().
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.getCurrentName();
        // Text keys use getText(), which returns the text of whatever scalar follows, so a
        // uniqueKey of 42 is stored as "42".
        switch (key) {
            // Only dateLastEditedClientJavaTime checks for VALUE_NULL; the other numeric keys call
            // getLongValue or getIntValue on whatever token follows, so a JSON null there is not
            // stored as null.
            case "dateCreatedClientJavaTime":
                parser.nextToken();
                this.dateCreatedClientJavaTime = parser.getLongValue();
                break;
            case "dateLastEditedClientJavaTime":
                parser.nextToken();
                this.dateLastEditedClientJavaTime =
                        parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getLongValue();
                break;
            case "lastEditedUsername":
                parser.nextToken();
                this.lastEditedUsername = parser.getText();
                break;
            case "createdUsername":
                parser.nextToken();
                this.createdUsername = parser.getText();
                break;
            case "answer":
                parser.nextToken();
                this.answer = parser.getIntValue();
                break;
            case "uniqueKey":
                parser.nextToken();
                this.uniqueKey = parser.getText();
                break;
            case "inspectionsItemId":
                parser.nextToken();
                this.inspectionsItemId = parser.getLongValue();
                break;
            // The value is read but not kept, so the key is consumed here rather than passed to
            // skipChildren().
            case "inspectionDataId":
                parser.nextToken();
                parser.getLongValue();
                break;
            // skipChildren() does nothing on the FIELD_NAME itself; the caller's next nextToken()
            // lands on the value, getCurrentName() still returns the same name, and this branch
            // runs again, skipping the value if it is an object or array.
            default:
                parser.skipChildren();
        }
    }
}
