package app.ncr;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonParser;

/**
 * Comment entry read field by field from a JSON object reader until its end-object token.
 */
public class NcrComment {
    private Long dateCreated;
    private String commentText, ncrNumber, username, utcDates;

    /**
     * Expects the reader to be inside an object; each nextToken() call advances one token, and the loop
     * ends on the closing brace.
     */
    public NcrComment(JsonParser reader) throws IOException {
        while (!JsonToken.END_OBJECT.equals(reader.nextToken())){
            parseField(reader);
        }
    }

    public String getCommentText() {
        return commentText;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public String getNcrNumber() {
        return ncrNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getUtcDates() {
        return utcDates;
    }

    /**
     * Each known name is followed by nextToken() to step onto the value before reading it; id, unique key
     * and first/last names are read only to consume them.
     */
    public void parseField(JsonParser reader) throws IOException {
        String name = reader.getCurrentName();

        switch (name) {
            case "ncrCommentId":
                reader.nextToken();
                reader.getLongValue();
                break;
            case "uniqueKey":
                reader.nextToken();
                reader.getText();
                break;
            case "ncrNumber":
                reader.nextToken();
                ncrNumber = reader.getText();
                break;
            case "dateCreatedJavaTime":
                reader.nextToken();
                dateCreated = reader.getLongValue();
                break;
            case "utcDates":
                reader.nextToken();
                utcDates = reader.getText();
                break;
            case "firstnameCreated":
                reader.nextToken();
                reader.getText();
                break;
            case "usernameCreated":
                reader.nextToken();
                username = reader.getText();
                break;
            case "lastnameCreated":
                reader.nextToken();
                reader.getText();
                break;
            case "commentText":
                reader.nextToken();
                commentText = reader.getText();
                break;
            // Unknown fields go through skipChildren() so the reader stays aligned on the next field name.
            default:
                reader.skipChildren();
                break;
        }

    }
}
