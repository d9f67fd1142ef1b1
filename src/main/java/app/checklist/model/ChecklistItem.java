package app.checklist.model;

import android.database.Cursor;

import java.io.Serializable;

public class ChecklistItem implements Serializable {

	/**
	 * Order must match the constructor indexes; holdEnabled is column 7 and the four forcePhotoOn
	 * flags are 12 to 15.
	 */
	public static final String[] COLUMNS = {
		"_id",
		"itemId",
		"itemInfo",
		"itemText",
		"itemTextType",
		"sortOrder",
		"checklistId",
		"holdEnabled",
		"holdDesc",
		"holdColour",
		"forcePhoto",
		"photoSelfie",
		"forcePhotoOnYes",
		"forcePhotoOnNo",
		"forcePhotoOnNi",
		"forcePhotoOnNa"
	};

	/**
	 * itemId
	 */
	private long itemId;

	private String itemInfo;

	private String itemText;

	private long itemTextType;

	private String holdColour;


	private String holdDesc;


	/**
	 * The order to appear in
	 */
	private int sortOrder;

	private boolean forcePhoto;

	private boolean photoSelfie;

	private boolean forcePhotoOnYes;

	private boolean forcePhotoOnNo;

	private boolean forcePhotoOnNi;

	private boolean forcePhotoOnNa;

	/**
	 * This constructor uses the current position of the cursor to populate the object
	 * fields. The cursor is not moved.
	 * @param c
	 */
	public ChecklistItem(Cursor c) {

		// row id
		c.getLong(0);
		// itemId
		this.itemId = c.getLong(1);
		// itemInfo
		this.itemInfo = c.getString(2);
		// itemText
		this.itemText = c.getString(3);
		// itemTextType
		this.itemTextType = c.getLong(4);
		// sortOrder
		this.sortOrder = c.getInt(5);
		// checklistId
		c.getLong(6);

		// holdEnabled
		holdEnabled = (c.getInt(7) == 1);
		// holdDesc
		holdDesc = c.getString(8);
		// holdColour
		holdColour = c.getString(9);

		// forcePhoto
		forcePhoto = (c.getInt(10) == 1);
		// photoSelfie
		photoSelfie = (c.getInt(11) == 1);
		// forcePhotoOnYes
		forcePhotoOnYes = (c.getInt(12) == 1);
		// forcePhotoOnNo
		forcePhotoOnNo = (c.getInt(13) == 1);
		// forcePhotoOnNi
		forcePhotoOnNi = (c.getInt(14) == 1);
		// forcePhotoOnNa
		forcePhotoOnNa = (c.getInt(15) == 1);

	}


	/**
	 * This constructor sets only itemId, sortOrder and holdEnabled; the text fields stay null and
	 * every photo flag stays false.
	 */
	public ChecklistItem(long itemId2, int sortOrder2, int holdEnabled) {
		this.itemId = itemId2;
		this.sortOrder = sortOrder2;
		// As in the cursor constructor, only 1 maps to true.
		this.holdEnabled = holdEnabled == 1 ? true : false;
	}


	/**
	 * This gets the id of the item.
	 * 
	 * @return
	 */
	public long getItemId() {
		return this.itemId;
	}
	/**
	 * This gets the info for the item.
	 * 
	 * @return
	 */
	public String getItemInfo() {
		return this.itemInfo;
	}
	/**
	 * This gets the text for the item.
	 * 
	 * @return
	 */
	public String getItemText() {
		return this.itemText;
	}
	/**
	 * This gets the text type.
	 * 
	 * @return
	 */
	public long getItemTextType() {
		return this.itemTextType;
	}

	public String getHoldColour() {
		return holdColour;
	}

	/**
	 * Declared after the constructors but still a field; both constructors assign it.
	 */
	private boolean holdEnabled;

	public String getHoldDesc() {
		return holdDesc;
	}


	/**
	 * @return the sortOrder
	 */
	public int getSortOrder() {
		return sortOrder;
	}


	/**
	 * @return the forcePhoto
	 */
	public boolean isForcePhoto() {
		return forcePhoto;
	}


	/**
	 * @return the forcePhotoOnNa
	 */
	public boolean isForcePhotoOnNa() {
		return forcePhotoOnNa;
	}


	/**
	 * @return the forcePhotoOnNi
	 */
	public boolean isForcePhotoOnNi() {
		return forcePhotoOnNi;
	}


	/**
	 * @return the forcePhotoOnNo
	 */
	public boolean isForcePhotoOnNo() {
		return forcePhotoOnNo;
	}


	/**
	 * @return the forcePhotoOnYes
	 */
	public boolean isForcePhotoOnYes() {
		return forcePhotoOnYes;
	}


	/**
	 * @return the holdEnabled
	 */
	public boolean isHoldEnabled() {
		return holdEnabled;
	}


	/**
	 * @return the photoSelfie
	 */
	public boolean isPhotoSelfie() {
		return photoSelfie;
	}



}
