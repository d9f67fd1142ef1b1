/*
 * Holds one column entry, a column number and a field id, filled by read one property per call
 * while the caller loops over the names of a column object.
 */
package form2;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class FieldColumn {

    @Getter
    private int columnNumber;

    @Getter
    private String fieldId;

    public void read(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "columnNumber":
                parser.nextToken();
                // getIntValue needs a numeric token, and the generated setter stores the int in
                // the field.
                setColumnNumber(parser.getIntValue());
                break;
            case "fieldId":
                parser.nextToken();
                setFieldId(parser.getText());
                break;
            // Unknown names are passed to skipChildren() so the loop in the caller stays aligned.
            default:
                parser.skipChildren();
                break;
        }
    }

}
