package app.checklist.model;

import android.database.Cursor;

public class ChecklistSignature {

	/**
	 * Order must match the constructor indexes; _id at 0 and checklist at 6 are read but not kept.
	 */
	public static final String[] COLUMNS = {
		"_id",
		"signatureNumber",
		"enabled",
		"mandatory",
		"declaration",
		"alias",
		"checklist"
	};


	private int signatureNumber;
	private boolean enabled;
	private boolean mandatory;
	private String declaration;
	private String alias;

	/**
	 * This constructor uses the current position of the cursor to populate the object
	 * fields. The cursor is not moved.
	 * @param c
	 */
	public ChecklistSignature(Cursor c) {

		// _id
		c.getLong(0);
		// signatureNumber
		this.signatureNumber = c.getInt(1);
		// enabled
		this.enabled = (c.getInt(2) == 1);
		// mandatory
		this.mandatory = (c.getInt(3) == 1);
		// declaration
		this.declaration = c.getString(4);
		// alias
		this.alias = c.getString(5);
		// checklist
		c.getLong(6);
	}


	public String getAlias() {
		return alias;
	}
	public String getDeclaration() {
		return declaration;
	}
	/**
	 * @return the signatureNumber
	 */
	public int getSignatureNumber() {
		return signatureNumber;
	}
	/**
	 * This gets the name to display for the tab for this signature.
	 * @return
	 */
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder();
		if (getAlias() != null) {
			sb.append(getAlias());
		} else {
			sb.append("Signature ");
			sb.append(getSignatureNumber());
		}
		return sb.toString();
	}


	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @return the mandatory
	 */
	public boolean isMandatory() {
		return mandatory;
	}



}
