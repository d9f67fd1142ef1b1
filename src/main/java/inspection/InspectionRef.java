package inspection;

import java.io.IOException;

import s1.f_2;
import s1.i_2;

/**
 * Only inspectionDataId is kept. projectId, inspectionId and sequencialNumber are read and dropped
 * so their values are consumed, and other keys go to u().
 */
public class InspectionRef {

    private Long inspectionDataId;

    public InspectionRef(final f_2 parser) throws IOException {
        while (!i_2.END_OBJECT.equals(parser.t())) {
            readField(parser);
        }
    }

    public Long getInspectionDataId() {
        return inspectionDataId;
    }

    public void readField(f_2 parser) throws IOException {
        String key = parser.h();
        switch (key) {
            case "inspectionDataId":
                parser.t();
                this.inspectionDataId = parser.n();
                break;
            case "projectId":
                parser.t();
                parser.p();
                break;
            case "inspectionId":
                parser.t();
                parser.n();
                break;
            case "sequencialNumber":
                parser.t();
                parser.p();
                break;
            default:
                parser.u();
        }
    }

}
