/*
 * Pulls only formId and projectId out of a form object read through a Jackson streaming parser,
 * passing over every other key.
 */
package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class FormRef {

	private String formId;
	private String projectId;

    public FormRef (final JsonParser jParser) throws IOException {

    	while(!JsonToken.END_OBJECT.equals(jParser.nextToken()))
    	{
    		parseField(jParser);
    	}
    }

    public String getFormId()
    {
    	return this.formId;
    }

    public String getProjectId()
    {
    	return this.projectId;
    }

    public void parseField(JsonParser jParser) throws IOException {
		final String fieldName = jParser.getCurrentName();
		switch(fieldName)
		{
		case "formId":
			jParser.nextToken();
			this.formId = jParser.getText();
			break;
		case "projectId":
			jParser.nextToken();
			this.projectId = jParser.getText();
			break;
		// Steps onto the value and reads it without keeping it, so formConfigDefId is consumed but
		// not stored.
		case "formConfigDefId":
			jParser.nextToken();
			jParser.getText();
			break;
		default:
			jParser.skipChildren();
			break;
        }
    }
}
