/*
 * Holds one entry of a form's field data, filled by a caller that loops over the entry's keys and
 * calls parseField for each. How value and valueJavaTime are stored depends on fieldType, so
 * fieldType has to appear earlier in the object. The valueList elements become ValueItem objects
 * appended to a list this field owns.
 */
package app.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class FormField {

	/**
	 * Stays 0 until a fieldType key is read, and 0 matches no case in the value switch.
	 */
	private int fieldType;
	private String fieldId;
	private List<ValueItem> valueList = new ArrayList<ValueItem>();
	private Long valueDate;
	private String defFieldConfigId;
	private Object value;


		/**
	 * @return the defFieldConfigId
	 */
	public String getDefFieldConfigId() {
		return defFieldConfigId;
	}


		/**
	 * @return the fieldId
	 */
	public String getFieldId() {
		return fieldId;
	}


		/**
	 * @return the valueList
	 */
	public List<ValueItem> getValueList() {
		return valueList;
	}


		/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}


		/**
	 * @return the valueDate
	 */
	public Long getValueDate() {
		return valueDate;
	}


		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.getCurrentName();
			switch(fieldName)
			{
			case "fieldId":
				jParser.nextToken();
				setFieldId(jParser.getText());
				break;
			case "defFieldConfigId":
				jParser.nextToken();
				this.defFieldConfigId = jParser.getText();
				break;
			case "fieldType":
				jParser.nextToken();
				this.fieldType = jParser.getIntValue();
				break;
			case "value":
				jParser.nextToken();
				// Example: fieldType 3 then value 42 stores Integer 42, while fieldType 4 stores
				// Double 42.0; if value comes before fieldType, type 0 falls to default and value
				// stays null.
				switch(this.fieldType)
				{
				case 1:
					//text
					this.value = jParser.getText();
					break;
				case 2:
					//boolean
					this.value = jParser.getBooleanValue();
					break;
				case 3:
					//number
					this.value = jParser.getIntValue();
					break;
				case 4:
					this.value = jParser.getDoubleValue();
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				case 8:
					this.value = jParser.getText();
					break;
				default:
					jParser.skipChildren();
					break;
				}
				break;
			case "valueJavaTime":
				jParser.nextToken();
				if (this.fieldType == 5)
				{
					//date field
					this.valueDate = jParser.getLongValue();
				}
				break;
			case "valueList":
				// Each element is read with getText() one token at a time, so ["a","b"] yields two
				// ValueItems; a value that is not an array adds nothing.
				if (JsonToken.START_ARRAY.equals(jParser.nextToken())) {
	             	while (!JsonToken.END_ARRAY.equals(jParser.nextToken())) {
		                final ValueItem valueField = new ValueItem();

		            	valueField.parseValue(jParser);
	                	this.valueList.add(valueField);
		            }
		        }
				break;
			default:
				jParser.skipChildren();
				break;
	        }


		}

		/**
	 * @param fieldId the fieldId to set
	 */
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
}
