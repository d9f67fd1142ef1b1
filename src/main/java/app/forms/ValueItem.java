/*
 * Wraps one valueList element, storing the text of whatever token the parser is on when parseValue
 * is called.
 */
package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;

public class ValueItem {

	private String value;

	public ValueItem() {	}

		/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


		public void parseValue(JsonParser jParser) throws IOException {
			this.value = jParser.getText();
		}

}
