/*
 * Keeps only formId and projectId from a JSON form config object. It reads the object token by
 * token to END_OBJECT through parseField and skips every other key.
 */
package form;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * POJO for a form config parsed from a JSON form config object.
 */
public class FormConfig {

    private String                  formId;
    private String                  projectId;

    public FormConfig(JsonParser parser) throws IOException {
        while (!JsonToken.END_OBJECT.equals(parser.nextToken())) {
            parseField(parser);
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void parseField(JsonParser parser) throws IOException {

        switch(parser.getCurrentName()) {
            case "formConfigDefId":
                // read but not kept
                parser.nextToken();
                // Advancing past the value keeps the loop aligned. If the parser were left before
                // the value, the next turn would land on it, see this key's name again and advance
                // over the following key.
                parser.getText();
                break;
            case "projectId":
                parser.nextToken();
                projectId = parser.getText();
                break;
            case "formId":
                parser.nextToken();
                formId =        parser.getText();
                break;
            default:
                parser.skipChildren();
                break;
        }
    }
}
