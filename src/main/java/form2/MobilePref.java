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
     * to u().
     */
    public void read(JsonParser parser) throws IOException {
        switch (parser.h()) {
            case "prefTypeId":
                parser.t();
                setPrefTypeId(parser.p());
                break;
            case "prefValue":
                parser.t();
                setPrefValue(parser.p());
                break;
            default:
                parser.u();
                break;
        }
    }
}
