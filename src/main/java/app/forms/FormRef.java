package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Holds only the ids needed to locate a form; any other key is passed on without being stored.
 */
public class FormRef {

	private String formId;
	private String projectId;

    public FormRef (final JsonParser jParser) throws IOException {

    	while(!JsonToken.END_OBJECT.equals(jParser.t()))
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
		final String fieldName = jParser.h();
		switch(fieldName)
		{
		case "formId":
			jParser.t();
			this.formId = jParser.p();
			break;
		case "projectId":
			jParser.t();
			this.projectId = jParser.p();
			break;
		// This value is read but deliberately not kept.
		case "formConfigDefId":
			jParser.t();
			jParser.p();
			break;
		default:
			jParser.u();
			break;
        }
    }
}
