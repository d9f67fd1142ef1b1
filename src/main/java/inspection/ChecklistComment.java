package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Built straight from the parser. Every field stays null unless its key appears.
 */
public class ChecklistComment {

    private Long commentId;
    private String uniqueKey;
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
     * Loops until t() returns END_OBJECT, calling readField once per key.
     */
    public ChecklistComment(final JsonParser parser) throws IOException {
        while (!JsonToken.END_OBJECT.equals(parser.t())) {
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
     * For each key, t() is called before the value is read. A repeated key keeps the last value,
     * and unknown keys go to u().
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "commentId":
                parser.t();
                this.commentId = parser.n();
                break;
            case "uniqueKey":
                parser.t();
                this.uniqueKey = parser.p();
                break;
            // uniqueFormKey is held as a Long while uniqueKey and uniqueAnswerKey are Strings, so
            // they are read with different calls.
            case "uniqueFormKey":
                parser.t();
                this.uniqueFormKey = parser.n();
                break;
            case "uniqueAnswerKey":
                parser.t();
                this.uniqueAnswerKey = parser.p();
                break;
            case "firstnameCreated":
                parser.t();
                this.firstnameCreated = parser.p();
                break;
            case "lastnameCreated":
                parser.t();
                this.lastnameCreated = parser.p();
                break;
            case "usernameCreated":
                parser.t();
                this.usernameCreated = parser.p();
                break;
            case "commentText":
                parser.t();
                this.commentText = parser.p();
                break;
            case "dateCreatedJavaTime":
                parser.t();
                this.dateCreatedJavaTime = parser.n();
                break;
            case "inspectionDataId":
                parser.t();
                this.inspectionDataId = parser.n();
                break;
            case "inspectionsItemId":
                parser.t();
                this.inspectionsItemId = parser.n();
                break;
            default:
                parser.u();
        }
    }
}
