package form2;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class PageInfo {

    @Getter
    private Long createdDateTimeJavaTime;
    /**
     * This stores the string date, while the created string date is discarded.
     */
    @Getter
    private String lastUpdatedDateTime;

    @Getter
    private Long lastUpdatedDateTimeJavaTime;

    @Getter
    private Integer pageNumber;

    @Getter
    private Integer pageStatus;

    /**
     * Handles one property per call, starting on its name. Each case must end on the value so the
     * END_OBJECT loop in Form stays aligned.
     */
    public void readPage(JsonParser parser) throws IOException {
        switch (parser.h()) {
            case "pageStatus":
                parser.t();
                setPageStatus(parser.m());
                break;
            case "pageNumber":
                parser.t();
                setPageNumber(parser.m());
                break;
            case "createdDateTimeJavaTime":
                parser.t();
                setCreatedDateTimeJavaTime(parser.n());
                break;
            // Consumed only to keep parsing aligned, since the setter drops the value.
            case "createdDateTime":
                parser.t();
                setCreatedDateTime(parser.p());
                break;
            case "lastUpdatedDateTimeJavaTime":
                parser.t();
                setLastUpdatedDateTimeJavaTime(parser.n());
                break;
            case "lastUpdatedDateTime":
                parser.t();
                setLastUpdatedDateTime(parser.p());
                break;
            // Unknown keys go to u() to keep the following keys readable.
            default:
                parser.u();
                break;
        }
    }

    // The value is read but not stored.
    public void setCreatedDateTime(String dateTime) {
    }
}
