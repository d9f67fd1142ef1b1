package form2;

import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class FileAttachment {

    /**
     * Most fields are nullable wrappers and stay null when their key is absent from the JSON.
     */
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
        this();
        // Each t() moves to the next field name, and readField consumes that field's value. The
        // loop ends at this object's END_OBJECT.
        while (!END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    /**
     * Handles one property per call. Known names step to the value before reading it. The order of
     * the cases does not matter, because keys match by name.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.h()) {
            case "hubFormDefId":
                parser.t();
                setHubFormDefId(parser.p());
                break;
            case "superseded":
                parser.t();
                setSuperseded(parser.f());
                break;
            case "userFilename":
                parser.t();
                setUserFilename(parser.p());
                break;
            case "attachmentId":
                parser.t();
                setAttachmentId(parser.p());
                break;
            // The string date is consumed so parsing stays aligned; only uploadedDateJavaTime is
            // kept.
            case "uploadedDate":
                parser.t();
                setUploadedDate(parser.p());
                break;
            case "fileSize":
                parser.t();
                setFileSize(parser.m());
                break;
            case "fileType":
                parser.t();
                setFileType(parser.p());
                break;
            case "uniqueKey":
                parser.t();
                setUniqueKey(parser.p());
                break;
            case "uploadedBy":
                parser.t();
                setUploadedBy(parser.p());
                break;
            case "url":
                parser.t();
                setUrl(parser.p());
                break;
            case "uploadedDateJavaTime":
                parser.t();
                setUploadedDateJavaTime(parser.n());
                break;
            // Unknown keys are skipped with u() so the caller's loop stays aligned.
            default:
                parser.u();
                break;
        }
    }
}
