package app.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * One form as read from a JSON object. Scalar fields stay null when their keys are missing, while
 * fieldData is never null and is empty when the input has no "fieldData".
 */
public class FormRecord {

	private String formId;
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
	 * Created up front so getFieldData never returns null. The live list is returned, so callers
	 * share it.
	 */
	private List<FormField> fieldData = new ArrayList<FormField>();

	public FormRecord() {}

    public FormRecord (final JsonParser jParser) throws IOException {
    	this();

    	// Stops at the END_OBJECT that closes this record. Nested objects inside "fieldData" are
    	// consumed in the case below, so their END_OBJECT tokens never reach this loop.
    	while(!JsonToken.END_OBJECT.equals(jParser.t()))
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

		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.h();
			switch(fieldName)
			{
			case "createdBy":
				jParser.t();
				this.createdBy = jParser.p();
				break;
			case "currentEditorsName":
				jParser.t();
				this.currentEditorsName = jParser.p();
				break;
			case "projectId":
				jParser.t();
				this.projectId = jParser.p();
				break;
			case "formId":
				jParser.t();
				this.formId = jParser.p();
				break;
			case "status":
				jParser.t();
				this.status = jParser.p();
				break;
			case "sequentialNumber":
				jParser.t();
				this.sequentialNumber = jParser.p();
				break;
			case "gpsLon":
				jParser.t();
				this.gpsLon = jParser.k();
				break;
			case "gpsLat":
				jParser.t();
				this.gpsLat = jParser.k();
				break;
			case "gpsAlt":
				jParser.t();
				this.gpsAlt = jParser.k();
				break;
			case "gpsHAcc":
				jParser.t();
				this.gpsHAcc = jParser.k();
				break;
			case "gpsVAcc":
				jParser.t();
				this.gpsVAcc = jParser.k();
				break;
			case "planX":
				jParser.t();
				this.planX = jParser.k();
				break;
			case "planY":
				jParser.t();
				this.planY = jParser.k();
				break;
			case "signee":
				jParser.t();
				this.signee = jParser.p();
				break;
			case "locationA":
				jParser.t();
				this.locationA = jParser.p();
				break;
			case "locationB":
				jParser.t();
				this.locationB = jParser.p();
				break;
			case "locationC":
				jParser.t();
				this.locationC = jParser.p();
				break;
			case "locationD":
				jParser.t();
				this.locationD = jParser.p();
				break;
			// The creation time is taken from "createdDateJavaTime".
			case "createdDateJavaTime":
				jParser.t();
				this.createdDate = jParser.n();
				break;
			case "formConfigDefId":
				jParser.t();
				this.formConfigDefId = jParser.p();
				break;
			case "formConfigTypeId":
				jParser.t();
				this.formConfigTypeId = jParser.p();
				break;
			case "subbieCode":
				jParser.t();
				this.subbieCode = jParser.p();
				break;
			case "packageCode":
				jParser.t();
				this.packageCode = jParser.p();
				break;
			case "currentStep":
				jParser.t();
				this.currentStep = jParser.m();
				break;
			// No default branch handles this key. If the token after the key is not START_ARRAY,
			// nothing more is read here and the loop in the constructor continues from that point.
			case "fieldData":
				if (JsonToken.START_ARRAY.equals(jParser.t())) {
		            // Each element of the array is expected to be an object.
	             	while (JsonToken.START_OBJECT.equals(jParser.t())) {
		                final FormField formField = new FormField();

		            	// Parse a field.
		                while(!JsonToken.END_OBJECT.equals(jParser.t()))
		                {
		                	// Each element's keys are handed to FormField one at a time until that
		                	// element's END_OBJECT.
		                	formField.parseField(jParser);
		                }
	                	this.fieldData.add(formField);
		            }
		        }
				break;
			default:
				jParser.u();
				break;
	        }


		}
	}
