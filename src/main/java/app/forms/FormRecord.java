/*
 * Builds a form record from a Jackson streaming parser: the constructor walks the object's field
 * names, and parseField stores each scalar value. The fieldData array is expanded into FormField
 * objects, each filled by its own parseField calls inside the nested loop here. FormRecord drives
 * the token cursor throughout, so FormField only ever sees the parser positioned on one of its own
 * keys. Every key left out of the JSON leaves its field null, apart from fieldData, which stays an
 * empty list.
 */
package app.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class FormRecord {

	private String formId;
	/**
	 * Filled from the createdDateJavaTime key with getLongValue(), not from a key named
	 * createdDate.
	 */
	private Long createdDate;
	private String currentEditorsName;
	private Integer currentStep;
	private String formConfigDefId;
	private String formConfigTypeId;
	private String createdBy;
	private Double gpsLon;
	private Double gpsLat;
	private Double gpsAlt;
	private Double gpsHAcc;
	private Double gpsVAcc;
	private Double planX;
	private Double planY;
	private String sequentialNumber;
	private String locationA;
	private String locationB;
	private String locationC;
	private String locationD;
	private String signee;
	private String status;
	private String subbieCode;
	private String packageCode;
	private String projectId;

	/**
	 * Only appended to while parsing; getFieldData returns this same list, not a copy.
	 */
	private List<FormField> fieldData = new ArrayList<FormField>();

	public FormRecord() {}

    /**
     * The parser must be on the record's START_OBJECT; each nextToken() in the loop should yield a
     * FIELD_NAME, which parseField consumes together with its value, until END_OBJECT closes the
     * record.
     */
    public FormRecord (final JsonParser jParser) throws IOException {
    	this();

    	while(!JsonToken.END_OBJECT.equals(jParser.nextToken()))
    	{
    		parseField(jParser);
    	}
    }

		/**
		 * @return the createdBy
		 */
		public String getCreatedBy() {
			return createdBy;
		}

		/**
		 * @return the createdDate
		 */
		public Long getCreatedDate() {
			return createdDate;
		}

		/**
		 * @return the currentEditorsName
		 */
		public String getCurrentEditorsName() {
			return currentEditorsName;
		}

		/**
		 * @return the currentStep
		 */
		public Integer getCurrentStep() {
			return currentStep;
		}

		/**
		 * @return the fieldData
		 */
		public List<FormField> getFieldData() {
			return fieldData;
		}

		/**
		 * @return the formConfigDefId
		 */
		public String getFormConfigDefId() {
			return formConfigDefId;
		}

		/**
		 * @return the formConfigTypeId
		 */
		public String getFormConfigTypeId() {
			return formConfigTypeId;
		}

		public String getFormId()
		{
			return formId;
		}

		/**
		 * @return the gpsAlt
		 */
		public Double getGpsAlt() {
			return gpsAlt;
		}

		/**
		 * @return the gpsHAcc
		 */
		public Double getGpsHAcc() {
			return gpsHAcc;
		}

		/**
		 * @return the gpsLat
		 */
		public Double getGpsLat() {
			return gpsLat;
		}

		/**
		 * @return the gpsLon
		 */
		public Double getGpsLon() {
			return gpsLon;
		}

		/**
		 * @return the gpsVAcc
		 */
		public Double getGpsVAcc() {
			return gpsVAcc;
		}

		/**
		 * @return the locationA
		 */
		public String getLocationA() {
			return locationA;
		}

		/**
		 * @return the locationB
		 */
		public String getLocationB() {
			return locationB;
		}

		/**
		 * @return the locationC
		 */
		public String getLocationC() {
			return locationC;
		}

		/**
		 * @return the locationD
		 */
		public String getLocationD() {
			return locationD;
		}

		/**
		 * @return the packageCode
		 */
		public String getPackageCode() {
			return packageCode;
		}

		/**
		 * @return the planX
		 */
		public Double getPlanX() {
			return planX;
		}

		/**
		 * @return the planY
		 */
		public Double getPlanY() {
			return planY;
		}

		/**
		 * @return the projectId
		 */
		public String getProjectId() {
			return projectId;
		}

		/**
		 * @return the sequentialNumber
		 */
		public String getSequentialNumber() {
			return sequentialNumber;
		}

		/**
		 * @return the signee
		 */
		public String getSignee() {
			return signee;
		}

		/**
		 * @return the status
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * @return the subbieCode
		 */
		public String getSubbieCode() {
			return subbieCode;
		}

		/**
		 * Called with the parser on a FIELD_NAME; every known key steps one token to its value and
		 * reads it, so the constructor's loop next sees the following key.
		 */
		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.getCurrentName();
			switch(fieldName)
			{
			case "createdBy":
				jParser.nextToken();
				this.createdBy = jParser.getText();
				break;
			case "currentEditorsName":
				jParser.nextToken();
				this.currentEditorsName = jParser.getText();
				break;
			case "projectId":
				jParser.nextToken();
				this.projectId = jParser.getText();
				break;
			case "formId":
				jParser.nextToken();
				this.formId = jParser.getText();
				break;
			case "status":
				jParser.nextToken();
				this.status = jParser.getText();
				break;
			case "sequentialNumber":
				jParser.nextToken();
				this.sequentialNumber = jParser.getText();
				break;
			// getDoubleValue() also takes an integer token, so a JSON 12 is stored as 12.0; a
			// string or null value makes Jackson throw.
			case "gpsLon":
				jParser.nextToken();
				this.gpsLon = jParser.getDoubleValue();
				break;
			case "gpsLat":
				jParser.nextToken();
				this.gpsLat = jParser.getDoubleValue();
				break;
			case "gpsAlt":
				jParser.nextToken();
				this.gpsAlt = jParser.getDoubleValue();
				break;
			case "gpsHAcc":
				jParser.nextToken();
				this.gpsHAcc = jParser.getDoubleValue();
				break;
			case "gpsVAcc":
				jParser.nextToken();
				this.gpsVAcc = jParser.getDoubleValue();
				break;
			case "planX":
				jParser.nextToken();
				this.planX = jParser.getDoubleValue();
				break;
			case "planY":
				jParser.nextToken();
				this.planY = jParser.getDoubleValue();
				break;
			case "signee":
				jParser.nextToken();
				this.signee = jParser.getText();
				break;
			case "locationA":
				jParser.nextToken();
				this.locationA = jParser.getText();
				break;
			case "locationB":
				jParser.nextToken();
				this.locationB = jParser.getText();
				break;
			case "locationC":
				jParser.nextToken();
				this.locationC = jParser.getText();
				break;
			case "locationD":
				jParser.nextToken();
				this.locationD = jParser.getText();
				break;
			case "createdDateJavaTime":
				jParser.nextToken();
				this.createdDate = jParser.getLongValue();
				break;
			case "formConfigDefId":
				jParser.nextToken();
				this.formConfigDefId = jParser.getText();
				break;
			case "formConfigTypeId":
				jParser.nextToken();
				this.formConfigTypeId = jParser.getText();
				break;
			case "subbieCode":
				jParser.nextToken();
				this.subbieCode = jParser.getText();
				break;
			case "packageCode":
				jParser.nextToken();
				this.packageCode = jParser.getText();
				break;
			// getIntValue() throws if the number does not fit in an int, rather than wrapping.
			case "currentStep":
				jParser.nextToken();
				this.currentStep = jParser.getIntValue();
				break;
			case "fieldData":
				// Any value other than an array leaves fieldData empty.
				if (JsonToken.START_ARRAY.equals(jParser.nextToken())) {
		            // Each element of the array is expected to be an object.
	             	while (JsonToken.START_OBJECT.equals(jParser.nextToken())) {
		                final FormField formField = new FormField();

		            	// Parse a field.
		                while(!JsonToken.END_OBJECT.equals(jParser.nextToken()))
		                {
		                	formField.parseField(jParser);
		                }
	                	// Added only once its object has closed, so list order matches array
	                	// order.
	                	this.fieldData.add(formField);
		            }
		        }
				break;
			// skipChildren() does nothing on the FIELD_NAME; the constructor's next nextToken()
			// lands on the value, getCurrentName() still returns this key, and this branch runs
			// again to skip a nested object or array whole.
			default:
				jParser.skipChildren();
				break;
	        }


		}
	}
