package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class Attachment {

	private String attachmentId;
	/**
	 * fileSize starts at 0 and its setter takes an int, so it is never null and getFileSize can
	 * unbox it without a NullPointerException.
	 */
	private Integer fileSize = 0;
	private String fileType;
	private String formId;
	private String fieldId;
	/**
	 * imageType and photoType stay null until their keys appear; once set through the int setters
	 * they can no longer go back to null.
	 */
	private Integer imageType;
	private Integer photoType;
	private boolean superseded = false;
	private String uniqueKey;
	private String uploadedBy;
	private Long uploadedDate;
	private String url;
	private String userFilename;

	public void setUserFilename(String userFilename) {
		this.userFilename = userFilename;
	}

	/**
	 * Kept so an Attachment can be built and filled through setters without any JSON.
	 */
	public Attachment() {	}

    public Attachment (final JsonParser jParser) throws IOException {
    	//call no-arg constructor
    	this();

    	// Reads one JSON object. Every case below goes through a setter, so any check later added
    	// to a setter also applies to parsed input.
    	while(!JsonToken.END_OBJECT.equals(jParser.nextToken()))
    	{
    		parseField(jParser);
    	}
    }

		/**
		 * @return the attachmentId
		 */
		public String getAttachmentId() {
			return attachmentId;
		}

		/**
		 * @return the fieldId
		 */
		public String getFieldId() {
			return fieldId;
		}

		/**
		 * @return the fileSize
		 */
		public int getFileSize() {
			return fileSize;
		}

		/**
		 * @return the fileType
		 */
		public String getFileType() {
			return fileType;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @return the formId
		 */
		public String getFormId() {
			return formId;
		}

		/**
		 * @return the imageType
		 */
		public Integer getImageType() {
			return imageType;
		}

		/**
		 * @return the photoType
		 */
		public Integer getPhotoType() {
			return photoType;
		}

		/**
		 * @return the uniqueKey
		 */
		public String getUniqueKey() {
			return uniqueKey;
		}

		/**
		 * @return the uploadedBy
		 */
		public String getUploadedBy() {
			return uploadedBy;
		}

		/**
		 * @return the uploadedDate
		 */
		public Long getUploadedDate() {
			return uploadedDate;
		}

		/**
		 * @return the userFilename
		 */
		public String getUserFilename() {
			return userFilename;
		}

		/**
		 * @return the superseded
		 */
		public boolean isSuperseded() {
			return superseded;
		}

		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.getCurrentName();
			switch(fieldName)
			{
			case "userFilename":
				jParser.nextToken();
				this.setUserFilename(jParser.getValueAsString());
				break;
			case "attachmentId":
				jParser.nextToken();
				this.setAttachmentId(jParser.getValueAsString());
				break;
			case "formId":
				jParser.nextToken();
				this.setFormId(jParser.getValueAsString());
				break;
			case "imageType":
				jParser.nextToken();
				// imageType, photoType and fileSize go through int setters, so whatever getIntValue()
				// returns is unboxed there.
				if (jParser.getCurrentToken() != JsonToken.VALUE_NULL) {
					this.setImageType(jParser.getIntValue());
				}
				break;
			case "superseded":
				jParser.nextToken();
				this.setSuperseded(jParser.getBooleanValue());
				break;
			case "fieldId":
				jParser.nextToken();
				this.setFieldId(jParser.getValueAsString());
				break;
			case "photoType":
				jParser.nextToken();
				if (jParser.getCurrentToken() != JsonToken.VALUE_NULL) {
					this.setPhotoType(jParser.getIntValue());
				}
				break;
			case "fileSize":
				jParser.nextToken();
				this.setFileSize(jParser.getIntValue());
				break;
			case "fileType":
				jParser.nextToken();
				this.setFileType(jParser.getValueAsString());
				break;
			case "uniqueKey":
				jParser.nextToken();
				this.setUniqueKey(jParser.getValueAsString());
				break;
			case "uploadedBy":
				jParser.nextToken();
				this.setUploadedBy(jParser.getValueAsString());
				break;
			case "url":
				jParser.nextToken();
				this.setUrl(jParser.getValueAsString());
				break;
			// The upload time is read from "uploadedDateJavaTime"; a key named "uploadedDate" is
			// not recognised.
			case "uploadedDateJavaTime":
				jParser.nextToken();
				this.setUploadedDate(jParser.getLongValue());
				break;
			default:
				jParser.skipChildren();
				break;
	        }


		}

		/**
		 * @param attachmentId the attachmentId to set
		 */
		public void setAttachmentId(String attachmentId) {
			this.attachmentId = attachmentId;
		}

		/**
		 * @param fieldId the fieldId to set
		 */
		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
		}

		/**
		 * @param fileSize the fileSize to set
		 */
		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		/**
		 * @param fileType the fileType to set
		 */
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		/**
		 * @param url the url to set
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * @param formId the formId to set
		 */
		public void setFormId(String formId) {
			this.formId = formId;
		}

		/**
		 * @param imageType the imageType to set
		 */
		public void setImageType(int imageType) {
			this.imageType = imageType;
		}

		/**
		 * @param photoType the photoType to set
		 */
		public void setPhotoType(int photoType) {
			this.photoType = photoType;
		}

		/**
		 * @param superseded the superseded to set
		 */
		public void setSuperseded(boolean superseded) {
			this.superseded = superseded;
		}

		/**
		 * @param uniqueKey the uniqueKey to set
		 */
		public void setUniqueKey(String uniqueKey) {
			this.uniqueKey = uniqueKey;
		}

		/**
		 * @param uploadedBy the uploadedBy to set
		 */
		public void setUploadedBy(String uploadedBy) {
			this.uploadedBy = uploadedBy;
		}

		/**
		 * @param uploadedDate the uploadedDate to set
		 */
		public void setUploadedDate(Long uploadedDate) {
			this.uploadedDate = uploadedDate;
		}
}
