/*
 * Holds the status, number and timestamps of one form page, filled by readPage one property per
 * call from the element loop in Form. The long timestamps are stored. Of the two text timestamps,
 * lastUpdatedDateTime is kept, while createdDateTime is consumed by a setter that stores nothing.
 */
package form2;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class PageInfo {

    @Getter
    private Long createdDateTimeJavaTime;
    @Getter
    private String lastUpdatedDateTime;

    @Getter
    private Long lastUpdatedDateTimeJavaTime;

    @Getter
    private Integer pageNumber;

    @Getter
    private Integer pageStatus;

    /**
     * Entered on a field name. Each known key calls nextToken once, so the caller's next nextToken
     * reaches the following name.
     */
    public void readPage(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "pageStatus":
                parser.nextToken();
                // pageStatus and pageNumber must be numeric tokens, because they are read with
                // getIntValue.
                setPageStatus(parser.getIntValue());
                break;
            case "pageNumber":
                parser.nextToken();
                setPageNumber(parser.getIntValue());
                break;
            case "createdDateTimeJavaTime":
                parser.nextToken();
                setCreatedDateTimeJavaTime(parser.getLongValue());
                break;
            case "createdDateTime":
                parser.nextToken();
                setCreatedDateTime(parser.getText());
                break;
            case "lastUpdatedDateTimeJavaTime":
                parser.nextToken();
                setLastUpdatedDateTimeJavaTime(parser.getLongValue());
                break;
            case "lastUpdatedDateTime":
                parser.nextToken();
                setLastUpdatedDateTime(parser.getText());
                break;
            // Unknown keys go to skipChildren() to keep the following keys readable.
            default:
                parser.skipChildren();
                break;
        }
    }

    // The value is read but not stored.
    public void setCreatedDateTime(String dateTime) {
    }
}
