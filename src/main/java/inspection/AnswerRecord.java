package inspection;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;

/**
 * Has no reading constructor. The caller loops over the object and calls readField once per key.
 */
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
     * Expects h() to give the current key, and each case calls t() before reading the value. A
     * repeated key overwrites the earlier value, and unknown keys go to u().
     */
    public void readField(JsonParser parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "dateCreatedClientJavaTime":
                parser.t();
                this.dateCreatedClientJavaTime = parser.n();
                break;
            case "dateLastEditedClientJavaTime":
                parser.t();
                this.dateLastEditedClientJavaTime = parser.n();
                break;
            case "lastEditedUsername":
                parser.t();
                this.lastEditedUsername = parser.p();
                break;
            case "createdUsername":
                parser.t();
                this.createdUsername = parser.p();
                break;
            case "answer":
                parser.t();
                this.answer = parser.m();
                break;
            case "uniqueKey":
                parser.t();
                this.uniqueKey = parser.p();
                break;
            case "inspectionsItemId":
                parser.t();
                this.inspectionsItemId = parser.n();
                break;
            // The value is read but not kept, so the key is consumed here rather than passed to
            // u().
            case "inspectionDataId":
                parser.t();
                parser.n();
                break;
            default:
                parser.u();
        }
    }
}
