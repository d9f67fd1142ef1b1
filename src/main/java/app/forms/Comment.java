package app.forms;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Built from a JSON object whose key names decide which field each value lands in; keys that match
 * no case go to the default branch, so new keys in the input do not break parsing.
 */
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

    	// Loops until t() returns END_OBJECT, so one Comment takes in exactly one object; any
    	// field missing from it stays null.
    	while(!JsonToken.END_OBJECT.equals(jParser.t()))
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

		public void parseField(JsonParser jParser) throws IOException {
			final String fieldName = jParser.h();
			switch(fieldName)
			{
			case "lastnameCreated":
				jParser.t();
				this.lastnameCreated = jParser.p();
				break;
			case "usernameCreated":
				jParser.t();
				this.usernameCreated = jParser.p();
				break;
			// The date comes from the key "dateCreatedJavaTime", not "dateCreated"; a plain
			// "dateCreated" key falls to the default branch.
			case "dateCreatedJavaTime":
				jParser.t();
				this.dateCreated = jParser.n();
				break;
			case "firstnameCreated":
				jParser.t();
				this.firstnameCreated = jParser.p();
				break;
			case "commentId":
				jParser.t();
				this.commentId = jParser.p();
				break;
			case "uniqueKey":
				jParser.t();
				this.uniqueKey = jParser.p();
				break;
			case "formId":
				jParser.t();
				this.formId = jParser.p();
				break;
			case "commentText":
				jParser.t();
				this.commentText = jParser.p();
				break;
			// Any key not listed above, including an empty name, ends up here.
			default:
				jParser.u();
				break;
	        }


		}
	}
