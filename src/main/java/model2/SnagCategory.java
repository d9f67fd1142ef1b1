/*
 * Holds one snag category row read from a database cursor: an id, the owning project, a name and
 * red, green and blue color components. The cursor constructor reads columns by position, so the
 * query must use COLUMNS as its projection in the listed order. equals and hashCode use all six
 * fields, so categories read from the same row compare equal.
 */
package model2;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class SnagCategory implements Serializable {
	
	/**
	 * The order here fixes the indexes the cursor constructor reads: 0 id, 1 project, 2 name, and
	 * 3 to 5 the red, green and blue components.
	 */
	public static final String[] COLUMNS = {
		BaseColumns._ID,
		"project",
		"categoryName",
		"r","g","b"};
	
	private long id;
	private long project;
	private String categoryName;
	private int red, green, blue;
	
	public SnagCategory() {
		super();
	}

	public int getBlue() {
		return blue;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getGreen() {
		return green;
	}

	public long getId() {
		return id;
	}

	public int getRed() {
		return red;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SnagCategory other = (SnagCategory) obj;
		if (blue != other.blue)
			return false;
		// A null name matches only another null name; otherwise String.equals decides.
		if (categoryName == null) {
			if (other.categoryName != null)
				return false;
		} else if (!categoryName.equals(other.categoryName))
			return false;
		if (green != other.green)
			return false;
		if (id != other.id)
			return false;
		if (project != other.project)
			return false;
		if (red != other.red)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + blue;
		result = prime * result
				+ ((categoryName == null) ? 0 : categoryName.hashCode());
		result = prime * result + green;
		// Folds each long into an int by XOR of its upper and lower 32 bits before mixing it in
		// with the multiplier 31.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (project ^ (project >>> 32));
		result = prime * result + red;
		return result;
	}

	/**
	 * Reads by index rather than by name, so reordering COLUMNS without these indexes would put
	 * values into the wrong fields.
	 */
	public SnagCategory(Cursor c) {
		id = c.getLong(0);
		project = c.getLong(1);
		categoryName = c.getString(2);
		red = c.getInt(3);
		green = c.getInt(4);
		blue = c.getInt(5);
	}

}
