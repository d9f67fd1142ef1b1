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
     * Expects the reader to be inside an object; each t() call advances one token, and the loop
     * ends on the closing brace.
     */
    public NcrComment(JsonParser reader) throws IOException {
        while (!JsonToken.END_OBJECT.equals(reader.t())){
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
     * Each known name is followed by t() to step onto the value before reading it; id, unique key
     * and first/last names are read only to consume them.
     */
    public void parseField(JsonParser reader) throws IOException {
        String name = reader.h();

        switch (name) {
            case "ncrCommentId":
                reader.t();
                reader.n();
                break;
            case "uniqueKey":
                reader.t();
                reader.p();
                break;
            case "ncrNumber":
                reader.t();
                ncrNumber = reader.p();
                break;
            case "dateCreatedJavaTime":
                reader.t();
                dateCreated = reader.n();
                break;
            case "utcDates":
                reader.t();
                utcDates = reader.p();
                break;
            case "firstnameCreated":
                reader.t();
                reader.p();
                break;
            case "usernameCreated":
                reader.t();
                username = reader.p();
                break;
            case "lastnameCreated":
                reader.t();
                reader.p();
                break;
            case "commentText":
                reader.t();
                commentText = reader.p();
                break;
            // Unknown fields go through u() so the reader stays aligned on the next field name.
            default:
                reader.u();
                break;
        }

    }
}
