/*
 * Wraps one list element's text, which readValue takes from the parser's current token without
 * advancing it.
 */
package form;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;

public class ListValue {

    private String value;

    public ListValue() {}

    public String getValue() {
        return value;
    }

    public void readValue(JsonParser parser) throws IOException {
        value = parser.getText();
    }
}
