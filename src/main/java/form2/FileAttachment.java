/*
 * Holds metadata for one file attached to a form. Properties are consumed one at a time by
 * readField. That method is driven either by the parsing constructor's loop or by the array loop
 * in Form, which creates the object with the no-arg constructor. Each known key advances the
 * parser onto its value and passes the value to a setter. The uploadedDate value is read only so
 * that it is consumed, since its setter keeps nothing.
 */
package form2;

import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class FileAttachment {

    @Getter
    private String attachmentId;

    @Getter
    private Integer fileSize;


    @Getter
    private String fileType;

    @Getter
    private String hubFormDefId;

    @Getter
    private Boolean superseded;

    @Getter
    private String uniqueKey;

    @Getter
    private String uploadedBy;

    @Getter
    private Long uploadedDateJavaTime;

    @Getter
    private String url;

    @Getter
    private String userFilename;

    public FileAttachment() {
    }

    // The value is read but not stored.
    public void setUploadedDate(String uploadedDate) {
    }

    // Reads entries until the end of the current JSON object.
    public FileAttachment(JsonParser parser) throws IOException {
        // The parser must sit on the object's START_OBJECT, so that the first nextToken in the
        // loop yields the first field name.
        this();
        // Each nextToken() moves to the next field name, and readField consumes that field's value. The
        // loop ends at this object's END_OBJECT.
        while (!END_OBJECT.equals(parser.nextToken())) {
            readField(parser);
        }
    }

    /**
     * Precondition: the current token is a field name. Each known case calls nextToken once to
     * reach the value, which leaves the parser on that value, so the caller's next nextToken finds
     * the following name.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "hubFormDefId":
                parser.nextToken();
                setHubFormDefId(parser.getText());
                break;
            case "superseded":
                parser.nextToken();
                // getBooleanValue accepts only a true or false token.
                setSuperseded(parser.getBooleanValue());
                break;
            case "userFilename":
                parser.nextToken();
                setUserFilename(parser.getText());
                break;
            case "attachmentId":
                parser.nextToken();
                setAttachmentId(parser.getText());
                break;
            case "uploadedDate":
                parser.nextToken();
                setUploadedDate(parser.getText());
                break;
            case "fileSize":
                parser.nextToken();
                setFileSize(parser.getIntValue());
                break;
            case "fileType":
                parser.nextToken();
                setFileType(parser.getText());
                break;
            case "uniqueKey":
                parser.nextToken();
                setUniqueKey(parser.getText());
                break;
            case "uploadedBy":
                parser.nextToken();
                setUploadedBy(parser.getText());
                break;
            case "url":
                parser.nextToken();
                setUrl(parser.getText());
                break;
            case "uploadedDateJavaTime":
                parser.nextToken();
                setUploadedDateJavaTime(parser.getLongValue());
                break;
            // Unknown keys are skipped with skipChildren() so the caller's loop stays aligned.
            default:
                parser.skipChildren();
                break;
        }
    }
}
