/*
 * Holds one comment and fills it from a JSON object read with a Jackson JsonParser. The
 * constructor advances token by token to the object's END_OBJECT, and parseField stores each known
 * key's value. Unknown keys are skipped over two loop turns, first on the name and then on the
 * value.
 */
package form;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * POJO for a comment parsed from a JSON comment object.
 */
public class Comment {

    private String                  formId;
    private String                  username;
    private Long                    dateCreated;
    private String                  uniqueKey;
    private String                  firstnameCreated;
    private String                  lastnameCreated;
    private String                  commentId;
    private String                  commentText;

    /**
     * The parser must sit on the object's START_OBJECT. There is no other constructor, so every
     * Comment is built from a parser.
     */
    public Comment(JsonParser parser) throws IOException {

        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            parseField(parser);
        }
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public String getFirstnameCreated() {
        return firstnameCreated;
    }

    public String getFormId() {
        return formId;
    }

    public String getLastnameCreated() {
        return lastnameCreated;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getUsername() {
        return username;
    }

    public void parseField(JsonParser parser) throws IOException {

        // Two JSON keys map to differently named fields: dateCreatedJavaTime fills dateCreated and
        // usernameCreated fills username. Text values use getText, which on a JSON null token
        // returns the text "null" rather than null.
        switch(parser.getCurrentName()) {
            case "commentId":
                parser.nextToken();
                commentId =     parser.getText();
                break;
            case "commentText":
                parser.nextToken();
                commentText =   parser.getText();
                break;
            case "dateCreatedJavaTime":
                parser.nextToken();
                dateCreated =   parser.getLongValue();
                break;
            case "firstnameCreated":
                parser.nextToken();
                firstnameCreated = parser.getText();
                break;
            case "formId":
                parser.nextToken();
                formId =        parser.getText();
                break;
            case "lastnameCreated":
                parser.nextToken();
                lastnameCreated = parser.getText();
                break;
            case "uniqueKey":
                parser.nextToken();
                uniqueKey = parser.getText();
                break;
            case "usernameCreated":
                parser.nextToken();
                username =      parser.getText();
                break;
            default:
                // skipChildren only moves when the value is an object or array, which keeps the
                // loop aligned with the next key.
                parser.skipChildren();
                break;
        }
    }
}
