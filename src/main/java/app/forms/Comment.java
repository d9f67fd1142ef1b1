/*
 * Turns one JSON object from a Jackson streaming parser into a comment record: the constructor
 * pulls each field name, and parseField moves onto its value and stores it. There are no setters,
 * so the getters return only what parsing found. The caller must leave the parser on the object's
 * START_OBJECT.
 */
package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class Comment {

	private String commentId;
	private String formId;
	private String uniqueKey;
	private Long dateCreated;
	private String usernameCreated;
	private String firstnameCreated;
	private String lastnameCreated;
	private String commentText;

    public Comment (final JsonParser jParser) throws IOException {

    	// Loops until nextToken() returns END_OBJECT, so one Comment takes in exactly one object; any
    	// field missing from it stays null.
    	while(!JsonToken.END_OBJECT.equals(jParser.nextToken()))
    	{
    		parseField(jParser);
    	}
    }

		/**
		 * @return the commentId
		 */
		public String getCommentId() {
			return commentId;
		}

		/**
		 * @return the commentText
		 */
		public String getCommentText() {
			return commentText;
		}

		/**
		 * @return the dateCreated
		 */
		public Long getDateCreated() {
			return dateCreated;
		}

		/**
		 * @return the firstnameCreated
		 */
		public String getFirstnameCreated() {
			return firstnameCreated;
		}

		/**
		 * @return the formId
		 */
		public String getFormId() {
			return formId;
		}

		/**
		 * @return the lastnameCreated
		 */
		public String getLastnameCreated() {
			return lastnameCreated;
		}

		/**
		 * @return the uniqueKey
		 */
		public String getUniqueKey() {
			return uniqueKey;
		}

		/**
		 * @return the usernameCreated
		 */
		public String getUsernameCreated() {
			return usernameCreated;
		}

		/**
		 * Expects the parser on a FIELD_NAME; each known case steps one token onto the value
		 * before reading it, so the constructor's next nextToken() reaches the following name.
		 */
		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.getCurrentName();
			switch(fieldName)
			{
			case "lastnameCreated":
				jParser.nextToken();
				this.lastnameCreated = jParser.getText();
				break;
			case "usernameCreated":
				jParser.nextToken();
				this.usernameCreated = jParser.getText();
				break;
			case "dateCreatedJavaTime":
				jParser.nextToken();
				this.dateCreated = jParser.getLongValue();
				break;
			case "firstnameCreated":
				jParser.nextToken();
				this.firstnameCreated = jParser.getText();
				break;
			case "commentId":
				jParser.nextToken();
				this.commentId = jParser.getText();
				break;
			case "uniqueKey":
				jParser.nextToken();
				this.uniqueKey = jParser.getText();
				break;
			case "formId":
				jParser.nextToken();
				this.formId = jParser.getText();
				break;
			case "commentText":
				jParser.nextToken();
				this.commentText = jParser.getText();
				break;
			// skipChildren() does nothing on the FIELD_NAME itself; the constructor's next
			// nextToken() lands on the value, getCurrentName() still returns this key, and this
			// branch runs again to skip a nested object or array whole.
			default:
				jParser.skipChildren();
				break;
	        }


		}
	}
