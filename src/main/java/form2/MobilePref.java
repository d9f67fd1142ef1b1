package form2;

import java.io.IOException;
import lombok.Getter;
import lombok.Setter;
import com.fasterxml.jackson.core.JsonParser;

@Setter
public class MobilePref {

    @Getter
    private String prefTypeId;

    @Getter
    private String prefValue;

    /**
     * Handles one property per call. Known names step from the name to the value; unknown ones go
     * to skipChildren().
     */
    public void read(JsonParser parser) throws IOException {
        switch (parser.getCurrentName()) {
            case "prefTypeId":
                parser.nextToken();
                setPrefTypeId(parser.getText());
                break;
            case "prefValue":
                parser.nextToken();
                setPrefValue(parser.getText());
                break;
            default:
                parser.skipChildren();
                break;
        }
    }
}
