package form2;

import static com.fasterxml.jackson.core.JsonToken.END_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

public class FormField {

    @Getter
    @Setter
    private Integer pageNumber;

    @Getter
    @Setter
    private Integer xPos;

    @Getter
    @Setter
    private Integer yPos;

    @Getter
    @Setter
    private Integer type;

    @Getter
    @Setter
    private Integer height;

    @Getter
    @Setter
    private Integer width;

    @Getter
    @Setter
    private Integer fieldHeight;

    @Getter
    @Setter
    private Integer fieldWidth;

    @Getter
    @Setter
    private Integer step;

    @Getter
    @Setter
    private Integer displayOneLine;

    @Getter
    @Setter
    private Integer dynamicListValue;

    @Getter
    private List<ListValue> listValues = new ArrayList<>();

    @Getter
    private List<MobilePref> mobPrefs = new ArrayList<>();

    @Getter
    private List<InfoValue> infoValues = new ArrayList<>();

    @Getter
    private List<DefaultValue> defValues = new ArrayList<>();

    @Getter
    @Setter
    private Integer forcePhoto;

    @Getter
    @Setter
    private Integer photoSelfie;

    @Getter
    @Setter
    private String fieldId;

    @Getter
    @Setter
    private String fieldSupersededId;

    @Getter
    @Setter
    private Integer fieldFormat;

    @Getter
    @Setter
    private String label;

    @Getter
    @Setter
    private String placeholder;

    @Getter
    @Setter
    private String max;

    @Getter
    @Setter
    private String min;

    @Getter
    @Setter
    private Integer dynamicListEnabled;

    @Getter
    @Setter
    private Integer fieldStatus;

    @Getter
    @Setter
    private Long lastUpdatedDateTimeJavaTime;

    @Getter
    @Setter
    private Integer order;

    @Getter
    @Setter
    private Long createdDateTimeJavaTime;



    public FormField() {
    }

    /**
     * Handles one property per call, starting on its name. Each case must end on the last token of
     * the value so the caller's END_OBJECT loop stays aligned.
     */
    public void readField(JsonParser parser) throws IOException {
        switch (parser.h()) {
            case "pageNumber":
                parser.t();
                setPageNumber(parser.m());
                break;
            case "xPos":
                parser.t();
                setXPos(parser.m());
                break;
            case "yPos":
                parser.t();
                setYPos(parser.m());
                break;
            case "type":
                parser.t();
                setType(parser.m());
                break;
            case "height":
                parser.t();
                setHeight(parser.m());
                break;
            case "width":
                parser.t();
                setWidth(parser.m());
                break;
            case "fieldHeight":
                parser.t();
                setFieldHeight(parser.m());
                break;
            case "fieldWidth":
                parser.t();
                setFieldWidth(parser.m());
                break;
            case "step":
                parser.t();
                setStep(parser.m());
                break;
            case "displayOneLine":
                parser.t();
                setDisplayOneLine(parser.m());
                break;
            case "dynamicListValue":
                parser.t();
                setDynamicListValue(parser.m());
                break;
            case "listValues":
                // A value that is not an array is ignored and leaves the list unchanged.
                if (START_ARRAY.equals(parser.t())) {
                    // This is a list of scalars: each token up to END_ARRAY is read as one
                    // element, with no object wrapper.
                    while (!END_ARRAY.equals(parser.t())) {
                        ListValue listValue = new ListValue();
                        listValue.read(parser);
                        // Entries are appended, so a repeated "listValues" key adds to the
                        // existing entries.
                        getListValues().add(listValue);
                    }
                }
                break;
            case "mobPrefs":
                // The elements are objects, so each one is read field by field until its
                // END_OBJECT. The loop stops at the first token that is not START_OBJECT.
                if (START_ARRAY.equals(parser.t())) {
                    while (START_OBJECT.equals(parser.t())) {
                        MobilePref mobPref = new MobilePref();
                        while (!END_OBJECT.equals(parser.t())) {
                            mobPref.read(parser);
                        }
                        getMobPrefs().add(mobPref);
                    }
                }
                break;
            case "infoValues":
                if (START_ARRAY.equals(parser.t())) {
                    // Scalar array elements are read directly, as with listValues.
                    while (!END_ARRAY.equals(parser.t())) {
                        InfoValue infoValue = new InfoValue();
                        infoValue.read(parser);
                        getInfoValues().add(infoValue);
                    }
                }
                break;
            case "defValues":
                if (START_ARRAY.equals(parser.t())) {
                    // Scalar array elements are read directly, as with listValues.
                    while (!END_ARRAY.equals(parser.t())) {
                        DefaultValue defValue = new DefaultValue();
                        defValue.read(parser);
                        getDefValues().add(defValue);
                    }
                }
                break;
            case "forcePhoto":
                parser.t();
                setForcePhoto(parser.m());
                break;
            case "photoSelfie":
                parser.t();
                setPhotoSelfie(parser.m());
                break;
            case "fieldId":
                parser.t();
                setFieldId(parser.p());
                break;
            case "fieldSupersededId":
                parser.t();
                setFieldSupersededId(parser.p());
                break;
            case "fieldFormat":
                parser.t();
                setFieldFormat(parser.m());
                break;
            case "label":
                parser.t();
                setLabel(parser.p());
                break;
            case "placeholder":
                parser.t();
                setPlaceholder(parser.p());
                break;
            case "max":
                // max and min are kept as strings, exactly as received.
                parser.t();
                setMax(parser.p());
                break;
            case "min":
                parser.t();
                setMin(parser.p());
                break;
            case "dynamicListEnabled":
                parser.t();
                setDynamicListEnabled(parser.m());
                break;
            case "fieldStatus":
                parser.t();
                setFieldStatus(parser.m());
                break;
            case "lastUpdatedDateTimeJavaTime":
                parser.t();
                setLastUpdatedDateTimeJavaTime(parser.n());
                break;
            case "order":
                parser.t();
                setOrder(parser.m());
                break;
            case "createdDateTimeJavaTime":
                parser.t();
                setCreatedDateTimeJavaTime(parser.n());
                break;
            // The string dates are consumed here even though their setters discard them. This
            // keeps the parser in step and leaves only the JavaTime fields stored.
            case "lastUpdatedDateTime":
                parser.t();
                setLastUpdatedDateTime(parser.p());
                break;
            case "createdDateTime":
                parser.t();
                setCreatedDateTime(parser.p());
                break;
            // Unknown keys go to u() so that following keys are still parsed.
            default:
                parser.u();
                break;
        }
    }

    // The value is read but not stored.
    public void setLastUpdatedDateTime(String dateTime) {
    }

    // The value is read but not stored.
    public void setCreatedDateTime(String dateTime) {
    }
}
