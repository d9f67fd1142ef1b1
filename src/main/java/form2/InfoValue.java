/*
 * Stores the text of the parser's current token as one info value, without advancing the parser.
 */
package form2;

import java.io.IOException;
import lombok.Getter;
import com.fasterxml.jackson.core.JsonParser;

public class InfoValue {
    @Getter
    private String value;

    public void read(JsonParser parser) throws IOException {
        value= parser.getText();
    }
}
