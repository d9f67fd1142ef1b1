package form2;

import java.io.IOException;
import lombok.Getter;
import s1.JsonParser;

public class DefaultValue {
    @Getter
    private String value;

    /**
     * Expects the parser to already stand on the array element.
     */
    public void read(JsonParser parser) throws IOException {
        value = parser.p();
    }
}
