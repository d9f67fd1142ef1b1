package form2;

import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;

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

    /**
     * This list is filled while parsing, but it has no getter.
     */
    private List<FileAttachment> fileAttachments = new ArrayList<>();

    @Getter
    private List<FieldColumn> columns = new ArrayList<>();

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
        this();
        // Each t() moves to the next field name, and readField consumes that field's value. The
        // loop stops at this object's closing brace.
        while (!END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    /**
     * Handles one property per call, starting on its name. Every case must leave the parser on the
     * last token of the value, or the enclosing loop loses its place.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.h()) {
            case "hubFormId":
                parser.t();
                setHubFormId(parser.p());
                break;
            case "projectId":
                parser.t();
                setProjectId(parser.p());
                break;
            case "title":
                parser.t();
                setTitle(parser.p());
                break;
            case "titleShort":
                parser.t();
                setTitleShort(parser.p());
                break;
            case "formGroup":
                parser.t();
                setFormGroup(parser.p());
                break;
            case "locationEnabled":
                parser.t();
                setLocationEnabled(parser.f());
                break;
            case "gpsCaptureEnabled":
                parser.t();
                setGpsCaptureEnabled(parser.f());
                break;
            case "packageEnabled":
                parser.t();
                setPackageEnabled(parser.f());
                break;
            case "mandatoryPinpoint":
                parser.t();
                setMandatoryPinpoint(parser.f());
                break;
            case "signeeEnabled":
                parser.t();
                setSigneeEnabled(parser.f());
                break;
            case "hubConfigDateTimeJavaTime":
                parser.t();
                setHubConfigDateTimeJavaTime(parser.n());
                break;
            case "hubConfigDateTime":
                parser.t();
                setHubConfigDateTime(parser.p());
                break;
            case "contraEnabled":
                parser.t();
                setContraEnabled(parser.f());
                break;
            case "copyDataFormEnabled":
                parser.t();
                setCopyDataFormEnabled(parser.f());
                break;
            case "subcontractorCanCreateNew":
                parser.t();
                setSubcontractorCanCreateNew(parser.f());
                break;
            case "forceCompletionOrder":
                parser.t();
                setForceCompletionOrder(parser.f());
                break;
            case "closeoutAlertEnabled":
                parser.t();
                setCloseoutAlertEnabled(parser.f());
                break;
            case "formActive":
                parser.t();
                setFormActive(parser.f());
                break;
            case "explictDisableAddImages":
                parser.t();
                setExplictDisableAddImages(parser.m());
                break;
            case "fields":
                // A non-array value, such as null, leaves the list empty; nested arrays are not
                // skipped.
                if (START_ARRAY.equals(parser.t())) {
                    // Each element is parsed field by field until its END_OBJECT. The loop ends at
                    // the first token that is not START_OBJECT, which is normally END_ARRAY.
                    while (START_OBJECT.equals(parser.t())) {
                        FormField field = new FormField();
                        while (!END_OBJECT.equals(parser.t())) {
                            field.readField(parser);
                        }
                        // Elements are appended, so a repeated "fields" key adds to the list
                        // instead of replacing it.
                        getFields().add(field);
                    }
                }
                break;
            case "pages":
                // Same element-by-element pattern as fields, with each page read through readPage.
                if (START_ARRAY.equals(parser.t())) {
                    while (START_OBJECT.equals(parser.t())) {
                        PageInfo page = new PageInfo();
                        while (!END_OBJECT.equals(parser.t())) {
                            page.readPage(parser);
                        }
                        getPages().add(page);
                    }
                }
                break;
            case "fileAttachments":
                // Same pattern; the result goes straight into the private field because there is
                // no getter.
                if (START_ARRAY.equals(parser.t())) {
                    while (START_OBJECT.equals(parser.t())) {
                        FileAttachment fileAttachment = new FileAttachment();
                        while (!END_OBJECT.equals(parser.t())) {
                            fileAttachment.readField(parser);
                        }
                        fileAttachments.add(fileAttachment);
                    }
                }
                break;
            case "columns":
                // Same pattern; repeated keys also append here.
                if (START_ARRAY.equals(parser.t())) {
                    while (START_OBJECT.equals(parser.t())) {
                        FieldColumn column = new FieldColumn();
                        while (!END_OBJECT.equals(parser.t())) {
                            column.read(parser);
                        }
                        getColumns().add(column);
                    }
                }
                break;
            default:
                // Unknown keys go to u() so that later keys are still read in the right place.
                parser.u();
                break;
        }
    }
}
