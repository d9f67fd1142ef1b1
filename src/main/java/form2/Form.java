/*
 * Builds one form definition from a streaming JSON parser. The parsing constructor loops over the
 * object's field names and hands each one to readField. readField sets the scalar properties, and
 * for the four array keys it builds FormField, PageInfo, FileAttachment and FieldColumn objects by
 * running their per-property readers inside nested loops. For known scalar keys the contract is
 * the same throughout: a reader is entered on a field name, steps once onto the value, and leaves
 * the next nextToken to the caller. Lists start empty and are only appended to, so a repeated
 * array key adds to the earlier entries.
 */
package form2;

import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

public class Form {

    @Getter
    @Setter
    private String hubFormId;

    @Getter
    @Setter
    private String projectId;

    @Getter
    @Setter
    private String title;

    @Getter
    @Setter
    private String titleShort;

    @Getter
    @Setter
    private String formGroup;

    @Getter
    @Setter
    private Boolean locationEnabled;

    @Getter
    @Setter
    private Boolean gpsCaptureEnabled;

    @Getter
    @Setter
    private Boolean packageEnabled;

    @Getter
    @Setter
    private Boolean mandatoryPinpoint;

    @Getter
    @Setter
    private Boolean signeeEnabled;

    @Getter
    @Setter
    private Long hubConfigDateTimeJavaTime;

    @Getter
    @Setter
    private Boolean contraEnabled;

    @Getter
    @Setter
    private Boolean copyDataFormEnabled;

    @Getter
    @Setter
    private Boolean forceCompletionOrder;

    @Getter
    @Setter
    private Boolean closeoutAlertEnabled;

    @Getter
    @Setter
    private Boolean formActive;

    @Getter
    @Setter
    private Integer explictDisableAddImages;

    @Getter
    private List<FormField> fields = new ArrayList<>();

    @Getter
    private List<PageInfo> pages = new ArrayList<>();

    private List<FileAttachment> fileAttachments = new ArrayList<>();

    @Getter
    private List<FieldColumn> columns = new ArrayList<>();

    /**
     * Leaves every scalar null and every list empty, so readField can then be called directly.
     */
    public Form() {

    }

    // The value is read but not stored.
    public void setHubConfigDateTime(String dateTime) {
    }

    // The value is read but not stored.
    public void setSubcontractorCanCreateNew(Boolean aBoolean) {
    }

    // Reads entries until the end of the current JSON object.
    public Form(JsonParser parser) throws IOException {
        // The parser must be on this object's START_OBJECT, so that the loop's first nextToken
        // reaches the first field name.
        this();
        // Each nextToken() moves to the next field name, and readField consumes that field's value. The
        // loop stops at this object's closing brace.
        while (!END_OBJECT.equals(parser.nextToken())) {
            readField(parser);
        }
    }

    /**
     * Maps a JSON null to a null Boolean instead of calling getBooleanValue, which accepts only
     * true or false tokens. For example, "formActive": null leaves formActive null, while
     * "formActive": true stores Boolean.TRUE.
     */
    private static Boolean readBoolean(JsonParser parser) throws IOException {
        return VALUE_NULL.equals(parser.getCurrentToken()) ? null : Boolean.valueOf(parser.getBooleanValue());
    }

    /**
     * Entered with the current token on a field name. Known scalar keys call nextToken once to
     * reach the value, so the caller's next nextToken moves on to the following name.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "hubFormId":
                parser.nextToken();
                // getValueAsString yields null for a JSON null and the text for a scalar, so a
                // numeric id such as 42 is stored as "42".
                setHubFormId(parser.getValueAsString());
                break;
            case "projectId":
                parser.nextToken();
                setProjectId(parser.getValueAsString());
                break;
            case "title":
                parser.nextToken();
                setTitle(parser.getValueAsString());
                break;
            case "titleShort":
                parser.nextToken();
                setTitleShort(parser.getValueAsString());
                break;
            case "formGroup":
                parser.nextToken();
                setFormGroup(parser.getValueAsString());
                break;
            case "locationEnabled":
                parser.nextToken();
                setLocationEnabled(readBoolean(parser));
                break;
            case "gpsCaptureEnabled":
                parser.nextToken();
                setGpsCaptureEnabled(readBoolean(parser));
                break;
            case "packageEnabled":
                parser.nextToken();
                setPackageEnabled(readBoolean(parser));
                break;
            case "mandatoryPinpoint":
                parser.nextToken();
                setMandatoryPinpoint(readBoolean(parser));
                break;
            case "signeeEnabled":
                parser.nextToken();
                setSigneeEnabled(readBoolean(parser));
                break;
            case "hubConfigDateTimeJavaTime":
                parser.nextToken();
                // Uses the same null guard as readBoolean, because getLongValue accepts only
                // numeric tokens.
                setHubConfigDateTimeJavaTime(VALUE_NULL.equals(parser.getCurrentToken()) ? null : Long.valueOf(parser.getLongValue()));
                break;
            case "hubConfigDateTime":
                parser.nextToken();
                // The text is consumed and handed to a setter that keeps nothing; only the
                // JavaTime key above is stored.
                setHubConfigDateTime(parser.getText());
                break;
            case "contraEnabled":
                parser.nextToken();
                setContraEnabled(readBoolean(parser));
                break;
            case "copyDataFormEnabled":
                parser.nextToken();
                setCopyDataFormEnabled(readBoolean(parser));
                break;
            case "subcontractorCanCreateNew":
                parser.nextToken();
                // Parsed as a Boolean so that the value is consumed, but the setter keeps nothing.
                setSubcontractorCanCreateNew(readBoolean(parser));
                break;
            case "forceCompletionOrder":
                parser.nextToken();
                setForceCompletionOrder(readBoolean(parser));
                break;
            case "closeoutAlertEnabled":
                parser.nextToken();
                setCloseoutAlertEnabled(readBoolean(parser));
                break;
            case "formActive":
                parser.nextToken();
                setFormActive(readBoolean(parser));
                break;
            case "explictDisableAddImages":
                parser.nextToken();
                // Integer counterpart of the same null guard, since getIntValue also needs a
                // numeric token.
                setExplictDisableAddImages(VALUE_NULL.equals(parser.getCurrentToken()) ? null : Integer.valueOf(parser.getIntValue()));
                break;
            case "fields":
                // A value that is not an array, such as null, is consumed by this nextToken and
                // the list is left unchanged.
                if (START_ARRAY.equals(parser.nextToken())) {
                    // Each element must open with START_OBJECT, and the END_ARRAY token ends the
                    // loop. For "fields": [{"order":1},{"order":2}] the inner loop reads one
                    // property per pass, and two FormField objects are appended.
                    while (START_OBJECT.equals(parser.nextToken())) {
                        FormField field = new FormField();
                        while (!END_OBJECT.equals(parser.nextToken())) {
                            // FormField.readField leaves the parser on the property's value, so
                            // the inner nextToken returns either the next name or the element's
                            // END_OBJECT.
                            field.readField(parser);
                        }
                        getFields().add(field);
                    }
                }
                break;
            case "pages":
                if (START_ARRAY.equals(parser.nextToken())) {
                    while (START_OBJECT.equals(parser.nextToken())) {
                        PageInfo page = new PageInfo();
                        while (!END_OBJECT.equals(parser.nextToken())) {
                            // Uses the same element loop as fields, with PageInfo.readPage
                            // handling each property.
                            page.readPage(parser);
                        }
                        getPages().add(page);
                    }
                }
                break;
            case "fileAttachments":
                if (START_ARRAY.equals(parser.nextToken())) {
                    while (START_OBJECT.equals(parser.nextToken())) {
                        // The inner loop does what FileAttachment's parsing constructor does. The
                        // entries go into the private list, which has no generated getter.
                        FileAttachment fileAttachment = new FileAttachment();
                        while (!END_OBJECT.equals(parser.nextToken())) {
                            fileAttachment.readField(parser);
                        }
                        fileAttachments.add(fileAttachment);
                    }
                }
                break;
            case "columns":
                if (START_ARRAY.equals(parser.nextToken())) {
                    while (START_OBJECT.equals(parser.nextToken())) {
                        FieldColumn column = new FieldColumn();
                        while (!END_OBJECT.equals(parser.nextToken())) {
                            // FieldColumn.read follows the same one-property-per-call contract.
                            column.read(parser);
                        }
                        getColumns().add(column);
                    }
                }
                break;
            default:
                // Unknown keys go to skipChildren() so that later keys are still read in the right place.
                parser.skipChildren();
                break;
        }
    }
}
